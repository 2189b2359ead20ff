package com.syvafen.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a value the app keeps for itself (stored with the model, never sent to the API); value is
 * its JSON name. LocalSerializationExclusionStrategy leaves these out of what is sent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Local {
    String value();
}
