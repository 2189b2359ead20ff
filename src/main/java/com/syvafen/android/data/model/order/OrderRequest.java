package com.syvafen.android.data.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Date;

/**
 * A car search as the driver sets it: where (an address, or coordinates, or the map's visible
 * region), when (start and end dates) and the choices made on the way. OrderRepository sends it as
 * the picks query; its dates also go with a car page (CarRepository).
 */
public class OrderRequest implements Parcelable {

    public Date startDate;
    public Date endDate;
    public String address;
    /** Where the address comes from (typed, suggested, geolocation), sent as address_source. */
    public String addressSource;
    public Double latitude;
    public Double longitude;
    public String countryScope;
    public String cityDisplayName;
    /** The map region the search covers once the driver moved the map. */
    public LatLngBounds requestedViewport;
    /** The car the driver picked on the map, sent so that it stays in the results. */
    public Long selectedCarId;
    public boolean isGeolocated;
    public boolean interactedWithViewModeSwitch;
    /** Whether the car sharing toggle of the results is on. */
    public boolean carSharing;

    public OrderRequest() {
    }

    /** The searched point; null while the request has no coordinates (an address alone). */
    public LatLng getPosition() {
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    protected OrderRequest(Parcel in) {
        startDate = readDate(in);
        endDate = readDate(in);
        address = in.readString();
        addressSource = in.readString();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        countryScope = in.readString();
        cityDisplayName = in.readString();
        requestedViewport = in.readParcelable(LatLngBounds.class.getClassLoader());
        selectedCarId = (Long) in.readValue(Long.class.getClassLoader());
        isGeolocated = in.readInt() != 0;
        interactedWithViewModeSwitch = in.readInt() != 0;
        carSharing = in.readInt() != 0;
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    private static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeDate(dest, startDate);
        writeDate(dest, endDate);
        dest.writeString(address);
        dest.writeString(addressSource);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(countryScope);
        dest.writeString(cityDisplayName);
        dest.writeParcelable(requestedViewport, flags);
        dest.writeValue(selectedCarId);
        dest.writeInt(isGeolocated ? 1 : 0);
        dest.writeInt(interactedWithViewModeSwitch ? 1 : 0);
        dest.writeInt(carSharing ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderRequest> CREATOR = new Creator<OrderRequest>() {
        @Override
        public OrderRequest createFromParcel(Parcel in) {
            return new OrderRequest(in);
        }

        @Override
        public OrderRequest[] newArray(int size) {
            return new OrderRequest[size];
        }
    };
}
