/*
 * Describes instructions shown for a rental: an ordered list of InstructionItem entries, a title,
 * a subtitle and a required action Item. Gson fills it from the instructions, title, subtitle and
 * action keys. It can also pass through a Parcel, where the four values are written and read back
 * by position. Only action is checked: the constructor throws NullPointerException when it is
 * null, for direct construction and unparceling alike.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.common.Item;
import com.google.gson.annotations.SerializedName;

import java.util.List;

final class AutoParcelGson_RentalInstruction extends RentalInstruction {

    @SerializedName("instructions")
    private final List<InstructionItem> instructions;
    @SerializedName("title")
    private final String title;
    @SerializedName("subtitle")
    private final String subtitle;
    @SerializedName("action")
    private final Item action;

    AutoParcelGson_RentalInstruction(
            List<InstructionItem> instructions,
            String title,
            String subtitle,
            Item action) {
        this.instructions = instructions;
        this.title = title;
        this.subtitle = subtitle;
        if (action == null) {
            throw new NullPointerException("Null action");
        }
        this.action = action;
    }

    @Override
    public List<InstructionItem> instructions() {
        return instructions;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String subtitle() {
        return subtitle;
    }

    @Override
    public Item action() {
        return action;
    }

    @Override
    public String toString() {
        return "RentalInstruction{"
                + "instructions=" + instructions
                + ", title=" + title
                + ", subtitle=" + subtitle
                + ", action=" + action
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RentalInstruction) {
            RentalInstruction that = (RentalInstruction) o;
            // List.equals compares element by element in order, so the same items in a different
            // order make two instructions unequal.
            return ((this.instructions == null) ? (that.instructions() == null) : this.instructions.equals(that.instructions()))
                    && ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()))
                    && ((this.subtitle == null) ? (that.subtitle() == null) : this.subtitle.equals(that.subtitle()))
                    && (this.action.equals(that.action()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // A list's hash depends on element order, consistent with equals.
        h ^= (instructions == null) ? 0 : instructions.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (subtitle == null) ? 0 : subtitle.hashCode();
        h *= 1000003;
        h ^= action.hashCode();
        return h;
    }

    private AutoParcelGson_RentalInstruction(Parcel in) {
        // readValue returns an ArrayList for a written List and loads its elements through CL, so
        // the unchecked cast holds for the container only.
        this(
                (List<InstructionItem>) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Item) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. The list's elements and action must
        // have runtime types Parcel can marshal, such as Parcelable, or writeValue throws.
        dest.writeValue(this.instructions);
        dest.writeValue(this.title);
        dest.writeValue(this.subtitle);
        dest.writeValue(this.action);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcelGson_RentalInstruction> CREATOR
            = new Parcelable.Creator<AutoParcelGson_RentalInstruction>() {
        @Override
        public AutoParcelGson_RentalInstruction createFromParcel(Parcel in) {
            return new AutoParcelGson_RentalInstruction(in);
        }

        @Override
        public AutoParcelGson_RentalInstruction[] newArray(int size) {
            return new AutoParcelGson_RentalInstruction[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_RentalInstruction.class.getClassLoader();

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no special objects such as file descriptors.
        return 0;
    }

}
