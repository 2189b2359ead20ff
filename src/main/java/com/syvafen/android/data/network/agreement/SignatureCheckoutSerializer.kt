package com.syvafen.android.data.network.agreement

import com.syvafen.android.data.model.agreement.checkout.requirements.SignatureCheckoutRequirements
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** The check-out's signature step as sent to the server: the signature's SVG (see [signatureJson]). */
class SignatureCheckoutSerializer : JsonSerializer<SignatureCheckoutRequirements> {

    override fun serialize(
        src: SignatureCheckoutRequirements,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = signatureJson(src.signaturePictureFile)
}
