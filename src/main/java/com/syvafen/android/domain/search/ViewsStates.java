/*
 * Holds the search screen's modes and redraws the affected parts on every change. Each setter
 * stores its field, then calls the bind methods that read it. Several bind methods read more than
 * one field, which is why a setter can redraw parts that other fields also drive. Every bind
 * method returns early while the view, or the presenter it needs, is unattached, so setters called
 * before setView and setPresenter only record state, and refreshAll has to run afterwards to draw
 * it.
 */
package com.syvafen.android.domain.search;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.controller.order.MapOrderViewController;
import com.syvafen.android.data.model.order.OrderRequest;
import com.syvafen.android.domain.order.ListOrderViewController;
import com.syvafen.android.domain.search.helper.HomePageHelper;
import com.syvafen.android.domain.search.state.ErrorState;
import com.syvafen.android.domain.search.state.ListViewMode;
import com.syvafen.android.domain.search.state.MapViewMode;
import com.syvafen.android.domain.search.state.PicksButtonViewMode;
import com.syvafen.android.domain.search.state.SearchBarViewMode;
import com.syvafen.android.domain.search.state.SearchState;
import com.syvafen.android.domain.search.state.ViewMode;
import com.syvafen.android.exception.ServerException;

import java.io.Serializable;

/**
 * The search screen's display state (map or list, mini preview, list header, search bar, picks
 * button, error, loading, home page sheet), kept as one Serializable object so that
 * SearchPresenter can save it whole in the instance state. Each setter stores its value and
 * renders what it changes through the ViewCallback; refreshAll renders everything again, as after
 * a restore. The presenter and the view are not saved: they are attached again after a restore.
 */
public class ViewsStates implements Serializable {

    /**
     * Pinned so that deserializing saved state does not depend on an id computed from the class.
     */
    private static final long serialVersionUID = 1L;

    private ViewMode viewMode = ViewMode.MAP;
    private MapViewMode mapViewMode = MapViewMode.MINI_PREVIEW_HIDDEN;
    private ListViewMode listViewMode = ListViewMode.HEADER_SHOWN;
    private SearchBarViewMode searchBarViewMode = SearchBarViewMode.EMPTY;
    private PicksButtonViewMode picksButtonViewMode = PicksButtonViewMode.NO_PICKS_SELECTED;
    private ErrorState errorState = ErrorState.NONE;
    private SearchState searchState = SearchState.RESULTS;
    /** The home page sheet's BottomSheetBehavior state; null once the sheet is removed. */
    private Integer homePageState = null;
    private boolean startCameraMove = false;
    /**
     * In owner mode the picks button stays hidden whatever picksButtonViewMode says; see
     * isPicksButtonShown.
     */
    private boolean ownerMode = false;

    /**
     * Being transient, both are null after deserialization, and each bind method checks them
     * before use.
     */
    private transient SearchPresenterCallback presenter;
    private transient ViewCallback view;

    public void setPresenter(SearchPresenterCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * With null, setters keep updating fields but draw nothing.
     */
    public void setView(@Nullable ViewCallback view) {
        this.view = view;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * A mode switch touches almost everything: which controller shows, the switch button's label,
     * the picks button, the header, and whether an error is full screen, which depends on the mode
     * for no-result and generic errors. onViewModeChanged is told last, once the rest is drawn.
     */
    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        bindViewMode();
        bindExtendedFab();
        bindPicksButton();
        bindVisibilities();
        bindError();
        if (view != null) view.onViewModeChanged(viewMode);
    }

    public MapViewMode getMapViewMode() {
        return mapViewMode;
    }

    /**
     * The mini preview hides the switch button, so the button is redrawn with it.
     */
    public void setMapViewMode(MapViewMode mapViewMode) {
        this.mapViewMode = mapViewMode;
        bindMapViewMode();
        bindExtendedFab();
        bindVisibilities();
    }

    public ListViewMode getListViewMode() {
        return listViewMode;
    }

    public void setListViewMode(ListViewMode listViewMode) {
        this.listViewMode = listViewMode;
        // The list mode reaches the screen through bindVisibilities, which redraws the search bar
        // with its header visibility.
        bindVisibilities();
    }

    public SearchBarViewMode getSearchBarViewMode() {
        return searchBarViewMode;
    }

    public void setSearchBarViewMode(SearchBarViewMode searchBarViewMode) {
        this.searchBarViewMode = searchBarViewMode;
        bindSearchBar();
    }

    public PicksButtonViewMode getPicksButtonViewMode() {
        return picksButtonViewMode;
    }

    public void setPicksButtonViewMode(PicksButtonViewMode picksButtonViewMode) {
        this.picksButtonViewMode = picksButtonViewMode;
        // The switch button is redrawn because its bottom margin follows whether the picks button
        // shows.
        bindPicksButton();
        bindExtendedFab();
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    public void setErrorState(ErrorState errorState) {
        this.errorState = errorState;
        bindError();
        // A full-screen error hides the switch button, so the button is redrawn with the error.
        bindExtendedFab();
    }

    public SearchState getSearchState() {
        return searchState;
    }

    public void setSearchState(SearchState searchState) {
        this.searchState = searchState;
        bindSearchState();
    }

    @Nullable
    public Integer getHomePageState() {
        return homePageState;
    }

    public void setHomePageState(@Nullable Integer homePageState) {
        this.homePageState = homePageState;
        bindVisibilities();
    }

    public boolean getStartCameraMove() {
        return startCameraMove;
    }

    public void setStartCameraMove(boolean startCameraMove) {
        // Only stored; nothing is redrawn.
        this.startCameraMove = startCameraMove;
    }

    public boolean isOwnerMode() {
        return ownerMode;
    }

    public void setOwnerMode(boolean ownerMode) {
        // Both the picks button and the visibilities are redrawn, since each reads ownerMode or
        // depends on this object.
        this.ownerMode = ownerMode;
        bindPicksButton();
        bindVisibilities();
    }

    /** Renders every part of the state, e.g. after the view is created again. */
    public void refreshAll() {
        // bindViewMode runs first so that the right controller is shown before the others draw.
        // bindError runs last: with no error it shows the controller again, and for an
        // announcement or a toast it clears the presenter's pending exception or message, so a
        // second refreshAll does not show them again.
        bindViewMode();
        bindMapViewMode();
        bindSearchBar();
        bindPicksButton();
        bindExtendedFab();
        bindVisibilities();
        bindSearchState();
        bindError();
        if (view != null) view.onViewModeChanged(viewMode);
    }

    /**
     * The search bar: the address (or "current location", or "around here") and the dates of the
     * presenter's request. An empty mode shows the bar with no address.
     */
    public void bindSearchBar() {
        // Both are needed: the presenter gives the request and the strings, and the view draws
        // them.
        if (view == null || presenter == null) return;
        final OrderRequest orderRequest = presenter.getOrderRequest();
        final Context context = presenter.getContext();
        final String title;
        switch (searchBarViewMode) {
            case CURRENT_LOCATION:
                title = context.getString(R.string.search_address_current_location);
                break;
            case AROUND_HERE:
                title = context.getString(R.string.search_address_around_here);
                break;
            case ADDRESS:
                title = orderRequest.address;
                break;
            case EMPTY:
            default:
                title = null;
                break;
        }
        // Only ADDRESS has a subtitle, the request's city; the other modes pass null.
        final String subtitle = searchBarViewMode == SearchBarViewMode.ADDRESS ? orderRequest.cityDisplayName : null;
        view.bindSearchBarAddress(getSearchBarVisibility(), title, subtitle);
        // The dates are bound in every mode, EMPTY included.
        view.bindSearchBarDate(orderRequest.startDate, orderRequest.endDate);
    }

    /** The list hides its header (search bar and pills) while scrolled down; the map always shows it. */
    private int getSearchBarVisibility() {
        // listViewMode is kept while the map shows, so going back to the list with HEADER_HIDDEN
        // still stored hides the bar again.
        return viewMode == ViewMode.LIST && listViewMode == ListViewMode.HEADER_HIDDEN ? View.GONE : View.VISIBLE;
    }

    private void bindViewMode() {
        if (presenter == null) return;
        final ListOrderViewController list = presenter.getListViewController();
        final MapOrderViewController map = presenter.getMapViewController();
        // Only the list hides the search-here button here; the map branch leaves it as it is.
        if (viewMode == ViewMode.LIST) {
            map.hide();
            list.show();
            if (view != null) view.setSearchHereButtonVisibility(View.GONE);
        } else {
            list.hide();
            map.show();
        }
    }

    private void bindMapViewMode() {
        // In list mode this does nothing; the stored mode takes effect on a later setMapViewMode
        // or refreshAll while on the map.
        if (presenter == null || viewMode != ViewMode.MAP) return;
        if (mapViewMode == MapViewMode.MINI_PREVIEW_SHOWN) {
            presenter.getMapViewController().showCarList();
        } else {
            presenter.getMapViewController().hideCarList();
        }
    }

    /** The map/list switch names the mode it switches to; it sits higher while the picks button shows. */
    private void bindExtendedFab() {
        if (view == null || presenter == null) return;
        final boolean isList = viewMode == ViewMode.LIST;
        final int textRes = isList ? R.string.search_list_action_show_map : R.string.search_list_action_show_list;
        final int iconRes = isList ? R.drawable.ic_cobalt_pin : R.drawable.ic_cobalt_car;
        // Example: on the map with the mini preview shown, the button is GONE. In the list with
        // NO_RESULT it is GONE too, because that error is full screen there. On the map with
        // NO_RESULT it stays VISIBLE.
        final boolean hidden = (!isList && mapViewMode == MapViewMode.MINI_PREVIEW_SHOWN) || isFullScreenError();
        // Lifting the button by the picks button's height keeps the two from overlapping.
        final int marginBottom = isPicksButtonShown() ? presenter.getContext().getResources().getDimensionPixelSize(R.dimen.search_picks_button_height) : 0;
        view.bindExtendedFab(textRes, iconRes, hidden ? View.GONE : View.VISIBLE, marginBottom);
    }

    private boolean isPicksButtonShown() {
        // Owner mode wins: with picks selected but ownerMode true, this gives false.
        return !ownerMode && picksButtonViewMode == PicksButtonViewMode.PICKS_SELECTED;
    }

    private void bindPicksButton() {
        if (view == null || presenter == null) return;
        if (isPicksButtonShown()) {
            final int count = presenter.getNumberOfPicks();
            // The count selects both the plural form and the number shown in it.
            final String text = presenter.getContext().getResources().getQuantityString(R.plurals.search_picks_button, count, count);
            view.bindPicksCarButton(View.VISIBLE, text);
        } else {
            // Hidden with empty text, so no old count is left in the button.
            view.bindPicksCarButton(View.GONE, "");
        }
    }

    /** Filter pills, search bar and home page sheet follow the view modes and the sheet's state. */
    private void bindVisibilities() {
        if (view == null) return;
        final Integer pillsVisibility = FiltersPillsController.Companion.getVisibility(this);
        // A null from the pills controller leaves the pills as they are.
        if (pillsVisibility != null) view.setFiltersPillsVisibility(pillsVisibility);
        view.setHomePageVisibility(HomePageHelper.INSTANCE.getVisibility(this));
        // The search bar is redrawn too, because its visibility depends on the list header mode.
        if (presenter != null) bindSearchBar();
    }

    private void bindSearchState() {
        if (view == null) return;
        // Every state other than LOADING stops the loading indicator, even if it is already
        // stopped.
        if (searchState == SearchState.LOADING) {
            view.setSearchHereButtonVisibility(View.GONE);
            view.onStartLoading();
        } else {
            view.onStopLoading();
        }
    }

    /**
     * Example: NO_RESULT is a card on the map and full screen in the list. NONE, TOAST and
     * ANNOUNCEMENT_MEDIUM reach the default case and are never full screen.
     */
    private boolean isFullScreenError() {
        switch (errorState) {
            case NO_NETWORK:
            case LOCATION_NOT_ALLOWED:
            case GETAROUND_US:
                return true;
            case NO_RESULT:
            case NO_RESULT_FILTER:
            case GENERIC:
                return viewMode == ViewMode.LIST;
            default:
                return false;
        }
    }

    /**
     * Errors that leave nothing to show (no network, no location, the US) take the whole screen.
     * No result and generic errors take it in the list, and show as a card over the map. A toast
     * is always the card; an announcement is shown by the announcement screen, once.
     */
    private void bindError() {
        if (view == null || presenter == null) return;
        final Context context = presenter.getContext();
        switch (errorState) {
            case NONE:
                view.bindErrorView(View.GONE, null);
                view.bindMapErrorMessageView(View.GONE, null);
                // After the error views are hidden, the current controller is shown again.
                bindViewMode();
                return;
            case ANNOUNCEMENT_MEDIUM: {
                view.bindErrorView(View.GONE, null);
                view.bindMapErrorMessageView(View.GONE, null);
                final ServerException serverException = presenter.getServerException();
                if (serverException != null && serverException.getAlert() != null) {
                    view.bindAnnouncementMedium(serverException.getAlert(), null);
                }
                // The exception is cleared whether or not it carried an alert, so binding the same
                // state again shows nothing new.
                presenter.resetServerException();
                return;
            }
            case TOAST: {
                view.bindErrorView(View.GONE, null);
                // A toast with no pending message leaves the map card as it was. Once one is
                // shown, the message is cleared, so the card stays up but a rebind adds nothing.
                if (presenter.getErrorMessage() == null) return;
                final ErrorParams params = new ErrorParams();
                params.setText(presenter.getErrorMessage());
                view.bindMapErrorMessageView(View.VISIBLE, params);
                presenter.resetErrorMessage();
                return;
            }
            default:
                break;
        }
        // The remaining states build their content here, then show one of the two error views and
        // hide the other.
        final ErrorParams params = createErrorParams(context);
        if (isFullScreenError()) {
            view.bindMapErrorMessageView(View.GONE, null);
            view.bindErrorView(View.VISIBLE, params);
        } else {
            view.bindErrorView(View.GONE, null);
            view.bindMapErrorMessageView(View.VISIBLE, params);
        }
    }

    private ErrorParams createErrorParams(Context context) {
        final ErrorParams params = new ErrorParams();
        switch (errorState) {
            case NO_NETWORK:
                params.setText(context.getString(R.string.search_error_no_network_title));
                params.setError(context.getString(R.string.search_error_no_network_subtitle));
                params.setIllustration(R.drawable.illu_nonetwork);
                params.setAction(context.getString(R.string.common_retry));
                // The listener reads the presenter field when it is clicked, so it reaches
                // whichever presenter is attached at that moment.
                params.setOnActionClick(v -> presenter.refreshSearch());
                break;
            case LOCATION_NOT_ALLOWED:
                params.setText(context.getString(R.string.search_error_perm_location_title));
                params.setError(context.getString(R.string.search_error_perm_location));
                params.setIllustration(R.drawable.illu_location);
                params.setAction(context.getString(R.string.search_error_perm_location_action));
                params.setOnActionClick(v -> presenter.requestCurrentAddress());
                break;
            case NO_RESULT:
                params.setText(context.getString(R.string.search_no_result));
                params.setError(context.getString(R.string.search_no_result_suggest_expand_area));
                params.setIllustration(R.drawable.illu_generique);
                // No action is set: the suggestion to widen the area is text only.
                break;
            case NO_RESULT_FILTER:
                params.setText(context.getString(R.string.search_no_result));
                params.setError(context.getString(R.string.search_no_result_suggest_remove_filters));
                params.setIllustration(R.drawable.illu_generique);
                params.setAction(context.getString(R.string.common_reset));
                params.setOnActionClick(v -> presenter.onResetFilterClick());
                break;
            case GETAROUND_US:
                // The server's own message says why; nothing to retry.
                params.setText(presenter.getErrorMessage());
                params.setIllustration(R.drawable.illu_generique);
                break;
            case GENERIC:
            default:
                // The text is the presenter's pending message as it stands, null included.
                params.setText(presenter.getErrorMessage());
                params.setIllustration(R.drawable.illu_generique);
                params.setAction(context.getString(R.string.common_retry));
                params.setOnActionClick(v -> presenter.refreshSearch());
                break;
        }
        return params;
    }
}
