/*
 * Immutable pagination record with three optional Integer counters that Gson reads from
 * total_count, current_page and next_page. The constructor accepts nulls, so comparison, hashing
 * and parceling all treat null as a legitimate value. Instances cross process boundaries through
 * CREATOR and writeToParcel, which must agree on the order of the three fields.
 */
package com.syvafen.android.data.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_GenericPagination extends GenericPagination {
    public static final Parcelable.Creator<AutoParcelGson_GenericPagination> CREATOR = new Parcelable.Creator<AutoParcelGson_GenericPagination>() {
        @Override
        public AutoParcelGson_GenericPagination createFromParcel(Parcel source) {
            return new AutoParcelGson_GenericPagination(source);
        }

        @Override
        public AutoParcelGson_GenericPagination[] newArray(int size) {
            return new AutoParcelGson_GenericPagination[size];
        }
    };

    @SerializedName("total_count")
    private final Integer totalCount;
    @SerializedName("current_page")
    private final Integer currentPage;
    @SerializedName("next_page")
    private final Integer nextPage;

    /**
     * No null checks here: a missing value, or a null read from a parcel, leaves the field null,
     * and the getters return it unchanged.
     */
    AutoParcelGson_GenericPagination(Integer totalCount, Integer currentPage, Integer nextPage) {
        this.totalCount = totalCount;
        this.currentPage = currentPage;
        this.nextPage = nextPage;
    }

    @Override
    public Integer getTotalCount() {
        return totalCount;
    }

    @Override
    public Integer getCurrentPage() {
        return currentPage;
    }

    @Override
    public Integer getNextPage() {
        return nextPage;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GenericPagination) {
            GenericPagination that = (GenericPagination) o;
            // Each field is compared null-safely, so null equals only null. Otherwise
            // Integer.equals compares the numbers, so a current page of 2 matches another boxed 2
            // even when the two are different objects.
            return (this.totalCount == null ? that.getTotalCount() == null : this.totalCount.equals(that.getTotalCount()))
                    && (this.currentPage == null ? that.getCurrentPage() == null : this.currentPage.equals(that.getCurrentPage()))
                    && (this.nextPage == null ? that.getNextPage() == null : this.nextPage.equals(that.getNextPage()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        // A null field adds 0 but still goes through the multiply that follows, so the result
        // depends on field position; moving a value from one field to another generally changes
        // the hash.
        h ^= (totalCount == null) ? 0 : this.totalCount.hashCode();
        h *= 1000003;
        h ^= (currentPage == null) ? 0 : this.currentPage.hashCode();
        h *= 1000003;
        h ^= (nextPage == null) ? 0 : this.nextPage.hashCode();
        return h;
    }

    /**
     * Reads the values in the order writeToParcel wrote them: total, current, then next. Any of
     * them may come back null, because writeValue records nulls.
     */
    private AutoParcelGson_GenericPagination(Parcel in) {
        this((Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL));
    }

    private static final ClassLoader CL = AutoParcelGson_GenericPagination.class.getClassLoader();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; adding or moving a field needs the same change in the
        // Parcel constructor, or values land in the wrong fields.
        dest.writeValue(totalCount);
        dest.writeValue(currentPage);
        dest.writeValue(nextPage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
