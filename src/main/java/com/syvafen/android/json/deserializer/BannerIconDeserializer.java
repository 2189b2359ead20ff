package com.syvafen.android.json.deserializer;

import com.syvafen.android.data.model.BannerIcon;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Reads a banner icon from its wire value ("warning"); an unknown value gives no icon. */
public class BannerIconDeserializer implements JsonDeserializer<BannerIcon> {

    @Override
    public BannerIcon deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return json.isJsonNull() ? null : BannerIcon.get(json.getAsString());
    }
}
