/*
 * Maps each icon style name in JSON, through @SerializedName, to a foreground color resource, a
 * background color resource and an IconShape, so one wire string fixes how an icon is tinted and
 * framed.
 */
package com.raltatia.cobalt.model

import androidx.annotation.ColorRes
import com.raltatia.cobalt.R
import com.google.gson.annotations.SerializedName

enum class IconStyle(
    @ColorRes val foregroundColorResId: Int,
    @ColorRes val backgroundColorResId: Int,
    val shape: IconShape
) {
    /**
     * None, User and Car all have a transparent foreground and background and differ only in
     * shape: None, Circle and Rounded.
     */
    @SerializedName("none") None(
        android.R.color.transparent,
        android.R.color.transparent,
        IconShape.None
    ),
    @SerializedName("user") User(
        android.R.color.transparent,
        android.R.color.transparent,
        IconShape.Circle
    ),
    @SerializedName("car") Car(
        android.R.color.transparent,
        android.R.color.transparent,
        IconShape.Rounded
    ),
    /**
     * Base is the only entry without an _alt suffix that has a filled background. Each of the
     * seven _alt entries pairs a colored background with the Rounded shape, while Accent, Connect,
     * Disabled, Error, Info and Success keep a transparent background and IconShape.None.
     */
    @SerializedName("base") Base(
        R.color.icon_base,
        R.color.background_primary,
        IconShape.Rounded
    ),
    @SerializedName("base_alt") BaseAlt(
        R.color.icon_base,
        R.color.background_neutralAlt,
        IconShape.Rounded
    ),
    @SerializedName("accent") Accent(
        R.color.icon_accent,
        android.R.color.transparent,
        IconShape.None
    ),
    @SerializedName("accent_alt") AccentAlt(
        R.color.icon_accentAlt,
        R.color.background_accentAlt,
        IconShape.Rounded
    ),
    @SerializedName("connect") Connect(
        R.color.icon_connect,
        android.R.color.transparent,
        IconShape.None
    ),
    @SerializedName("connect_alt") ConnectAlt(
        R.color.icon_connectAlt,
        R.color.background_connectAlt,
        IconShape.Rounded
    ),
    @SerializedName("disabled") Disabled(
        R.color.icon_disabled,
        android.R.color.transparent,
        IconShape.None
    ),
    @SerializedName("disabled_alt") DisabledAlt(
        R.color.icon_disabledAlt,
        R.color.background_disabled,
        IconShape.Rounded
    ),
    @SerializedName("error") Error(
        R.color.icon_error,
        android.R.color.transparent,
        IconShape.None
    ),
    @SerializedName("error_alt") ErrorAlt(
        R.color.icon_errorAlt,
        R.color.background_errorAlt,
        IconShape.Rounded
    ),
    @SerializedName("info") Info(
        R.color.icon_infoAlt,
        android.R.color.transparent,
        IconShape.None
    ),
    @SerializedName("info_alt") InfoAlt(
        R.color.icon_info,
        R.color.background_info,
        IconShape.Rounded
    ),
    @SerializedName("success") Success(
        R.color.icon_success,
        android.R.color.transparent,
        IconShape.None
    ),
    @SerializedName("success_alt") SuccessAlt(
        R.color.icon_successAlt,
        R.color.background_successAlt,
        IconShape.Rounded
    );
}
