/*
 * Describes one step of a multi-step form flow, which Gson reads from JSON (step name and kind,
 * greetings, progress, form, sections, redirect target and tracking parameters), and lets it
 * travel in a Parcel. writeToParcel and the private Parcel constructor must keep the same field
 * order. Nested values of a fixed type are written with their own writeToParcel behind a 0/1
 * presence flag and read back by the matching top-level helper. StepName, StepKind, SectionItem
 * and StepSettings instead go through writeParcelable/readParcelable, which record the class and
 * accept null. As a data class, it gets equals, hashCode and copy from all twelve constructor
 * properties.
 */
package com.syvafen.android.data.model.form

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.model.profileverification.Greetings
import com.syvafen.android.data.model.profileverification.StepKind
import com.syvafen.android.data.model.registration.ForwardingData
import com.raltatia.cobalt.model.SectionItem
import com.google.gson.annotations.SerializedName

data class FormStep(
    @SerializedName("step_name") val stepName: StepName? = null,
    @SerializedName("step_kind") private val stepKind: StepKind? = null,
    @SerializedName("greetings") val greetings: Greetings? = null,
    @SerializedName("progress_value") val progressValue: Float? = null,
    @SerializedName("form") val form: Form? = null,
    @SerializedName("sections") val sections: List<SectionItem>? = null,
    @SerializedName("redirect_to") private val redirectTo: String? = null,
    @SerializedName("forwarding_data") val forwardingData: ForwardingData? = null,
    @SerializedName("object_identifier") val objectIdentifier: Long? = null,
    @SerializedName("object_type") private val objectType: String? = null,
    @Transient @SerializedName("custom_data") var settings: StepSettings? = null,
    @SerializedName("tracking_parameters") val trackingParameters: Map<String, String>? = null
) : Parcelable {
    /**
     * Each argument consumes one segment in write order. For example, the fourth reads a flag and
     * then a float, so a progressValue of 0.5 comes back from 1, 0.5, and null comes back from a
     * lone 0. readParcelable needs a class loader to instantiate the recorded class, and here it
     * uses FormStep's.
     */
    private constructor(source: Parcel) : this(
        source.readParcelable<StepName>(FormStep::class.java.classLoader),
        source.readParcelable<StepKind>(FormStep::class.java.classLoader),
        readGreetingsFromParcel(source),
        readFloatFromParcel(source),
        readFormFromParcel(source),
        readArrayListFromParcel(source),
        source.readString(),
        readForwardingDataFromParcel(source),
        readLongFromParcel(source),
        source.readString(),
        source.readParcelable<StepSettings>(FormStep::class.java.classLoader),
        readMapFromParcel(source)
    )

    override fun describeContents(): Int = 0

    /**
     * settings is written here as well. Because the field is transient, Gson with default settings
     * does not fill it from JSON, so it only carries a value through the parcel when it was set in
     * code.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(stepName, flags)
        dest.writeParcelable(stepKind, flags)
        greetings?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        progressValue?.let {
            dest.writeInt(1)
            dest.writeFloat(it)
        } ?: dest.writeInt(0)
        form?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        // Sections are written as flag, count, then each item via writeParcelable, so every item
        // carries its class name. readArrayListFromParcel reads them back with readParcelable and
        // asserts each one is non-null.
        sections?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { section ->
                dest.writeParcelable(section, flags)
            }
        } ?: dest.writeInt(0)
        dest.writeString(redirectTo)
        forwardingData?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        objectIdentifier?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: dest.writeInt(0)
        dest.writeString(objectType)
        dest.writeParcelable(settings, flags)
        // Entries are written as key/value string pairs after the count. For example, {"a":"1"}
        // becomes int 1, int 1, "a", "1".
        trackingParameters?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { (key, value) ->
                dest.writeString(key)
                dest.writeString(value)
            }
        } ?: dest.writeInt(0)
    }

    class Creator : Parcelable.Creator<FormStep> {
        override fun createFromParcel(source: Parcel): FormStep {
            return FormStep(source)
        }

        override fun newArray(size: Int): Array<FormStep?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FormStep> = Creator()
    }
}

// Each nullable value is preceded by a flag telling whether it is present.
private fun readGreetingsFromParcel(source: Parcel): Greetings? {
    if (source.readInt() != 0) {
        return Greetings.CREATOR.createFromParcel(source)
    }
    return null
}

private fun readFormFromParcel(source: Parcel): Form? {
    if (source.readInt() != 0) {
        return Form.CREATOR.createFromParcel(source)
    }
    return null
}

private fun readFloatFromParcel(source: Parcel): Float? {
    if (source.readInt() != 0) {
        return source.readFloat()
    }
    return null
}

private fun readLongFromParcel(source: Parcel): Long? {
    if (source.readInt() != 0) {
        return source.readLong()
    }
    return null
}

/**
 * The ArrayList is presized to the written count. A flag of 1 followed by a count of 0 gives an
 * empty list, which stays distinct from null.
 */
private fun readArrayListFromParcel(source: Parcel): List<SectionItem>? {
    if (source.readInt() != 0) {
        val size = source.readInt()
        val list: ArrayList<SectionItem> = ArrayList(size)
        repeat(size) {
            list.add(source.readParcelable<SectionItem>(FormStep::class.java.classLoader)!!)
        }
        return list
    }
    return null
}

private fun readForwardingDataFromParcel(source: Parcel): ForwardingData? {
    if (source.readInt() != 0) {
        return ForwardingData.CREATOR.createFromParcel(source)
    }
    return null
}

/**
 * Reads the written number of key/value pairs into mutableMapOf, which is a LinkedHashMap, so
 * entries keep the order they were written in. Both strings are asserted non-null.
 */
private fun readMapFromParcel(source: Parcel): Map<String, String>? {
    if (source.readInt() != 0) {
        val size = source.readInt()
        val map = mutableMapOf<String, String>()
        for (i in 0 until size) {
            map[source.readString()!!] = source.readString()!!
        }
        return map
    }
    return null
}
