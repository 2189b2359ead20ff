/*
 * Checks ConnectCipher's message layout and its refusal of bad messages by rebuilding each part
 * with the standard JCE classes. After Base64 decoding, a message is one version byte, an 8-byte
 * millisecond time, a 16-byte IV, AES/CBC/PKCS5 cipher text, and a 32-byte HMAC-SHA256 over
 * everything before it. The HMAC is keyed with the token and the AES cipher with the key. decrypt
 * takes the raw bytes and throws BluetoothException with BLUETOOTH_AUTH_ERROR when the HMAC does
 * not match.
 */
package com.syvafen.android.domain.rental.bluetooth.connect

import android.app.Application
import android.util.Base64
import com.syvafen.android.domain.rental.bluetooth.BluetoothException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectCipherTest {

    /**
     * 16 bytes, the size of an AES-128 key.
     */
    private val key = ByteArray(16) { it.toByte() }
    /**
     * 32 bytes, used as the HMAC key.
     */
    private val token = ByteArray(32) { (100 + it).toByte() }
    private val plain = "{\"type\":\"command_v2\"}".toByteArray()

    @Test
    fun messageIsVersionTimeIvCipherTextThenHmacOfAllBefore() {
        // Taken before the call so the embedded time can be bounded on both sides.
        val before = System.currentTimeMillis()
        val message = Base64.decode(ConnectCipher(key, token).encryptAndSign(plain), Base64.NO_WRAP)

        // 21 bytes of JSON pad to 32 bytes of cipher text.
        assertEquals(1 + 8 + 16 + 32 + 32, message.size)
        // The version byte comes first and is 0.
        assertEquals(0, message[0].toInt())
        // Bytes 1 to 8 are read as a big-endian long, ByteBuffer's default order.
        val time = ByteBuffer.wrap(message, 1, 8).long
        assertTrue(time in before..System.currentTimeMillis())

        // Every byte except the last 32 is covered by the HMAC, the version byte included.
        val signed = message.copyOfRange(0, message.size - 32)
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(token, "HmacSHA256")) }
        assertArrayEquals(mac.doFinal(signed), message.copyOfRange(message.size - 32, message.size))

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The IV sits at offsets 9 to 24, right after the version byte and the time.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(message.copyOfRange(9, 25)))
        // The cipher text runs from offset 25 up to the start of the HMAC.
        assertArrayEquals(plain, cipher.doFinal(message.copyOfRange(25, message.size - 32)))
    }

    @Test
    fun decryptReadsWhatWasSignedAndRefusesATamperedOrForeignMessage() {
        val message = Base64.decode(ConnectCipher(key, token).encryptAndSign(plain), Base64.NO_WRAP)
        // With the same key and token on both sides, decrypt returns the original plaintext.
        assertArrayEquals(plain, ConnectCipher(key, token).decrypt(message))

        // Byte 30 lies inside the cipher text, which starts at 25; flipping its low bit must make
        // the HMAC check fail.
        val tampered = message.copyOf().also { it[30] = (it[30].toInt() xor 1).toByte() }
        assertAuthError { ConnectCipher(key, token).decrypt(tampered) }

        // A token differing in its first byte gives a different HMAC key, so even an intact
        // message is refused.
        val otherToken = token.copyOf().also { it[0] = 0 }
        assertAuthError { ConnectCipher(key, otherToken).decrypt(message) }
    }

    /**
     * Passes only if the block throws a BluetoothException with the auth code; fail's
     * AssertionError is not caught here, so it ends the test.
     */
    private fun assertAuthError(block: () -> Unit) {
        try {
            block()
            fail("Expected a BluetoothException")
        } catch (e: BluetoothException) {
            assertEquals(BluetoothException.Code.BLUETOOTH_AUTH_ERROR, e.code)
        }
    }
}
