/*
 * Renders the owner's car-key screen entirely from one OwnerCarKeysViewState and hands every user
 * action to caller callbacks instead of changing that state here. The scaffold's top bar keeps a
 * local search-mode flag that swaps the title for a search field. The content area picks a loader,
 * an error view or the key list. The sticky footer shows progress, a completion message that hides
 * itself, or a retry button. The expired-key alert is drawn next to the scaffold whenever the
 * state asks for it, and the search flag and the footer's visibility are the only state held here.
 */
package com.syvafen.android.presentation.owner.carkeys

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.AppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.CarKeyItem
import com.syvafen.android.presentation.common.composable.ErrorView
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.BasicLoading
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.cobalt.presentation.composable.internal.BorderlessButton
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.Dimens
import kotlinx.coroutines.delay

/**
 * Leaving search mode, by the close icon or by the search field going inactive, always calls
 * onFilter(null), so the list is never left filtered while the normal title is shown.
 */
@Composable
fun OwnerCarKeysScreen(
    defaultTitle: String,
    uiState: OwnerCarKeysViewState,
    onCarKeyItemClick: (CarKeyItem) -> Unit,
    onUpNavigationClick: () -> Unit,
    onFooterRetryClick: () -> Unit,
    onErrorActionClick: () -> Unit,
    onExpiredCarKeyDialogPositiveClick: () -> Unit,
    onExpiredCarKeyDialogNegativeClick: () -> Unit,
    onFilter: (String?) -> Unit
) {
    StickyFooterScaffold(
        topBar = {
            val searchModeEnabled = remember { mutableStateOf(false) }
            val title = if (searchModeEnabled.value) {
                // A null title leaves the bar free for the active search field.
                null
            } else {
                // uiState.title wins when present; defaultTitle is used only when it is null.
                uiState.title ?: defaultTitle
            }
            val configuration = ExtendedTopAppBarConfiguration()
                .navigation(
                    type = if (searchModeEnabled.value) NavigationType.CLOSE else NavigationType.UP,
                    onClick = {
                        if (searchModeEnabled.value) {
                            // The flag is reset before the filter is cleared, so the next
                            // recomposition shows the title and UP icon again.
                            searchModeEnabled.value = false
                            onFilter(null)
                        } else {
                            // Only outside search mode does the navigation icon leave the screen.
                            onUpNavigationClick()
                        }
                    }
                )
                .elevation(AppBarDefaults.TopAppBarElevation)
            val actions = if (uiState.carKeySearchMenuVisible) {
                // The search action exists only while carKeySearchMenuVisible is set; every query
                // typed goes straight to onFilter.
                listOf(
                    ActionMenuItem.SearchMenuItem(
                        title = stringResource(id = R.string.navigation_search),
                        active = searchModeEnabled.value,
                        contentDescription = stringResource(id = R.string.navigation_search),
                        placeholder = stringResource(id = R.string.dashboard_car_index_search),
                        onSearch = onFilter,
                        onActiveChange = { isActive ->
                            searchModeEnabled.value = isActive
                            if (!isActive) {
                                // Closing the field from inside the search item clears the filter
                                // the same way the CLOSE icon does.
                                onFilter(null)
                            }
                        }
                    )
                )
            } else {
                // No actions at all when search is hidden.
                null
            }
            ExtendedTopAppBar(
                configuration = configuration,
                title = title,
                actions = actions
            )
        },
        footer = {
            Footer(
                footerState = uiState.stickyFooterState,
                onFooterRetryClick = onFooterRetryClick
            )
        },
        content = {
            when {
                // Branch order sets priority: if isLoading is true and error is also set, the
                // loader is shown, not the error.
                uiState.isLoading -> Loader()
                // The error view's action goes to the caller, which decides whether to reload.
                uiState.error != null -> ErrorView(
                    uiState.error,
                    action = onErrorActionClick
                )
                else -> {
                    // A null or empty list is handled inside Content, so it needs no branch here.
                    Content(
                        carKeys = uiState.carKeyItems,
                        onCarKeyItemClick = onCarKeyItemClick
                    )
                }
            }
        }
    )

    // The alert sits outside the scaffold, so it can appear over any content branch, the loader
    // included.
    ExpiredCarKeyDialog(
        expiredCarKeyDialogVisible = uiState.expiredCarKeyDialogVisible,
        onPositiveClick = onExpiredCarKeyDialogPositiveClick,
        onNegativeClick = onExpiredCarKeyDialogNegativeClick
    )
}

/**
 * Any footer state other than Loading or Error draws nothing.
 */
@Composable
private fun Footer(
    footerState: OwnerCarKeysViewState.StickyFooterState,
    onFooterRetryClick: () -> Unit
) {
    when (footerState) {
        is OwnerCarKeysViewState.StickyFooterState.Loading ->
            LoadingFooter(remaining = footerState.remaining, total = footerState.total)
        is OwnerCarKeysViewState.StickyFooterState.Error ->
            ErrorFooter(onFooterRetryClick = onFooterRetryClick)
        else -> Unit
    }
}

@Composable
private fun LoadingFooter(remaining: Int, total: Int) {
    // Zero remaining switches to the completion footer; with remaining 3 the progress title uses
    // the plural form for 3, and with remaining 0 and total 5 it shows the completion text for 5.
    if (remaining == 0) {
        SuccessFooter(total = total)
    } else {
        // The count picks the plural form and is also passed as its format argument.
        BasicLoading(
            title = pluralStringResource(
                id = R.plurals.car_index_owner_lock_progress_title,
                count = remaining,
                remaining
            )
        )
    }
}

@Composable
private fun ErrorFooter(onFooterRetryClick: () -> Unit) {
    // Aligned to the end so the retry button sits under the message at the trailing edge.
    Column(
        horizontalAlignment = Alignment.End
    ) {
        Basic(
            title = stringResource(R.string.car_index_owner_lock_progress_error_title),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_warning_circle_filled,
                iconStyle = IconStyle.Error
            )
        )
        BorderlessButton(
            modifier = Modifier.padding(
                end = Dimens.Spacing.SIZE_200,
                bottom = Dimens.Spacing.SIZE_100
            ),
            text = stringResource(R.string.shared_retry),
            onClick = onFooterRetryClick
        )
    }
}

@Composable
@Suppress("FunctionNaming")
private fun SuccessFooter(total: Int) {
    // This state lives only while SuccessFooter stays in composition; if the footer leaves and
    // returns, it starts visible again with a new timer.
    val visible = remember { mutableStateOf(true) }
    // Keyed on Unit, so the timer starts once per entry into composition and does not restart on
    // recomposition.
    LaunchedEffect(Unit) {
        // After 5000 ms the footer hides with a fade and a vertical shrink.
        delay(5000L)
        visible.value = false
    }

    AnimatedVisibility(
        visible = visible.value,
        exit = fadeOut() + shrinkVertically()
    ) {
        Basic(
            title = pluralStringResource(
                id = R.plurals.car_index_owner_lock_progress_completed_title,
                count = total
            ),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_check_circle_filled,
                iconStyle = IconStyle.Success
            )
        )
    }
}

@Composable
private fun Content(
    carKeys: List<CarKeyItem>?,
    onCarKeyItemClick: (CarKeyItem) -> Unit
) {
    // Null and empty both show only the hanging-keys illustration, with no action passed.
    if (carKeys.isNullOrEmpty()) {
        ErrorView(
            imageResId = R.drawable.il_cobalt_character_hanging_car_keys
        )
    } else {
        ListContent(
            carKeys = carKeys,
            onCarKeyItemClick = onCarKeyItemClick
        )
    }
}

@Composable
private fun ListContent(
    carKeys: List<CarKeyItem>,
    onCarKeyItemClick: (CarKeyItem) -> Unit
) {
    // Remembered so the scroll position survives recomposition, for example when a filter changes
    // the list.
    val lazyListState = rememberLazyListState()
    LazyColumn(
        state = lazyListState
    ) {
        // Items are built by index with no key, so rows are matched by position rather than by
        // car.
        items(carKeys.size) { index ->
            val carKeyItem = carKeys[index]
            StateCarSummary(
                modifier = Modifier.testTag("OwnerCarKeysScreen.CAR_SUMMARY_${carKeyItem.carId}"),
                title = carKeyItem.title.orEmpty(),
                subtitle = carKeyItem.subtitle.orEmpty(),
                photoUrl = carKeyItem.photoUrl,
                plateNumber = carKeyItem.plateNumber.orEmpty(),
                state = when (carKeyItem.carTokenState) {
                    // A key with no token state is shown as UNKNOWN; each other token state maps
                    // to the status of the same name.
                    null -> StateCarSummaryState.UNKNOWN
                    CarKeyItem.CarTokenState.PENDING -> StateCarSummaryState.PENDING
                    CarKeyItem.CarTokenState.SUCCESS -> StateCarSummaryState.SUCCESS
                    CarKeyItem.CarTokenState.ERROR -> StateCarSummaryState.ERROR
                },
                onClick = { onCarKeyItemClick(carKeyItem) }
            )
        }
    }
}

/**
 * Draws nothing unless expiredCarKeyDialogVisible is true, so the caller must clear that flag to
 * close it.
 */
@Composable
fun ExpiredCarKeyDialog(
    expiredCarKeyDialogVisible: Boolean,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit
) {
    if (expiredCarKeyDialogVisible) {
        // Dismissing the alert outside its buttons calls the negative callback, so a dismiss and
        // the close button lead to the same result.
        Alert(
            title = stringResource(R.string.car_index_owner_lock_internet_error_alert_title),
            text = stringResource(R.string.car_index_owner_lock_internet_error_alert_body),
            positiveText = stringResource(R.string.car_index_owner_lock_internet_error_alert_retry),
            negativeText = stringResource(R.string.car_index_owner_lock_update_needed_alert_close),
            onPositiveClick = ActionType.ClickableAction.Override(
                callback = onPositiveClick
            ),
            onNegativeClick = ActionType.ClickableAction.Override(
                callback = onNegativeClick
            ),
            onDismiss = onNegativeClick
        )
    }
}
