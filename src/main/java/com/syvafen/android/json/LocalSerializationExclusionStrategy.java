package com.syvafen.android.json;

import com.syvafen.android.annotation.Local;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Method;

/**
 * Leaves out of the JSON the values marked @Local: a field carrying the annotation, or a field
 * whose JSON name is the value of an @Local accessor of its class (as the generated AutoParcelGson
 * models mark them).
 */
public class LocalSerializationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        if (f.getAnnotation(Local.class) != null) {
            return true;
        }
        SerializedName serializedName = f.getAnnotation(SerializedName.class);
        String name = serializedName != null ? serializedName.value() : f.getName();
        for (Method method : f.getDeclaringClass().getDeclaredMethods()) {
            Local local = method.getAnnotation(Local.class);
            if (local != null && local.value().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
