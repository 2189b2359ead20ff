/*
 * Renders a map card for a MapItem: a static Google map with its pins, or an error panel when the
 * item carries an error. The public Map that takes MapActions turns those actions into callbacks,
 * fixes a 16:9 ratio and passes them to the public Map that takes an item. That overload unpacks
 * the item into the private Map, which sets up the map, its camera and its markers. MapError,
 * LoadingWithButton and ErrorLoading build the error panel, where a "not_up_to_date" code gets a
 * retry button or a progress spinner depending on the retry flag.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.MapActions
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.model.RestError
import com.raltatia.cobalt.presentation.composable.internal.BorderlessButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.getMarginBounds
import com.raltatia.cobalt.utils.onItineraryClick
import com.raltatia.cobalt.utils.toIconAnchorY
import com.raltatia.cobalt.utils.toMarkerIcon
import com.raltatia.timber.Timber
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberMarkerState

/**
 * Shows GoogleMap only while error is null; otherwise the whole box holds MapError, so markers and
 * camera are ignored on error.
 */
@Composable
private fun Map(
    modifier: Modifier = Modifier,
    markers: List<MapItem.Marker>? = null,
    carTitle: String? = null,
    error: RestError? = null,
    tooManyRetryAttempts: Boolean = true,
    onNotUpToDateError: (() -> Unit)? = null,
    onMapClick: ActionType = ActionType.Default,
    onRefreshClick: (() -> Unit)? = null,
) {
    // Held in plain remember state so that the marker loop can turn it on; once true it stays true
    // for as long as this composable keeps its state.
    var isMyLocationEnabled by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style)
    val mapProperties = MapProperties(
        isMyLocationEnabled = isMyLocationEnabled,
        mapStyleOptions = mapStyleOptions,
    )
    // Every gesture and control is off, so the map cannot be moved by the user; a tap still
    // reaches onMapClick.
    val mapUiSettings = MapUiSettings(
        compassEnabled = false,
        indoorLevelPickerEnabled = false,
        mapToolbarEnabled = false,
        myLocationButtonEnabled = false,
        rotationGesturesEnabled = false,
        scrollGesturesEnabled = false,
        scrollGesturesEnabledDuringRotateOrZoom = false,
        tiltGesturesEnabled = false,
        zoomControlsEnabled = false,
        zoomGesturesEnabled = false,
    )
    // Center the camera on the first located pin, shifted by its style's margin.
    val cameraPositionState = rememberSaveable(saver = CameraPositionState.Saver) {
        // Runs only on first composition; after that the Saver restores the position, so later
        // changes to markers do not move the camera. With no pin that has both coordinates, the
        // library's default position is kept.
        CameraPositionState().apply {
            // A located pin without a style is centred on its own point.
            markers?.firstOrNull { it.type == MapItem.Marker.Type.PIN && it.latitude != null && it.longitude != null }?.let { marker ->
                val latLng = LatLng(marker.latitude!!.toDouble(), marker.longitude!!.toDouble())
                // Zoom 15 is fixed, and only the center depends on the pin and its style.
                position = CameraPosition.fromLatLngZoom(
                    marker.style?.let { latLng.getMarginBounds(it).center } ?: latLng,
                    15f,
                )
            }
        }
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        if (error == null) {
            GoogleMap(
                properties = mapProperties,
                cameraPositionState = cameraPositionState,
                uiSettings = mapUiSettings,
                onMapClick = {
                    if (onMapClick is ActionType.ClickableAction) {
                        // Runs for any ClickableAction, including Override; Default skips it.
                        onMapClick.callback()
                    }
                    // By default OnItineraryClickListener on the tappable part of the map.
                    if (onMapClick !is ActionType.ClickableAction.Override) {
                        // Takes the first marker of any type, not only pins, so a ClickableAction
                        // that is not an Override runs both its callback and the itinerary.
                        markers?.firstOrNull()?.also { it.onItineraryClick(context, carTitle) }
                    }
                },
            ) {
                // Each marker's type decides how it is drawn; only PIN draws a Marker.
                markers?.forEach { marker ->
                    Timber.d("add marker $marker")
                    when (marker.type) {
                        MapItem.Marker.Type.PIN -> PinMarker(marker) { it.onItineraryClick(context, carTitle) }
                        // Writing this state during composition triggers a recomposition, which
                        // rebuilds mapProperties with the user's location layer turned on.
                        MapItem.Marker.Type.USER_LOCATION -> isMyLocationEnabled = true
                        else -> Timber.w("Unsupported marker.")
                    }
                }
            }
        } else {
            Timber.w("onError ${error.code}")
            MapError(
                error = error,
                onRefreshClick = onRefreshClick,
                onNotUpToDateError = onNotUpToDateError,
                tooManyRetryAttempts = tooManyRetryAttempts,
            )
        }
    }
}

@Composable
private fun PinMarker(marker: MapItem.Marker, onClick: (MapItem.Marker) -> Unit) {
    // A pin is skipped, with no marker drawn, when either coordinate or its style is missing; both
    // checks come before any icon work.
    val markerState = marker.toMarkerState() ?: return
    val iconStyle = marker.style ?: return
    val icon = iconStyle.toMarkerIcon(LocalContext.current)
    // The icon is centered horizontally, and its vertical anchor comes from the style, so the tip
    // can sit on the point.
    val anchor = Offset(0.5f, iconStyle.toIconAnchorY())
    // Returning true tells the map that the tap was handled, so the default marker behaviour does
    // not run after the itinerary callback.
    Marker(
        state = markerState,
        icon = icon,
        anchor = anchor,
        onClick = {
            onClick(marker)
            true
        },
    )
}

/**
 * Entry point that applies a 16:9 aspect ratio to the modifier before handing off to the
 * item-based overload.
 */
@Composable
fun Map(
    modifier: Modifier = Modifier,
    item: MapItem,
    actions: MapActions? = null,
) {
    // With no actions, the click falls back to Default, which still opens the itinerary for the
    // first marker.
    val onMapClick = actions?.onMapClick(item) ?: ActionType.Default
    // These lambdas are never null, even when actions is null, so MapError always gets a retry
    // callback and shows its button; with no actions, a tap does nothing.
    val onRefreshClick: () -> Unit = { actions?.onRefreshClick() }
    val onNotUpToDateError: () -> Unit = { actions?.onNotUpToDateError() }
    // A null actions gives null != false, which is true, so a missing MapActions counts as too
    // many attempts, as does isTooManyAttempts() returning true.
    val tooManyRetryAttempts = actions?.isTooManyAttempts() != false

    Map(
        modifier = modifier.aspectRatio(16f / 9f),
        item = item,
        onMapClick = onMapClick,
        onRefreshClick = onRefreshClick,
        tooManyRetryAttempts = tooManyRetryAttempts,
        onNotUpToDateError = onNotUpToDateError,
    )
}

@Composable
private fun MapError(
    error: RestError,
    onRefreshClick: (() -> Unit)?,
    onNotUpToDateError: (() -> Unit)?,
    tooManyRetryAttempts: Boolean = true,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CobaltTheme.colors.backgroundNeutralAlt)
            .padding(Dimens.Spacing.SIZE_100),
        contentAlignment = Alignment.Center,
    ) {
        // Only the "not_up_to_date" code gets special handling; every other code shows the error's
        // own localized text with a retry button.
        when (error.code) {
            "not_up_to_date" ->
                if (tooManyRetryAttempts) {
                    // Once too many retry attempts have been made, automatic retry stops and only
                    // a manual retry button is shown with a warning icon.
                    LoadingWithButton(
                        text = stringResource(R.string.map_location_error),
                        iconResId = R.drawable.ic_cobalt_warning_circle_filled,
                        onRetryClick = onRefreshClick,
                    )
                } else {
                    // The callback fires once per error, not on every recomposition of this branch.
                    LaunchedEffect(error) {
                        onNotUpToDateError?.invoke()
                    }
                    // No icon is passed here, so ErrorLoading draws a progress spinner instead of
                    // the warning icon.
                    ErrorLoading(stringResource(R.string.map_location_in_progress))
                }

            else -> {
                LoadingWithButton(
                    text = error.localizedDescription,
                    iconResId = R.drawable.ic_cobalt_warning_circle_filled,
                    onRetryClick = onRefreshClick,
                )
            }
        }
    }
}

/**
 * Stacks the message row above a retry button; the button appears only when onRetryClick is
 * non-null.
 */
@Composable
private fun LoadingWithButton(text: String, @DrawableRes iconResId: Int? = null, onRetryClick: (() -> Unit)? = null) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200), horizontalAlignment = Alignment.CenterHorizontally) {
        ErrorLoading(text, iconResId)
        onRetryClick?.let {
            BorderlessButton(text = stringResource(R.string.shared_retry), onClick = it)
        }
    }
}

@Composable
private fun ErrorLoading(text: String, @DrawableRes iconResId: Int? = null) {
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200), verticalAlignment = Alignment.CenterVertically) {
        // A given icon replaces the spinner, so the same row serves both as an error notice and as
        // a loading notice.
        if (iconResId != null) {
            Icon(
                painter = painterResource(iconResId),
                contentDescription = null,
                modifier = Modifier.requiredHeight(Dimens.Grid.SIZE_150),
                tint = CobaltTheme.colors.iconBase,
            )
        } else {
            CircularProgressIndicator(modifier = Modifier.requiredSize(Dimens.Grid.SIZE_150), color = CobaltTheme.colors.fillSecondary, strokeWidth = Dimens.STROKE_200)
        }
        Text(
            text = text,
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.bodyMedium,
        )
    }
}

/**
 * Unpacks the item's markers, car title and error for the private Map; unlike the actions-based
 * overload, it leaves the modifier's aspect ratio unchanged.
 */
@Composable
fun Map(modifier: Modifier = Modifier, item: MapItem, onMapClick: ActionType = ActionType.Default, onRefreshClick: (() -> Unit)? = null, tooManyRetryAttempts: Boolean = true, onNotUpToDateError: (() -> Unit)? = null) {
    Map(
        modifier = modifier,
        markers = item.markers,
        carTitle = item.carTitle,
        error = item.error,
        tooManyRetryAttempts = tooManyRetryAttempts,
        onNotUpToDateError = onNotUpToDateError,
        onMapClick = onMapClick,
        onRefreshClick = onRefreshClick,
    )
}

/**
 * Returns null when either coordinate is missing, so rememberMarkerState is only called for fully
 * located markers; both values are converted to Double for the LatLng.
 */
@Composable
private fun MapItem.Marker.toMarkerState(): MarkerState? {
    val latValue = latitude ?: return null
    val lngValue = longitude ?: return null
    return rememberMarkerState(
        position = LatLng(latValue.toDouble(), lngValue.toDouble()),
    )
}
