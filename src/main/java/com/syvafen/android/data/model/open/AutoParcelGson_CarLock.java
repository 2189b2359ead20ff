/*
 * Immutable record of a lock command's result: a command id, two completion timestamps kept as
 * strings, a status string and a nested CarState. Gson maps the snake_case JSON keys onto the
 * fields. The Parcelable methods flatten the same five values into a Parcel and back, and the
 * nested CarState travels as its own Parcelable. equals and hashCode combine all five fields and
 * hand the nested one to CarState's own methods.
 */
package com.syvafen.android.data.model.open;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_CarLock extends CarLock {
    /**
     * Used by readValue to find the class of the nested CarState when it is read back from a
     * Parcel.
     */
    private static final ClassLoader CL = AutoParcelGson_CarLock.class.getClassLoader();

    AutoParcelGson_CarLock(
            Long commandId,
            String completedAt,
            String displayCompletedAt,
            String status,
            CarState carState) {
        this.commandId = commandId;
        this.completedAt = completedAt;
        this.displayCompletedAt = displayCompletedAt;
        this.status = status;
        this.carState = carState;
    }

    /**
     * Gson sets these final fields reflectively, so a field stays null when its key is absent from
     * the JSON; every accessor and comparison below therefore allows null.
     */
    @SerializedName("command_id")
    private final Long commandId;
    @SerializedName("completed_at")
    private final String completedAt;
    @SerializedName("display_completed_at")
    private final String displayCompletedAt;
    @SerializedName("status")
    private final String status;
    @SerializedName("car_state")
    private final CarState carState;

    @Override
    public Long getCommandId() {
        return commandId;
    }

    @Override
    public String getCompletedAt() {
        return completedAt;
    }

    @Override
    public String getDisplayCompletedAt() {
        return displayCompletedAt;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public CarState getCarState() {
        return carState;
    }

    @Override
    public String toString() {
        return "CarLock{"
                + "commandId=" + commandId + ", "
                + "completedAt=" + completedAt + ", "
                + "displayCompletedAt=" + displayCompletedAt + ", "
                + "status=" + status + ", "
                + "carState=" + carState
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CarLock) {
            CarLock that = (CarLock) o;
            // Fields are checked in declaration order, and the check stops at the first mismatch;
            // carState is compared by CarState's equals, which in turn compares its coordinates.
            return ((this.commandId == null) ? (that.getCommandId() == null) : this.commandId.equals(that.getCommandId()))
                 && ((this.completedAt == null) ? (that.getCompletedAt() == null) : this.completedAt.equals(that.getCompletedAt()))
                 && ((this.displayCompletedAt == null) ? (that.getDisplayCompletedAt() == null) : this.displayCompletedAt.equals(that.getDisplayCompletedAt()))
                 && ((this.status == null) ? (that.getStatus() == null) : this.status.equals(that.getStatus()))
                 && ((this.carState == null) ? (that.getCarState() == null) : this.carState.equals(that.getCarState()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0 but still goes through the later multiplications, so the
        // position of a value affects the result; overflow wraps without error.
        int h = 1000003;
        h ^= (commandId == null) ? 0 : commandId.hashCode();
        h *= 1000003;
        h ^= (completedAt == null) ? 0 : completedAt.hashCode();
        h *= 1000003;
        h ^= (displayCompletedAt == null) ? 0 : displayCompletedAt.hashCode();
        h *= 1000003;
        h ^= (status == null) ? 0 : status.hashCode();
        h *= 1000003;
        h ^= (carState == null) ? 0 : carState.hashCode();
        return h;
    }

    /**
     * Android looks up this public static field by name to rebuild CarLock objects from a Parcel;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<AutoParcelGson_CarLock> CREATOR = new Parcelable.Creator<AutoParcelGson_CarLock>() {
        @Override
        public AutoParcelGson_CarLock createFromParcel(Parcel in) {
            return new AutoParcelGson_CarLock(in);
        }

        @Override
        public AutoParcelGson_CarLock[] newArray(int size) {
            return new AutoParcelGson_CarLock[size];
        }
    };
    /**
     * The casts must line up with the write order in writeToParcel, because reordering either side
     * puts a value in the wrong field or throws ClassCastException.
     */
    private AutoParcelGson_CarLock(Parcel in) {
        this(
            (Long) in.readValue(CL),
            (String) in.readValue(CL),
            (String) in.readValue(CL),
            (String) in.readValue(CL),
            (CarState) in.readValue(CL));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null fields come back as null after the
        // round trip.
        dest.writeValue(commandId);
        dest.writeValue(completedAt);
        dest.writeValue(displayCompletedAt);
        dest.writeValue(status);
        dest.writeValue(carState);
    }
}
