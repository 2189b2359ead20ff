/*
 * Holds a form screen's title, subtitle and description, its primary and optional secondary
 * actions, an optional note item, and the ordered list of Field inputs. The data is read from JSON
 * keys and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel share one fixed order: three strings, both actions, the field count
 * followed by each field, then the note item. fields is declared non-null, so unlike Field's lists
 * it is written without a presence flag.
 */
package com.syvafen.android.data.model.common.form

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.Action
import com.raltatia.cobalt.model.ComponentItem
import com.google.gson.annotations.SerializedName

class Form(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("action")
    var action: Action,
    @SerializedName("secondary_action")
    var secondaryAction: Action? = null,
    @SerializedName("fields")
    val fields: List<Field>,
    @SerializedName("note_item")
    val noteItem: ComponentItem? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Must stay in step with createFromParcel. Any change in order or count here shifts every
     * value read after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(title)
            writeString(subtitle)
            writeString(description)
            // writeParcelable stores the class name first, so readParcelable with Form's class
            // loader can rebuild the Action. On the read side, !! requires that it comes back
            // non-null.
            writeParcelable(action, flags)
            writeParcelable(secondaryAction, flags)
            // The count comes first, then the elements. An empty list writes 0 and reads back as
            // an empty ArrayList. Each Field is written directly instead of through
            // writeParcelable, so no class name precedes it, and the reader must call
            // Field.CREATOR itself.
            writeInt(fields.size)
            fields.forEach { it.writeToParcel(this, flags) }
            writeParcelable(noteItem, flags)
        }
    }

    /**
     * fields is compared as a list, element by element, through Field.equals, which also walks
     * each field's nested children.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Form) return false

        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (description != other.description) return false
        if (action != other.action) return false
        if (secondaryAction != other.secondaryAction) return false
        if (fields != other.fields) return false
        if (noteItem != other.noteItem) return false

        return true
    }

    /**
     * action and fields are non-null, so they are hashed without the 0 fallback used for the
     * nullable properties.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + action.hashCode()
        result = 31 * result + (secondaryAction?.hashCode() ?: 0)
        result = 31 * result + fields.hashCode()
        result = 31 * result + (noteItem?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Form(" +
                "title=$title, " +
                "subtitle=$subtitle, " +
                "description=$description, " +
                "action=$action, " +
                "secondaryAction=$secondaryAction, " +
                "fields=$fields, " +
                "noteItem=$noteItem" +
                ")"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Form> {
            // Reads in the order writeParcel wrote. The let passes the count into an ArrayList
            // sized for it, then adds exactly that many Fields, and each Field may read its own
            // nested children.
            override fun createFromParcel(parcel: Parcel) = Form(
                title = parcel.readString(),
                subtitle = parcel.readString(),
                description = parcel.readString(),
                action = parcel.readParcelable<Action>(Form::class.java.classLoader)!!,
                secondaryAction = parcel.readParcelable(Form::class.java.classLoader),
                fields = parcel.readInt().let { fieldsCount ->
                    ArrayList<Field>(fieldsCount).also { fields ->
                        (0 until fieldsCount).forEach {
                            fields.add(Field.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                noteItem = parcel.readParcelable(Form::class.java.classLoader)
            )

            // Returns an array of nulls, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<Form?> = arrayOfNulls(size)
        }
    }
}
