/*
 * Holds a charging step: display content (an intro, the offered problem tags, a note) next to what
 * the user enters (a problem description, chosen tags, photos with checksums, a problem
 * declaration and a confirmation flag). Gson fills it through the serialized names, and
 * PhotoUploadable reaches the photo lists through the three photo getters. isValid decides
 * completion from the declaration and the chosen tags only. writeToParcel and the Creator are a
 * matched pair that must keep the same field order and encoding.
 */
package com.syvafen.android.data.model.rental.agreement

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.data.model.common.PhotoUploadable
import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.model.SectionList
import com.google.gson.annotations.SerializedName
import java.io.File
import kotlin.jvm.JvmField

/**
 * Class that represents a charging part
 *
 * @property intro It can be null
 * @property [note] It can be null
 * @property [problemTags] Elements list. It can be null
 */
class Charging constructor(
    @SerializedName("intro") val intro: SectionList?,
    @SerializedName("problem_tags") val problemTags: List<DamagesTag>?,
    @SerializedName("note") val note: NoteItem?,
    @SerializedName("charging_problem_description") var problemDescription: String?,
    @SerializedName("charging_problem_tags") var selectedProblemTags: HashSet<DamagesTag>?,
    @SerializedName("photo_files") var photoFiles: ArrayList<File>?,
    @SerializedName("photo_uris") var photoUris: ArrayList<Uri>?,
    @SerializedName("photo_checksums") var photoChecksums: ArrayList<String>?,
    @SerializedName("charging_problem_declaration") var hasChargingProblems: Boolean?,
    @SerializedName("is_confirmed") var isConfirmed: Boolean?
) : Parcelable, Validable, PhotoUploadable {

    /**
     * 0 means no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    override fun photoChecksums(): ArrayList<String>? = photoChecksums

    override fun photoFiles(): ArrayList<File>? = photoFiles

    override fun photoUris(): ArrayList<Uri>? = photoUris

    /**
     * Nullable lists and Booleans get an int flag (0 for null, 1 for present), then a size or a
     * 1/0 value. Parcelables, strings and the checksum list carry their own null marker. Example:
     * hasChargingProblems = false writes 1 then 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(intro, flags)
        if (problemTags == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(problemTags.size)
            // Each tag writes only its own fields, so the reader rebuilds it with
            // DamagesTag.CREATOR.
            problemTags.forEach { problemTag ->
                problemTag.writeToParcel(out, flags)
            }
        }
        out.writeParcelable(note, flags)
        out.writeString(problemDescription)
        if (selectedProblemTags == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The !! is needed because the property is a var, so Kotlin cannot smart-cast it after
            // the null check, unlike the val problemTags above.
            out.writeInt(selectedProblemTags!!.size)
            selectedProblemTags!!.forEach { selectedTag ->
                selectedTag.writeToParcel(out, flags)
            }
        }
        if (photoFiles == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(photoFiles!!.size)
            photoFiles!!.forEach { photoFile ->
                out.writeSerializable(photoFile)
            }
        }
        if (photoUris == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(photoUris!!.size)
            photoUris!!.forEach { photoUri ->
                out.writeParcelable(photoUri, flags)
            }
        }
        out.writeStringList(photoChecksums)
        if (hasChargingProblems == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (hasChargingProblems!!) 1 else 0)
        }
        if (isConfirmed == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isConfirmed!!) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<Charging> {

        /**
         * Reads fields back in writeToParcel's order. Reading one field out of order shifts every
         * later read.
         */
        override fun createFromParcel(reads: Parcel): Charging {
            val intro = reads.readParcelable<SectionList>(Charging::class.java.classLoader)

            val problemTags: ArrayList<DamagesTag>?
            if (reads.readInt() != 0) {
                val count = reads.readInt()
                problemTags = ArrayList(count)
                for (i in 0 until count) {
                    problemTags.add(DamagesTag.CREATOR.createFromParcel(reads))
                }
            } else {
                problemTags = null
            }

            val note = reads.readParcelable<NoteItem>(Charging::class.java.classLoader)
            val problemDescription = reads.readString()

            val selectedProblemTags: HashSet<DamagesTag>?
            if (reads.readInt() != 0) {
                val count = reads.readInt()
                selectedProblemTags = HashSet(count)
                for (i in 0 until count) {
                    selectedProblemTags.add(DamagesTag.CREATOR.createFromParcel(reads))
                }
            } else {
                selectedProblemTags = null
            }

            val photoFiles: ArrayList<File>?
            if (reads.readInt() != 0) {
                val count = reads.readInt()
                photoFiles = ArrayList(count)
                for (i in 0 until count) {
                    photoFiles.add(reads.readSerializable() as File)
                }
            } else {
                photoFiles = null
            }
            val photoUris: ArrayList<Uri>?
            if (reads.readInt() != 0) {
                val count = reads.readInt()
                photoUris = ArrayList(count)
                for (i in 0 until count) {
                    photoUris.add(reads.readParcelable(Charging::class.java.classLoader))
                }
            } else {
                photoUris = null
            }
            val photoChecksums = reads.createStringArrayList()

            // Two ints encode three states: 0 gives null, 1 then 0 gives false, and 1 then 1 gives
            // true. isConfirmed below uses the same scheme.
            val hasChargingProblems = if (reads.readInt() != 0) {
                reads.readInt() != 0
            } else {
                null
            }

            val isConfirmed = if (reads.readInt() != 0) {
                reads.readInt() != 0
            } else {
                null
            }
            return Charging(
                intro,
                problemTags,
                note,
                problemDescription,
                selectedProblemTags,
                photoFiles,
                photoUris,
                photoChecksums,
                hasChargingProblems,
                isConfirmed
            )
        }

        override fun newArray(size: Int): Array<Charging?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Static CREATOR is what Parcel looks up to rebuild a Charging.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Charging> = Creator()
    }

    /**
     * Needs a non-empty list whose first entry is non-null; later entries are not checked.
     */
    fun hasAtLeastOnePhoto(): Boolean {
        return !photoFiles().isNullOrEmpty() && photoFiles()!![0] != null
    }

    /**
     * Valid when problems are declared absent (exactly false) or at least one problem tag is
     * picked. Example: a null declaration with no tags gives false, true with one tag gives true,
     * and true with no tags gives false. Photos, the description and isConfirmed play no part.
     */
    override fun isValid(): Boolean {
        return hasChargingProblems == false || !selectedProblemTags.isNullOrEmpty()
    }
}
