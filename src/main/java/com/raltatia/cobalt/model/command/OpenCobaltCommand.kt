/*
 * Carries a URL and an optional target. Executing it either hands the URL to Router.open with the
 * browsable's context or loads it into the same CobaltBrowsable. A missing target is treated as
 * NEW. The parcel form stores the URL, then a presence flag, then the target name when present.
 */
package com.raltatia.cobalt.model.command

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.CobaltBrowsable
import com.raltatia.router.Router
import com.google.gson.annotations.SerializedName

class OpenCobaltCommand(
    @SerializedName(value = "url")
    private val url: String,
    @SerializedName(value = "target")
    private val target: Target?
) : CobaltCommand {
    enum class Target {
        @SerializedName(value = "new")
        NEW,
        @SerializedName(value = "self")
        SELF,
    }

    override fun execute(cobaltBrowsable: CobaltBrowsable) {
        // A null target, for example when "target" is absent from the JSON, falls through to NEW,
        // so only an explicit "self" loads in place.
        when (target ?: Target.NEW) {
            Target.NEW -> Router.open(cobaltBrowsable.requireContext(), url)
            Target.SELF -> cobaltBrowsable.load(url)
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenCobaltCommand) return false
        if (url != other.url) return false
        if (target != other.target) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // Null target contributes 0, matching equals, where two null targets compare equal.
        result = 31 * result + (target?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OpenCobaltCommand(url=$url, target=$target)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Layout: the url string, then an int flag (0 means null, 1 means present), then the enum
        // name only when present. For example, SELF writes url, 1, "SELF", and null writes url, 0.
        out.writeString(url)
        when (target) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                out.writeString(target.name)
            }
        }
    }

    private val type: CobaltCommandType = CobaltCommandType.OPEN

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OpenCobaltCommand> = Creator()
    }

    class Creator : Parcelable.Creator<OpenCobaltCommand> {
        override fun createFromParcel(parcel: Parcel): OpenCobaltCommand =
            OpenCobaltCommand(
                url = parcel.readString()!!,
                target = when (parcel.readInt()) {
                    // Any non-zero flag means a name follows; valueOf throws if the name matches
                    // no Target, and a null url fails the !! above.
                    0 -> null
                    else -> Target.valueOf(parcel.readString()!!)
                }
            )

        override fun newArray(size: Int): Array<OpenCobaltCommand?> = arrayOfNulls(size)
    }
}
