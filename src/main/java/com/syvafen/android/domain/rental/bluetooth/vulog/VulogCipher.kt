package com.syvafen.android.domain.rental.bluetooth.vulog

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the payloads sent to the Vulog box and decrypts its answers: AES-CBC with PKCS#5
 * padding, keyed by the rental's session key, the IV being the MD5 digest of the box's device id
 * (the scheme the app and a stand-in box share).
 */
class VulogCipher(sessionKey: ByteArray, deviceId: String) {

    private val keySpec = SecretKeySpec(sessionKey, "AES")
    private val ivSpec = IvParameterSpec(MessageDigest.getInstance("MD5").digest(deviceId.toByteArray()))

    fun encrypt(bytes: ByteArray): ByteArray = cipher(Cipher.ENCRYPT_MODE).doFinal(bytes)

    /** Throws when the bytes are not a whole number of blocks or their padding is wrong. */
    fun decrypt(bytes: ByteArray): ByteArray = cipher(Cipher.DECRYPT_MODE).doFinal(bytes)

    private fun cipher(mode: Int): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, keySpec, ivSpec)
    }
}
