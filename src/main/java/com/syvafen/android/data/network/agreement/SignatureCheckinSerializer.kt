package com.syvafen.android.data.network.agreement

import com.syvafen.android.data.model.agreement.checkin.requirements.SignatureCheckinRequirements
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** The check-in's signature step as sent to the server: the signature's SVG (see [signatureJson]). */
class SignatureCheckinSerializer : JsonSerializer<SignatureCheckinRequirements> {

    override fun serialize(
        src: SignatureCheckinRequirements,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = signatureJson(src.signaturePictureFile)
}
