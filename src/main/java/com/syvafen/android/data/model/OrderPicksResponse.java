/*
 * Response to an order picks request, filled by Gson from the JSON keys: the cars, filters,
 * pagination, metadata, help popin texts and display flags. The response and its nested help types
 * are Parcelable so they can travel in bundles. writeToParcel and the Parcel constructor must
 * handle fields in exactly the same order, which differs from the declaration order, so a new
 * field has to go into the same position in both.
 */
package com.syvafen.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.generic.GenericPagination;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.data.model.order.OrderFilter;
import com.syvafen.android.data.model.order.OrderMeta;
import com.syvafen.android.data.model.search.CarSharingToggle;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderPicksResponse implements Parcelable {

  @SerializedName("cars")
  public List<OrderCar> cars;

  @SerializedName("filters")
  public ArrayList<OrderFilter> filters;

  @SerializedName("car_sharing_toggle")
  public CarSharingToggle carSharingToggle;

  @SerializedName("meta")
  public OrderMeta meta;

  @SerializedName("selected_car_id")
  public Long selectedCarId;

  /**
   * Primitive int, so it stays 0 when the JSON lacks the key.
   */
  @SerializedName("cars_count_to_initialize_map_zoom")
  public int carsCountToInitializeMapZoom;

  @SerializedName("pagination")
  public GenericPagination pagination;

  @SerializedName("help_popin")
  public OrderPicksHelpPopin helpPopin;

  @SerializedName("force_view_mode")
  public String forceViewMode;

  /**
   * Primitive boolean, so it stays false when the JSON lacks the key.
   */
  @SerializedName("dynamic_hourly_date_picker_action_enabled")
  public boolean dynamicHourlyDatePickerActionEnabled;

  @SerializedName("localized_header")
  public String localizedHeader;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here is the read order the Parcel constructor relies on; a mismatch would
    // make later fields read wrong bytes.
    dest.writeParcelable(this.pagination, flags);
    dest.writeParcelable(this.meta, flags);
    dest.writeString(this.localizedHeader);
    // A nullable Long is written as a presence byte followed by the value only when present: null
    // writes 0, and 42 writes 1 then 42.
    if (selectedCarId == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeLong(this.selectedCarId);
    }
    dest.writeParcelable(this.carSharingToggle, flags);
    dest.writeString(this.forceViewMode);
    dest.writeInt(this.carsCountToInitializeMapZoom);
    // Each list is written with its size and elements through their own writeToParcel; a null list
    // is written as -1 and read back as null.
    dest.writeTypedList(this.filters);
    dest.writeTypedList(this.cars);
    dest.writeParcelable(this.helpPopin, flags);
    // Boolean stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
    dest.writeByte(this.dynamicHourlyDatePickerActionEnabled ? (byte) 1 : (byte) 0);
  }

  protected OrderPicksResponse(Parcel in) {
    this.pagination = in.readParcelable(GenericPagination.class.getClassLoader());
    this.meta = in.readParcelable(OrderMeta.class.getClassLoader());
    this.localizedHeader = in.readString();
    // Reads the presence byte first, so readLong runs only when a value was written.
    if (in.readByte() == 0) {
      selectedCarId = null;
    } else {
      selectedCarId = in.readLong();
    }
    this.carSharingToggle = in.readParcelable(CarSharingToggle.class.getClassLoader());
    this.forceViewMode = in.readString();
    this.carsCountToInitializeMapZoom = in.readInt();
    // Lists come back as ArrayList built by the element creators, filters before cars as written.
    this.filters = in.createTypedArrayList(OrderFilter.CREATOR);
    this.cars = in.createTypedArrayList(OrderCar.CREATOR);
    this.helpPopin = in.readParcelable(OrderPicksHelpPopin.class.getClassLoader());
    this.dynamicHourlyDatePickerActionEnabled = in.readByte() != 0;
  }

  public static final Parcelable.Creator<OrderPicksResponse> CREATOR = new Parcelable.Creator<OrderPicksResponse>() {
    @Override
    public OrderPicksResponse createFromParcel(Parcel source) {
      return new OrderPicksResponse(source);
    }

    @Override
    public OrderPicksResponse[] newArray(int size) {
      return new OrderPicksResponse[size];
    }
  };

  /**
   * Help popin with a title and two optional sections; a null section is written as null by
   * writeParcelable and read back as null.
   */
  public static class OrderPicksHelpPopin implements Parcelable {

    @SerializedName("title")
    public String title;

    @SerializedName("pick_more_cars")
    public PickMoreCars pickMoreCars;

    @SerializedName("proba_warning")
    public ProbaWarning probaWarning;

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.title);
      dest.writeParcelable(this.pickMoreCars, flags);
      dest.writeParcelable(this.probaWarning, flags);
    }

    protected OrderPicksHelpPopin(Parcel in) {
      this.title = in.readString();
      this.pickMoreCars = in.readParcelable(PickMoreCars.class.getClassLoader());
      this.probaWarning = in.readParcelable(ProbaWarning.class.getClassLoader());
    }

    public static final Creator<OrderPicksHelpPopin> CREATOR = new Creator<OrderPicksHelpPopin>() {
      @Override
      public OrderPicksHelpPopin createFromParcel(Parcel source) {
        return new OrderPicksHelpPopin(source);
      }

      @Override
      public OrderPicksHelpPopin[] newArray(int size) {
        return new OrderPicksHelpPopin[size];
      }
    };
  }

  /**
   * HTML texts and an action title for the pick-more-cars section, written and read in declaration
   * order.
   */
  public static class PickMoreCars implements Parcelable {

    @SerializedName("text_html")
    public String textHtml;

    @SerializedName("low_proba_text_html")
    public String lowProbaTextHtml;

    @SerializedName("positive_action_title")
    public String positiveActionTitle;

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.textHtml);
      dest.writeString(this.lowProbaTextHtml);
      dest.writeString(this.positiveActionTitle);
    }

    protected PickMoreCars(Parcel in) {
      this.textHtml = in.readString();
      this.lowProbaTextHtml = in.readString();
      this.positiveActionTitle = in.readString();
    }

    public static final Creator<PickMoreCars> CREATOR = new Creator<PickMoreCars>() {
      @Override
      public PickMoreCars createFromParcel(Parcel source) {
        return new PickMoreCars(source);
      }

      @Override
      public PickMoreCars[] newArray(int size) {
        return new PickMoreCars[size];
      }
    };
  }

  /**
   * Map of HTML texts under the keys given in the JSON object, plus an action title.
   */
  public static class ProbaWarning implements Parcelable {

    @SerializedName("proba_levels_text_html")
    public Map<String, String> textHtml;

    @SerializedName("positive_action_title")
    public String positiveActionTitle;

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The title goes before the map, against declaration order; the constructor reads them in
      // this same order.
      dest.writeString(this.positiveActionTitle);
      dest.writeMap(this.textHtml);
    }

    @SuppressWarnings("unchecked")
    protected ProbaWarning(Parcel in) {
      this.positiveActionTitle = in.readString();
      // readHashMap returns a raw HashMap, hence the unchecked assignment; the entries come back
      // as the strings writeMap stored.
      this.textHtml = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<ProbaWarning> CREATOR = new Creator<ProbaWarning>() {
      @Override
      public ProbaWarning createFromParcel(Parcel source) {
        return new ProbaWarning(source);
      }

      @Override
      public ProbaWarning[] newArray(int size) {
        return new ProbaWarning[size];
      }
    };
  }

}
