/*
 * Models one form input whose properties come from JSON through Gson's SerializedName keys, and
 * lets it travel between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel mirror each other: every property is written and read in one fixed
 * order, nullable objects and lists are preceded by an int presence flag, and each list carries
 * its size before its elements. Child inputs nest through the fields property and are parcelled
 * recursively, so a whole tree is flattened into one parcel. equals, hashCode and toString all
 * cover the same sixteen properties.
 */
package com.syvafen.android.data.model.common.form

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.profileverification.DisplayRule
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

/**
 * name is the only property without a default, and createFromParcel requires it to be non-null.
 * settings and fields are also marked transient, which Gson's default exclusion rules skip when
 * reading or writing JSON.
 */
class Field(
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: FieldType? = null,
    @SerializedName("subtype")
    val subtype: FieldSubtype? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("placeholder")
    val placeholder: String? = null,
    @SerializedName("icon_url")
    val iconUrl: String? = null,
    @SerializedName("hint")
    val hint: String? = null,
    @SerializedName("required")
    val required: Boolean? = null,
    @SerializedName("choices")
    val choices: List<Choice>? = null,
    @SerializedName("display_when")
    var displayRules: List<DisplayRule>? = null,
    @SerializedName("display_when_any")
    var displayRulesAny: List<DisplayRule>? = null,
    @SerializedName("pictures")
    val picturesIds: List<String>? = null,
    @SerializedName("custom_data")
    @Transient var settings: Settings? = null,
    @SerializedName("fields")
    @Transient var fields: List<Field>? = null,
    @SerializedName("title")
    val title: String? = null
) : Parcelable {

    /**
     * Reports no special contents, such as file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Write order here must match the argument order in CREATOR.createFromParcel exactly. Adding,
     * removing or reordering a step on one side only would shift every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            // A nullable enum is written as 0 alone for null, or as 1 followed by the constant's
            // name from FieldType.writeToParcel.
            if (type == null) {
                writeInt(0)
            } else {
                writeInt(1)
                type.writeToParcel(this, flags)
            }
            if (subtype == null) {
                writeInt(0)
            } else {
                writeInt(1)
                subtype.writeToParcel(this, flags)
            }
            // writeString records a null string itself, so plain strings need no presence flag.
            writeString(value)
            writeString(label)
            writeString(placeholder)
            writeString(iconUrl)
            writeString(hint)
            // The nullable Boolean takes up to two ints: null writes just 0, true writes 1 then 1,
            // and false writes 1 then 0. The reader turns the second int back into a Boolean with
            // != 0.
            if (required == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (required) 1 else 0)
            }
            // List layout is presence flag, size, then each element in order. A present but empty
            // list writes 1 then 0 and reads back as an empty list, not null.
            if (choices == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(choices.size)
                choices.forEach { it.writeToParcel(this, flags) }
            }
            if (displayRules == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The !! is needed because displayRules is a var, which Kotlin cannot smart-cast
                // after the null check. The same applies to displayRulesAny and fields.
                writeInt(displayRules!!.size)
                displayRules!!.forEach { it.writeToParcel(this, flags) }
            }
            if (displayRulesAny == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(displayRulesAny!!.size)
                displayRulesAny!!.forEach { it.writeToParcel(this, flags) }
            }

            // writeStringList encodes null on its own and createStringArrayList returns null for
            // it, so no flag is written here.
            writeStringList(picturesIds)
            // writeParcelable stores the class name before the contents, so the reader needs a
            // class loader that can find the Settings class.
            writeParcelable(settings, flags)
            // Each child writes itself through this same method, so the depth of the tree sets the
            // recursion depth on both write and read.
            if (fields == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(fields!!.size)
                fields!!.forEach { it.writeToParcel(this, flags) }
            }
            writeString(title)
        }
    }

    /**
     * Compares every property. Lists are compared element by element, which relies on the element
     * classes' own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Field) return false

        if (name != other.name) return false
        if (type != other.type) return false
        if (subtype != other.subtype) return false
        if (value != other.value) return false
        if (label != other.label) return false
        if (placeholder != other.placeholder) return false
        if (iconUrl != other.iconUrl) return false
        if (hint != other.hint) return false
        if (required != other.required) return false
        if (choices != other.choices) return false
        if (displayRules != other.displayRules) return false
        if (displayRulesAny != other.displayRulesAny) return false
        if (picturesIds != other.picturesIds) return false
        if (settings != other.settings) return false
        if (fields != other.fields) return false
        if (title != other.title) return false

        return true
    }

    /**
     * Combines the same properties that equals compares, using 31 as the multiplier and 0 for
     * null. fields uses Kotlin's nullable hashCode extension, which also gives 0 for null.
     * displayRules, displayRulesAny, settings and fields are var, so changing one alters the hash
     * of a Field already held in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (subtype?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (placeholder?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (required?.hashCode() ?: 0)
        result = 31 * result + (choices?.hashCode() ?: 0)
        result = 31 * result + (displayRules?.hashCode() ?: 0)
        result = 31 * result + (displayRulesAny?.hashCode() ?: 0)
        result = 31 * result + (picturesIds?.hashCode() ?: 0)
        result = 31 * result + (settings?.hashCode() ?: 0)
        result = 31 * result + fields.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    /**
     * Child fields print through their own toString, so a nested tree prints in full.
     */
    override fun toString(): String {
        return "Field(name=$name, " +
                "type=$type, " +
                "subtype=$subtype, " +
                "value=$value, " +
                "label=$label, " +
                "placeholder=$placeholder, " +
                "iconUrl=$iconUrl, " +
                "hint=$hint, " +
                "required=$required, " +
                "choices=$choices, " +
                "displayRules=$displayRules, " +
                "displayRulesAny=$displayRulesAny, " +
                "picturesIds=$picturesIds, " +
                "settings=$settings, " +
                "fields=$fields, " +
                "title=$title)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Field> = object : Parcelable.Creator<Field> {
            // Named arguments are evaluated in source order, so each presence flag is read just
            // before the value it guards, matching writeToParcel.
            override fun createFromParcel(parcel: Parcel) = Field(
                name = parcel.readString()!!,
                type = if (parcel.readInt() == 0) null else FieldType.CREATOR.createFromParcel(parcel),
                subtype = if (parcel.readInt() == 0) null else FieldSubtype.CREATOR.createFromParcel(parcel),
                value = parcel.readString(),
                label = parcel.readString(),
                placeholder = parcel.readString(),
                iconUrl = parcel.readString(),
                hint = parcel.readString(),
                required = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                choices = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    ArrayList<Choice>(size).also { list ->
                        repeat(size) {
                            list.add(Choice.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                displayRules = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    ArrayList<DisplayRule>(size).also { list ->
                        repeat(size) {
                            list.add(DisplayRule.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                displayRulesAny = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    ArrayList<DisplayRule>(size).also { list ->
                        repeat(size) {
                            list.add(DisplayRule.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                picturesIds = parcel.createStringArrayList(),
                settings = parcel.readParcelable(Field::class.java.classLoader),
                fields = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    ArrayList<Field>(size).also { list ->
                        repeat(size) {
                            // Calls back into this same creator to rebuild each child, including
                            // that child's own children.
                            list.add(Field.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                title = parcel.readString()
            )

            // Returns an array of nulls, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<Field?> = arrayOfNulls(size)
        }
    }
}
