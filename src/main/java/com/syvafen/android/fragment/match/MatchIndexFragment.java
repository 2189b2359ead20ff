/*
 * Lists the user's matches in a paged recycler and routes taps on them. The base class asks `load`
 * for each page, which goes to a repository built in `onCreate`. `onResume` sets the empty state
 * and reloads on every return to the screen. When a tapped item's URL path matches the rental-show
 * or owner match-show pattern, a native screen opens; any other path goes to the base class.
 */
package com.syvafen.android.fragment.match;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.match.MatchShowActivity;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.data.model.generic.GenericResponse;
import com.syvafen.android.data.repository.MatchesRepository;
import com.syvafen.android.fragment.GenericIndexRecyclerFragment;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.presentation.rental.show.RentalShowActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.utils.URLUtils;
import com.raltatia.router.Router;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Single;

public class MatchIndexFragment extends GenericIndexRecyclerFragment {

  private MatchesRepository mMatchesRepository;

  protected Toolbar mToolbar;
  protected View mContentView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The repository is built here so that it exists before `onResume` triggers the first `load`.
    mMatchesRepository = new MatchesRepository(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_match_index, container, false);

    mToolbar = rootView.findViewById(R.id.toolbar);
    // This content view is the one `getSnackBarParentView` returns for snackbars.
    mContentView = rootView.findViewById(android.R.id.content);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mToolbar.setTitle(R.string.navigation_matches);
  }

  private void setEmptyState() {
    // With no matches, the placeholder text and picture are shown with an action button that
    // routes to the cars dashboard.
    setEmptyState(
        R.string.dashboard_match_index_no_matches_placeholder,
        R.drawable.il_cobalt_character_with_car_as_toys,
        R.string.dashboard_match_index_no_matches_action,
        view -> Router.open(requireContext(), "syvafen://dashboard/cars")
    );
  }

  @Override
  public void onResume() {
    super.onResume();
    // The empty state is set again before each reload, so a list that comes back empty still shows
    // the placeholder and its action.
    setEmptyState();
    reload();
    AnalyticsUtils.sendView("/dashboard/match/index");
  }

  @Override
  protected Single<GenericResponse> load(final Integer page,
                                         final Integer pageSize) {
    return mMatchesRepository
        .getMatches(page, pageSize);
  }

  @Override
  protected void onItemClick(GenericItem item) {
    String path = URLUtils.getPath(item.url);
    // The empty matcher is only a holder passed into each pattern check; `group(2)` is read from
    // it only after a check returns true.
    Matcher matcher = Pattern.compile("").matcher("");
    if (WebViewFragment.RegexPatternType.RENTAL_SHOW.matches(path, matcher)) {
      // Group 2 holds the numeric id, and `parseLong` throws if it is not a number.
      long rentalId = Long.parseLong(matcher.group(2));
      Intent intent = RentalShowActivity.create(requireContext(), rentalId);
      startActivityForRefresh(intent);
    } else if (WebViewFragment.RegexPatternType.MATCH_SHOW_OWNER.matches(path, matcher)) {
      long matchId = Long.parseLong(matcher.group(2));
      Intent intent = MatchShowActivity.createMatchOwner(getActivity(), matchId);
      startActivityForRefresh(intent);
    } else {
      // Paths matching neither pattern keep the base class behaviour.
      super.onItemClick(item);
    }
  }

  @Override
  protected View getSnackBarParentView() {
    return mContentView;
  }
}
