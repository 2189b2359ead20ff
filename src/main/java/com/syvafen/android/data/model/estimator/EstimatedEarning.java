package com.syvafen.android.data.model.estimator;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of the estimator's period spinner: the number of months it covers, its label (what
 * the spinner shows) and the earnings estimated over it, as displayed.
 */
public class EstimatedEarning {

    @SerializedName("months")
    public final int months;

    @SerializedName("label")
    public final String label;

    @SerializedName("display_estimated_earnings")
    public final String displayEstimatedEarnings;

    private EstimatedEarning(int months, String label, String displayEstimatedEarnings) {
        this.months = months;
        this.label = label;
        this.displayEstimatedEarnings = displayEstimatedEarnings;
    }

    public static EstimatedEarning create(int months, String label, String displayEstimatedEarnings) {
        return new EstimatedEarning(months, label, displayEstimatedEarnings);
    }

    @Override
    public String toString() {
        return label;
    }
}
