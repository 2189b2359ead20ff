/*
 * Encrypts outgoing payloads with AES-CBC under the secret key and signs them with HMAC-SHA256
 * under the token, and checks and decrypts incoming messages that use the same layout. A message
 * is one version byte, an 8-byte timestamp, a 16-byte IV, the cipher text and a 32-byte HMAC over
 * everything before it. encryptAndSign Base64-encodes that result, while decrypt reads raw bytes
 * at fixed offsets. Sending reuses one Cipher and one Mac, while decrypt builds its own per call.
 */
package com.syvafen.android.domain.rental.bluetooth.connect

import android.util.Base64
import com.syvafen.android.domain.rental.bluetooth.BluetoothException
import com.syvafen.android.domain.rental.bluetooth.BytesUtils
import com.raltatia.timber.Timber
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class ConnectCipher(secretKey: ByteArray, token: ByteArray) {

    companion object {
        // Protocol version byte prepended to every sent message.
        private val VERSION = byteArrayOf(0.toByte())
    }

    private val secretKeySpec: SecretKeySpec = SecretKeySpec(secretKey, "AES")
    private val signingKeySpec: SecretKeySpec = SecretKeySpec(token, "HmacSHA256")

    /**
     * Reused for every send; encrypt re-initialises it with a new IV each time, so no state
     * carries over between messages.
     */
    private val encryptCipher: Cipher =
        Cipher.getInstance("AES/CBC/PKCS5Padding")

    private val mac: Mac =
        Mac.getInstance("HmacSHA256").apply { init(signingKeySpec) }

    /**
     * Encrypts the input and returns the Base64 encoded message:
     * version + time stamp + IV + cipher text + HMAC.
     */
    fun encryptAndSign(input: ByteArray): ByteArray {

        Timber.d("encryptAndSign " + String(input, Charsets.UTF_8))
        // Random 16 byte (128 bit) initialization vector, generated for every message.
        val ivSpec = getIV()
        val encrypted = encrypt(input, ivSpec)

        // time stamp of the encoding (signing) fixed at 8 bytes
        val timeStampBytes = getTimeBytes()

        Timber.v("\tIV:               " + BytesUtils.contentToHexString(ivSpec))
        Timber.v("\tCipher text:      " + BytesUtils.contentToHexString(encrypted))
        Timber.v("\tCurrent time hex: " + BytesUtils.contentToHexString(timeStampBytes))

        // Worked size: a 10-byte input pads to 16 cipher text bytes, giving 1 + 8 + 16 + 16 = 41
        // signed bytes; adding the 32-byte HMAC makes 73 bytes, which Base64 turns into 100
        // characters.
        val basicParts = VERSION + timeStampBytes + ivSpec + encrypted
        Timber.v("\tBasic parts:      " + BytesUtils.contentToHexString(basicParts))

        val hmac = sign(basicParts)
        Timber.v("\tHmac:             " + BytesUtils.contentToHexString(hmac))

        val result = basicParts + hmac
        Timber.v("\tMessage:          " + BytesUtils.contentToHexString(result))
        Base64.encode(result, Base64.NO_WRAP).let {
            Timber.d("Result: " + String(it, Charsets.UTF_8))
            return it
        }
    }

    fun decrypt(input: ByteArray): ByteArray {
        Timber.d("decrypt " + String(input, Charsets.UTF_8))
        // HMAC-SHA256 output length; the offsets below follow the send layout: byte 0 version,
        // bytes 1 to 8 timestamp, bytes 9 to 24 IV, then cipher text from 25 up to the HMAC.
        val macSize = 32
        val dataBytesCount = input.size - macSize

        Timber.v("Encrypted data:   " + BytesUtils.contentToHexString(input))

        // The HMAC is checked over the whole prefix of version, timestamp, IV and cipher text;
        // input shorter than 57 bytes makes these range copies throw.
        val basicPartsBytes = input.copyOfRange(0, dataBytesCount)
        val msgBytes = input.copyOfRange(25, dataBytesCount)
        val hmacBytes = input.copyOfRange(dataBytesCount, input.size)
        val ivBytes = input.copyOfRange(9, 25)

        Timber.v("\tbasicPartsBytes:  " + BytesUtils.contentToHexString(basicPartsBytes))
        Timber.v("\tmsgBytes:         " + BytesUtils.contentToHexString(msgBytes))
        Timber.v("\thmacBytes:        " + BytesUtils.contentToHexString(hmacBytes))
        Timber.v("\tivBytes:          " + BytesUtils.contentToHexString(ivBytes))
        val hmacSha256 = Mac.getInstance("HmacSHA256")
        hmacSha256.init(signingKeySpec)
        val doFinal = hmacSha256.doFinal(basicPartsBytes)
        // Decryption runs only after the recomputed HMAC matches, so altered or wrongly keyed
        // messages end in an auth error before reaching the cipher.
        if (hmacBytes.contentEquals(doFinal)) {
            val decrypt = decrypt(msgBytes, ivBytes)
            Timber.d("Decrypted: " + String(decrypt, Charsets.UTF_8))
            return decrypt
        } else {
            throw BluetoothException(BluetoothException.Code.BLUETOOTH_AUTH_ERROR, "Hmac not authentic")
        }
    }

    private fun decrypt(data: ByteArray, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val ivParameterSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
        return cipher.doFinal(data).apply {
            Timber.d("decrypt " + BytesUtils.contentToHexString(data) + " = " + this.contentToString())
        }
    }

    private fun sign(data: ByteArray): ByteArray {
        // Mac.doFinal resets the shared mac, so it is ready for the next message without another
        // init.
        return mac.doFinal(data)
    }

    private fun encrypt(data: ByteArray, iv: ByteArray): ByteArray {
        // Initiate Cipher with Encode mode and specify the secretKey and IV to be used.
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
        return encryptCipher.doFinal(data)
    }

    /**
     * A new random IV per message keeps equal plaintexts from giving equal cipher text under CBC.
     */
    private fun getIV(): ByteArray = ByteArray(16).apply {
        SecureRandom().nextBytes(this)
    }

    private fun getTimeBytes(): ByteArray {
        // System time in milliseconds as hex, padded to 16 hex digits (8 bytes)
        val timeForEncoding = System.currentTimeMillis().toString(16)
        // Example: 255 ms gives "ff", padded to "00000000000000ff", which becomes 8 bytes ending
        // in 0xff.
        return BytesUtils.hexStringToByteArray(timeForEncoding.padStart(16, '0'))
    }
}
