/*
 * Checks ServerExceptionDeserializer, registered for Exception, as it reads each entry of a
 * ServerErrorsResponse's errors array. A code it knows gives that code's own exception subclass
 * with its extra fields read. Any other code, or a localized_description alone, gives a
 * ServerException, and an entry with neither gives null.
 */
package com.syvafen.android.data.model.serialization

import android.app.Application
import com.syvafen.android.data.model.ServerErrorsResponse
import com.syvafen.android.data.network.exception.RequiresStripeActionException
import com.syvafen.android.exception.ServerException
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A server error is read as the exception its code names, else as a plain ServerException. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerExceptionDeserializerTest {

    /**
     * Registered for Exception, so the entries of the errors list are expected to pass through
     * this deserializer.
     */
    private val gson = GsonBuilder().registerTypeAdapter(Exception::class.java, ServerExceptionDeserializer()).create()

    /**
     * Wraps one error object in an errors array so that each test reads a single entry; errors!!
     * fails the test if the list is missing.
     */
    private fun errors(json: String) = gson.fromJson("""{"errors": [$json]}""", ServerErrorsResponse::class.java).errors!!

    @Test
    fun aKnownCodeGivesItsOwnException() {
        val error = errors("""{"code": "requires_stripe_action", "stripe_publishable_key": "pk", "client_secret": "cs"}""").single()

        // The Stripe fields of the same object are read into the exception, so client_secret "cs"
        // comes back.
        assertEquals("cs", (error as RequiresStripeActionException).clientSecret)
    }

    @Test
    fun anUnknownCodeOrADescriptionAloneGivesAServerException() {
        val unknown = errors("""{"code": "car_unavailable", "localized_description": "The car is taken"}""").single()
        val described = errors("""{"localized_description": "Try again"}""").single()

        assertEquals("car_unavailable", (unknown as ServerException).code)
        assertTrue(described is ServerException)
        // A description with no code still makes a ServerException, and its code is null.
        assertNull((described as ServerException).code)
    }

    @Test
    fun anObjectWithNeitherCodeNorDescriptionIsNoError() {
        // message is not a key the deserializer reads, so the list's single entry is null.
        assertNull(errors("""{"message": "nothing"}""").single())
    }
}
