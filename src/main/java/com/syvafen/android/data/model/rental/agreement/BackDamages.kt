/*
 * Holds a damage report: the photos taken (as files, URIs and checksums), an overview photo, the
 * offered damage tags, the tags the user picked, and whether damages were declared. Gson maps the
 * fields through their serialized names, and the InteriorDamage getters hand back the same fields.
 * isValid decides from the declaration flag, the chosen tags and the photos whether the report is
 * complete. writeToParcel and Creator.createFromParcel are a matched pair, so both must write and
 * read the fields in the same order and with the same encoding.
 */
package com.syvafen.android.data.model.rental.agreement

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.google.gson.annotations.SerializedName
import java.io.File
import kotlin.jvm.JvmField

/**
 * damageTags is the private, read-only list of offered tags, while damageSelectedTags is the
 * user's choice kept in a HashSet, so each equal tag counts once. hasDeclaredDamages has no
 * serialized name, so Gson uses the property name. The parcel keeps null, false and true apart,
 * but isValid treats null as false.
 */
class BackDamages(@SerializedName("photo_files") var photoFiles: ArrayList<File>? = null,
                  @SerializedName("photo_uris") var photoUris: ArrayList<Uri>? = null,
                  @SerializedName("photo_checksums") var photoChecksums: ArrayList<String>? = null,
                  @SerializedName("overview_photo") var overviewPhoto: DamageOverviewPhoto? = null,
                  @SerializedName("damage_tags") private val damageTags: List<DamagesTag>?,
                  @SerializedName("interior_inspection_damage_tags")
                  var damageSelectedTags: HashSet<DamagesTag>? = null,
                  var hasDeclaredDamages: Boolean? = null) : Parcelable, Validable, InteriorDamage {

    override fun tags(): List<DamagesTag>? = damageTags

    override fun selectedTags(): HashSet<DamagesTag>? = damageSelectedTags

    override fun overviewPhoto(): DamageOverviewPhoto? = overviewPhoto

    override fun photoChecksums(): ArrayList<String>? = photoChecksums

    override fun photoFiles(): ArrayList<File>? = photoFiles

    override fun photoUris(): ArrayList<Uri>? = photoUris

    override fun hasDeclaredDamages(): Boolean? = hasDeclaredDamages

    /**
     * Declaring damages raises the bar: the overview photo is always required, and a declaration
     * of true also needs tags and photo files.
     */
    override fun isValid(): Boolean {
        // Needs both a picked tag and a photo file; URIs and checksums are not checked here.
        val hasAtLeastOneDamage = !damageSelectedTags.isNullOrEmpty() && hasAtLeastOnePhoto()

        // A missing answer counts the same as declaring no damages.
        val isDamageDeclarationFilledCorrectly = hasDeclaredDamages ?: false

        // Gives false if overviewPhoto is null or its file list is empty.
        val hasAtLeastOneOverviewImage: Boolean = !overviewPhoto?.overviewPhotoFiles.isNullOrEmpty()

        // Example: a null declaration with one overview file and no tags gives true; true with one
        // overview file, two tags and zero photoFiles gives false.
        return when (isDamageDeclarationFilledCorrectly) {
            false -> hasAtLeastOneOverviewImage
            else -> hasAtLeastOneOverviewImage && hasAtLeastOneDamage
        }
    }

    /**
     * Looks only at photoFiles, so a list of URIs with no files counts as no photo.
     */
    fun hasAtLeastOnePhoto(): Boolean {
        return !photoFiles.isNullOrEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the same seven fields that hashCode folds. Lists compare element by element in
     * order, while the selected-tag set ignores order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return when (other) {
            is BackDamages -> {
                when {
                    photoFiles != other.photoFiles -> false
                    photoUris != other.photoUris -> false
                    photoChecksums != other.photoChecksums -> false
                    overviewPhoto != other.overviewPhoto -> false
                    damageTags != other.damageTags -> false
                    damageSelectedTags != other.damageSelectedTags -> false
                    hasDeclaredDamages != other.hasDeclaredDamages -> false
                    else -> true
                }
            }
            else -> false
        }

    }

    /**
     * Folds the seven fields in equals order with factor 31, and a null field adds 0, so equal
     * objects get equal hashes.
     */
    override fun hashCode(): Int =
            31 * (31 * (31 * (31 * (31 * (31 * (photoFiles?.hashCode() ?: 0) + (photoUris?.hashCode() ?: 0)) + (photoChecksums?.hashCode() ?: 0)) + (overviewPhoto?.hashCode() ?: 0)) + (damageTags?.hashCode() ?: 0)) + (damageSelectedTags?.hashCode() ?: 0)) +
                    (hasDeclaredDamages?.hashCode() ?: 0)

    override fun toString(): String {
        return "BackDamages(photoFiles=$photoFiles, photoUris=$photoUris, photoChecksums=$photoChecksums, overviewPhoto=$overviewPhoto, damageTags=$damageTags, damageSelectedTags=$damageSelectedTags, hasDeclaredDamages=$hasDeclaredDamages)"
    }

    /**
     * Layout: each list is an int flag (1 present, 0 null), then its size, then its items; the
     * Boolean is a flag followed by 1 or 0. Example: null photoFiles and two URIs write 0, then 1,
     * 2, uri, uri.
     */
    override fun writeToParcel(writes: Parcel, flags: Int) {
        if (photoFiles != null) {
            writes.writeInt(1)
            writes.writeInt(photoFiles!!.size)
            for (serializable in photoFiles!!) {
                writes.writeSerializable(serializable)
            }
        } else {
            writes.writeInt(0)
        }
        if (photoUris != null) {
            writes.writeInt(1)
            writes.writeInt(photoUris!!.size)
            for (parcelable in photoUris!!) {
                writes.writeParcelable(parcelable, flags)
            }
        } else {
            writes.writeInt(0)
        }
        // writeStringList and writeParcelable record null themselves, so no flag precedes the
        // checksums or the overview photo.
        writes.writeStringList(photoChecksums)
        writes.writeParcelable(overviewPhoto, flags)
        if (damageTags != null) {
            writes.writeInt(1)
            writes.writeInt(damageTags!!.size)
            // Tags are written without a class name, so the reader must rebuild each one through
            // DamagesTag.CREATOR rather than readParcelable.
            for (parcelable in damageTags!!) {
                parcelable.writeToParcel(writes, flags)
            }
        } else {
            writes.writeInt(0)
        }
        if (damageSelectedTags != null) {
            writes.writeInt(1)
            writes.writeInt(damageSelectedTags!!.size)
            for (parcelable in damageSelectedTags!!) {
                parcelable.writeToParcel(writes, flags)
            }
        } else {
            writes.writeInt(0)
        }
        if (hasDeclaredDamages != null) {
            writes.writeInt(1)
            writes.writeInt(if (hasDeclaredDamages!!) 1 else 0)
        } else {
            writes.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<BackDamages> {
        /**
         * Reads in the exact order writeToParcel wrote. A flag of 0 means the field was null and
         * no size follows it, and reading out of order shifts every later value.
         */
        override fun createFromParcel(reads: Parcel): BackDamages {
            val photoFiles: ArrayList<File>?
            if (reads.readInt() != 0) {
                val photoFiles_size = reads.readInt()
                photoFiles = ArrayList(photoFiles_size)
                var photoFiles_i = 0
                while (photoFiles_i < photoFiles_size) {
                    photoFiles.add(reads.readSerializable() as File)
                    photoFiles_i++
                }
            } else {
                photoFiles = null
            }

            val photoUris: ArrayList<Uri>?
            if (reads.readInt() != 0) {
                val photoUris_size = reads.readInt()
                photoUris = ArrayList(photoUris_size)
                var photoUris_i = 0
                while (photoUris_i < photoUris_size) {
                    @Suppress("DEPRECATION")
                    photoUris.add(reads.readParcelable<Uri>(BackDamages::class.java.classLoader)!!)
                    photoUris_i++
                }
            } else {
                photoUris = null
            }
            val photoChecksums = reads.createStringArrayList()
            @Suppress("DEPRECATION")
            val overviewPhoto = reads.readParcelable<DamageOverviewPhoto>(BackDamages::class.java.classLoader)
            val damageTags: ArrayList<DamagesTag>?
            if (reads.readInt() != 0) {
                val damageTags_size = reads.readInt()
                damageTags = ArrayList(damageTags_size)
                var damageTags_i = 0
                while (damageTags_i < damageTags_size) {
                    damageTags.add(DamagesTag.CREATOR.createFromParcel(reads))
                    damageTags_i++
                }
            } else {
                damageTags = null
            }
            val damageSelectedTags: HashSet<DamagesTag>?
            if (reads.readInt() != 0) {
                val damageSelectedTags_size = reads.readInt()
                damageSelectedTags = HashSet(damageSelectedTags_size)
                var damageSelectedTags_i = 0
                while (damageSelectedTags_i < damageSelectedTags_size) {
                    damageSelectedTags.add(DamagesTag.CREATOR.createFromParcel(reads))
                    damageSelectedTags_i++
                }
            } else {
                damageSelectedTags = null
            }
            // The declaration is read last, inside the argument list, after every earlier field
            // has been read into locals. A nonzero flag is followed by its 1 or 0 value.
            return BackDamages(photoFiles, photoUris, photoChecksums, overviewPhoto, damageTags, damageSelectedTags,
                if (reads.readInt() != 0) { reads.readInt() != 0 } else { null })
        }

        override fun newArray(size: Int): Array<BackDamages?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackDamages> = Creator()
    }

}
