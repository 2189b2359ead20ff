/*
 * Maps string keys to meta values; setAttribute returns the group so calls chain.
 */
package com.raltatia.captur.data.model

import java.util.HashMap

class CapturMetaGroup : HashMap<String, Any?>() {
    fun setAttribute(key: String, attribute: Any?): CapturMetaGroup {
        put(key, attribute)
        return this
    }
}
