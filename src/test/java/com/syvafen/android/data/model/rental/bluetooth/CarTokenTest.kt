package com.syvafen.android.data.model.rental.bluetooth

import android.app.Application
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A car's key read from JSON (the server's answer, the copy kept on the phone) gives the bytes its box takes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarTokenTest {

    @Test
    fun aKeyReadFromJsonDecodesItsTokenAndSessionKey() {
        val key = Gson().fromJson(
            """{"token_id": 7, "status": "ready", "device_id": "box-1", "token": "AQID", "session_key": "BAUG"}""",
            CarToken::class.java
        )

        assertArrayEquals(byteArrayOf(1, 2, 3), key.tokenAsByteArray)
        assertArrayEquals(byteArrayOf(4, 5, 6), key.sessionKeyAsByteArray)
    }
}
