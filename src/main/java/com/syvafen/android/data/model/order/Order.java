/*
 * Holds the summary of a booking before it is sent, filled by Gson from the JSON keys and carried
 * between components as a Parcelable. Its fields are public and mutable. The parcel constructor
 * reads them back in exactly the order writeToParcel writes them.
 */
package com.syvafen.android.data.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.generic.GenericItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A booking request as summed up before it is sent: the cars picked, the dates and distance as
 * displayed, and the message shown under them (insurance terms).
 */
public class Order implements Parcelable {

    @SerializedName("picks")
    public List<OrderCar> picks;

    @SerializedName("display_start_date")
    public String startDate;

    @SerializedName("display_start_time")
    public String startTime;

    @SerializedName("display_end_date")
    public String endDate;

    @SerializedName("display_end_time")
    public String endTime;

    @SerializedName("display_distance")
    public String distance;

    @SerializedName("description_message")
    public GenericItem descriptionMessage;

    public Order() {
    }

    protected Order(Parcel in) {
        // This class's loader resolves the classes of the list items and of the description
        // message.
        ClassLoader loader = Order.class.getClassLoader();
        // readList appends into the list it is given, so a fresh one is made first. A picks list
        // written as null comes back empty, not null.
        picks = new ArrayList<>();
        in.readList(picks, loader);
        startDate = in.readString();
        startTime = in.readString();
        endDate = in.readString();
        endTime = in.readString();
        distance = in.readString();
        descriptionMessage = in.readParcelable(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(picks);
        dest.writeString(startDate);
        dest.writeString(startTime);
        dest.writeString(endDate);
        dest.writeString(endTime);
        dest.writeString(distance);
        dest.writeParcelable(descriptionMessage, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
