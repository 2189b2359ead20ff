package com.syvafen.android.data.model.agreement;

import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.RestError;

import java.util.List;

/**
 * The server's answer to settling an adjustment: done, or refused with its errors.
 */
public class AdjustmentResponse {

    @SerializedName("adjusted")
    public boolean isAdjusted;

    @SerializedName("errors")
    public List<RestError> errors;
}
