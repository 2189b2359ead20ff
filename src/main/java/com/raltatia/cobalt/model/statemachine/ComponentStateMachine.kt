/*
 * Describes a state machine by its initial state name and a list of transitions, each from a set
 * of states to one state. It is parcelable: it writes the initial state, a transition count, then
 * each transition through writeParcelable. That call records the concrete class, so subtypes such
 * as DateTimeTransition are rebuilt as themselves. Equality covers both fields, including
 * transition order.
 */
package com.raltatia.cobalt.model.statemachine

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.statemachine.transition.Transition
import com.google.gson.annotations.SerializedName

class ComponentStateMachine(
    @SerializedName(value = "initial")
    val initialState: String,
    @SerializedName(value = "transitions")
    val transitions: List<Transition>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ComponentStateMachine) return false
        if (initialState != other.initialState) return false
        // List equality is element-wise and ordered, so the same transitions in a different order
        // are not equal.
        if (transitions != other.transitions) return false
        return true
    }

    override fun hashCode(): Int {
        var result = initialState.hashCode()
        result = 31 * result + transitions.hashCode()
        return result
    }

    override fun toString(): String {
        return "ComponentStateMachine(initialState=$initialState, transitions=$transitions)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(initialState)
        // The count tells the reader how many parcelables follow; an empty list writes 0 and reads
        // back as an empty list.
        out.writeInt(transitions.size)
        transitions.forEach {
            out.writeParcelable(it, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ComponentStateMachine> = Creator()
    }

    class Creator : Parcelable.Creator<ComponentStateMachine> {
        override fun createFromParcel(parcel: Parcel): ComponentStateMachine {
            val initialState = parcel.readString()!!
            val transitionsSize = parcel.readInt()
            val transitions: MutableList<Transition> = (0 until transitionsSize).map {
                // This class's class loader resolves each transition's concrete class; a null
                // entry throws on !!.
                parcel.readParcelable<Transition>(ComponentStateMachine::class.java.classLoader)!!
            }.toMutableList()
            return ComponentStateMachine(
                initialState = initialState,
                transitions = transitions
            )
        }

        override fun newArray(size: Int): Array<ComponentStateMachine?> = arrayOfNulls(size)
    }
}
