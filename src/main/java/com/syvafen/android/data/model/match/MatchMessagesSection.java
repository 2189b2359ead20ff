/*
 * Carries a match's messages from the Gson-parsed response into a Parcel and back. It keeps the
 * read-only flag and two lists of GenericItem in one fixed order.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.generic.GenericItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a match: the last few shown on the match page, the whole conversation shown by
 * the messenger, and whether the conversation is closed to new messages.
 */
public class MatchMessagesSection implements Parcelable {

    @SerializedName("is_read_only")
    public boolean isReadOnly;

    @SerializedName("latest_messages")
    public List<GenericItem> latestMessages;

    @SerializedName("messages")
    public List<GenericItem> messages;

    public MatchMessagesSection() {
    }

    protected MatchMessagesSection(Parcel in) {
        // The flag travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        isReadOnly = in.readByte() != 0;
        // A list written as null comes back null, and an empty list comes back as an empty
        // ArrayList. Both lists must be read in the order writeToParcel writes them.
        latestMessages = in.createTypedArrayList(GenericItem.CREATOR);
        messages = in.createTypedArrayList(GenericItem.CREATOR);
    }

    /**
     * This returns the stored list itself rather than a copy, so changes made through it change
     * this section.
     */
    public List<GenericItem> getMessages() {
        return messages;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeTypedList(latestMessages);
        dest.writeTypedList(messages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchMessagesSection> CREATOR = new Creator<MatchMessagesSection>() {
        @Override
        public MatchMessagesSection createFromParcel(Parcel source) {
            return new MatchMessagesSection(source);
        }

        @Override
        public MatchMessagesSection[] newArray(int size) {
            return new MatchMessagesSection[size];
        }
    };
}
