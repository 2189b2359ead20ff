package com.syvafen.android.domain.common

import com.syvafen.android.AppStart
import com.syvafen.android.data.repository.OpenRentalRepository
import com.syvafen.android.domain.agreement.AgreementPostTokenManager
import com.syvafen.android.exception.ServerException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The agreement uploads' error log: a post the server refuses is logged with its HTTP status and
 * the request's path, read from the response the ServerException came in.
 */
@RunWith(RobolectricTestRunner::class)
class LogmaticLoggerTest {

    @Test
    fun `a refused post is logged with its status and path`() {
        AppStart.returningUser()
        AppStart.logIn("lucas@example.test", "driver-password")
        val repository = OpenRentalRepository(AppStart.app)
        val agreement = repository.newAgreement(1003).toBlocking().value()
        val token = AgreementPostTokenManager(AppStart.app).getUserToken(1003)
        // The first check-in is taken (the agreement moves on to its check-out), the second refused.
        repository.postOpenCheckin(agreement, token).toBlocking().value()
        val refused = runCatching { repository.postOpenCheckin(agreement, token).toBlocking().value() }
            .exceptionOrNull()?.let { it as? ServerException ?: it.cause }
        assertTrue(refused.toString(), refused is ServerException)

        val values = HashMap<String, Any?>()
        LogmaticLogger.e("Post Checkin", values, refused!!)
        assertEquals(422, values["error_code"])
        assertEquals("/api/v1/rentals/1003/open/checkin", values["path"])
        assertEquals(refused.message, values["error_description"])

        // An error that came with no response carries no status.
        val withoutResponse = HashMap<String, Any?>()
        LogmaticLogger.e("Post Checkin", withoutResponse, ServerException("invalid_state"))
        assertTrue(withoutResponse.toString(), "error_code" !in withoutResponse && "path" !in withoutResponse)
    }
}
