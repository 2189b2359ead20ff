/*
 * Common shape of a state transition: its kind, its source states and its destination state. It is
 * parcelable so ComponentStateMachine can hold any kind.
 */
package com.raltatia.cobalt.model.statemachine.transition

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.reflect.KClass

interface Transition: Parcelable {
    /**
     * Each kind names its implementing class, keyed in JSON by its serialized name, e.g.
     * "datetime" maps to DateTimeTransition.
     */
    enum class Type(val itemClass: KClass<out Transition>) {
        @SerializedName(value = "datetime")
        DATETIME(DateTimeTransition::class),
    }

    val type: Type
    val from: List<String>
    val to: String
}
