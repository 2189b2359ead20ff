package com.syvafen.android.data.network.agreement

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.io.File

/**
 * What a signature step sends: the signature itself (the SVG the signature pad wrote), since the
 * file's path on the device means nothing to the server; an unsigned step sends no signature.
 */
internal fun signatureJson(signatureFile: File?): JsonElement {
    val json = JsonObject()
    if (signatureFile != null && signatureFile.isFile) {
        json.addProperty(SIGNATURE_KEY, signatureFile.readText())
    } else {
        json.add(SIGNATURE_KEY, JsonNull.INSTANCE)
    }
    return json
}

internal const val SIGNATURE_KEY = "signature_svg"
