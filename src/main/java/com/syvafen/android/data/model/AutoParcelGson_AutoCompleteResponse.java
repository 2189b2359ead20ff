/*
 * Immutable value holding an autocomplete response: an optional map of icons and a required list
 * of results. Gson reads it under the names icons and results, and it travels between components
 * as a Parcelable. Objects come either from the Builder, which checks that results was given, or
 * from a Parcel, which reads the two values back in the order writeToParcel wrote them.
 */
package com.syvafen.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

final class AutoParcelGson_AutoCompleteResponse extends AutoCompleteResponse {
  public static final Parcelable.Creator<AutoParcelGson_AutoCompleteResponse> CREATOR =
      new Parcelable.Creator<AutoParcelGson_AutoCompleteResponse>() {

    @Override
    public AutoParcelGson_AutoCompleteResponse createFromParcel(Parcel in) {
      return new AutoParcelGson_AutoCompleteResponse(in);
    }

    @Override
    public AutoParcelGson_AutoCompleteResponse[] newArray(int size) {
      return new AutoParcelGson_AutoCompleteResponse[size];
    }
  };

  /**
   * Class loader handed to readValue so the list's AutoCompleteResult elements can be rebuilt from
   * the parcel.
   */
  private static final ClassLoader CL = AutoParcelGson_AutoCompleteResponse.class.getClassLoader();

  @SerializedName("icons")
  private final Map<String, String> icons;
  @SerializedName("results")
  private final List<AutoCompleteResult> results;

  private AutoParcelGson_AutoCompleteResponse(
      Map<String, String> icons,
      List<AutoCompleteResult> results) {
    this.icons = icons;
    if (results == null) {
      throw new NullPointerException("Null results");
    }
    this.results = results;
  }

  @Override
  public Map<String, String> getIcons() {
    return icons;
  }

  @Override
  public List<AutoCompleteResult> getResults() {
    return results;
  }

  @Override
  public String toString() {
    return "AutoCompleteResponse{"
        + "icons=" + icons + ", "
        + "results=" + results
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any AutoCompleteResponse through its getters, not only against this class.
    // icons may be null on both sides, while this.results is non-null by construction.
    if (o instanceof AutoCompleteResponse) {
      AutoCompleteResponse that = (AutoCompleteResponse) o;
      return ((this.icons == null) ? (that.getIcons() == null) : this.icons.equals(that.getIcons()))
          && (this.results.equals(that.getResults()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each field multiplies by 1000003 and then XORs in the field's hash. A
    // null icons map counts as 0, so equal objects hash alike.
    int h = 1;
    h *= 1000003;
    h ^= (icons == null) ? 0 : icons.hashCode();
    h *= 1000003;
    h ^= results.hashCode();
    return h;
  }

  /**
   * Reads icons and then results, matching writeToParcel. A parcel holding null results reaches
   * the constructor and throws NullPointerException.
   */
  private AutoParcelGson_AutoCompleteResponse(Parcel in) {
    this(
        (Map<String, String>) in.readValue(CL),
        (List<AutoCompleteResult>) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(icons);
    dest.writeValue(results);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  static final class Builder extends AutoCompleteResponse.Builder {
    private Map<String, String> icons;
    private List<AutoCompleteResult> results;

    /**
     * Bit 0 records that results was set, even to null. icons is optional and stays null unless
     * set.
     */
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    @Override
    public AutoCompleteResponse.Builder icons(Map<String, String> icons) {
      this.icons = icons;
      return this;
    }

    @Override
    public AutoCompleteResponse.Builder results(List<AutoCompleteResult> results) {
      this.results = results;
      set$.set(0);
      return this;
    }

    @Override
    public AutoCompleteResponse build() {
      // A cardinality below 1 means results() was never called, which gives the message "Missing
      // required properties: results". Calling results(null) passes this check but then fails in
      // the constructor with "Null results".
      if (set$.cardinality() < 1) {
        String[] propertyNames = { "results" };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 1; ++i) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_AutoCompleteResponse(
          this.icons,
          this.results);
    }
  }
}
