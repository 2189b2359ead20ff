/*
 * Shows an open-rental agreement with a fragment chosen by the agreement's state (check-in,
 * check-out or completed). Loading is one Rx chain. It loads the agreement and posts the check-in
 * and then the check-out when each is valid and not yet sent, saving a sentAt time after each
 * post. It then gets a new agreement from the repository and keeps it only if its state is
 * posterior to the one it has. The reset menu item is shown only in the CHECKIN state. Resetting
 * clears Picasso's cache of the exterior-inspection photos, hides the content, deletes the
 * agreement, reloads it, and empties the fragment back stack.
 */
package com.syvafen.android.presentation.open.agreement;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.syvafen.android.R;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout;
import com.syvafen.android.data.model.open.agreement.OpenAgreementState;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.domain.agreement.AgreementPostTokenManager;
import com.syvafen.android.presentation.open.agreement.checkin.HomeOpenCheckinFragment;
import com.syvafen.android.presentation.open.agreement.checkout.HomeOpenCheckoutFragment;
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementActivity;
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementFragment;
import com.syvafen.android.presentation.open.agreement.complete.HomeOpenCompletedFragment;
import com.syvafen.android.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Single;

public class OpenAgreementActivity extends AbstractOpenAgreementActivity {

  private static final String TAG = LogUtil.makeLogTag(OpenAgreementActivity.class);

  /**
   * Builds the launch intent through the base class, with this activity class and the agreement
   * id.
   */
  public static Intent create(Context context, long agreementId) {
    return AbstractOpenAgreementActivity.create(context, OpenAgreementActivity.class, agreementId);
  }

  /**
   * Read by onPrepareOptionsMenu; it changes only through setResetAgreementMenuVisible.
   */
  private boolean mShowResetAgreementMenu;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.action_reset_agreement);
    if (item != null) {
      item.setVisible(mShowResetAgreementMenu);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_reset_agreement) {
      resetAgreement();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void finish() {
    // The result is RESULT_OK no matter how the screen is closed.
    setResult(RESULT_OK);
    super.finish();
  }

  @Override
  protected Single<OpenAgreement> loadAgreement(OpenRentalRepository repository, long rentalId) {
    // The order matters. Each step gets the agreement returned by the step before it, so the
    // check-out step already sees any check-in sentAt saved just before it, and the comparison
    // sees both. An error in any step ends the chain.
    return repository.loadAgreement(this, rentalId)
        .flatMap(agreement -> postCheckinIfNecessary(repository, agreement))
        .flatMap(agreement -> postCheckoutIfNecessary(repository, agreement))
        .flatMap(agreement -> fetchAndCompare(repository, rentalId, agreement));
  }

  private Single<? extends OpenAgreement> postCheckinIfNecessary(OpenRentalRepository repository,
      OpenAgreement agreement) {
    // A null agreement is passed straight through, so fetchAndCompare then always saves the new
    // agreement.
    if (agreement == null) {
      return Single.just(null);
    }
    OpenAgreementCheckin checkin = agreement.checkin();
    // No check-in is posted when there is none, when its steps are not valid for posting, or when
    // sentAt is already set. A saved sentAt is therefore what stops a second post on later loads.
    if (checkin == null || !checkin.steps().isValidForPosting() || checkin.sentAt() != null) {
      return Single.just(agreement);
    }
    return postCheckin(repository, agreement);
  }

  private Single<? extends OpenAgreement> postCheckoutIfNecessary(OpenRentalRepository repository,
      OpenAgreement agreement) {
    if (agreement == null) {
      return Single.just(null);
    }
    OpenAgreementCheckout checkout = agreement.checkout();
    // Follows the same rules as the check-in: no check-out, steps not valid, or sentAt already set
    // means nothing is posted.
    if (checkout == null || !checkout.steps().isValidForPosting() || checkout.sentAt() != null) {
      return Single.just(agreement);
    }
    return postCheckout(repository, agreement);
  }

  private Single<? extends OpenAgreement> postCheckin(OpenRentalRepository repository,
      OpenAgreement agreement) {
    // The post uses the user token kept for this rental id. sentAt is saved only after the post
    // succeeds, so a failed post leaves sentAt null and a later load will try again.
    return repository.postOpenCheckin(agreement,
        new AgreementPostTokenManager(getApplicationContext()).getUserToken(agreement.rentalId()))
        .flatMap(aVoid -> saveCheckinSentAt(repository, agreement));
  }

  private Single<? extends OpenAgreement> postCheckout(OpenRentalRepository repository,
      OpenAgreement agreement) {
    return repository.postOpenCheckout(agreement,
        new AgreementPostTokenManager(getApplicationContext()).getUserToken(agreement.rentalId()))
        .flatMap(aVoid -> saveCheckoutSentAt(repository, agreement));
  }

  private Single<? extends OpenAgreement> saveCheckinSentAt(OpenRentalRepository repository,
      OpenAgreement agreement) {
    // The agreement and check-in are rebuilt through their builders with sentAt set to now. The
    // saved copy, not the input, is what moves on down the chain.
    OpenAgreement modifiedAgreement = agreement.toBuilder()
        .checkin(agreement.checkin().toBuilder()
            .sentAt(new Date())
            .build())
        .build();
    return repository.saveAgreement(getApplicationContext(), modifiedAgreement);
  }

  private Single<? extends OpenAgreement> saveCheckoutSentAt(OpenRentalRepository repository,
      OpenAgreement agreement) {
    // Same as saveCheckinSentAt, but stamps the check-out with the current time.
    OpenAgreement modifiedAgreement = agreement.toBuilder()
        .checkout(agreement.checkout().toBuilder()
            .sentAt(new Date())
            .build())
        .build();
    return repository.saveAgreement(getApplicationContext(), modifiedAgreement);
  }

  private Single<OpenAgreement> fetchAndCompare(OpenRentalRepository repository, long rentalId,
      OpenAgreement cachedAgreement) {
    // Gets a new agreement for the rental. If the state of the new one is not posterior to the
    // state already held, the one already held is returned and the new one is dropped unsaved.
    // Otherwise the new agreement is saved and its saved result is returned.
    return repository.newAgreement(rentalId)
        .flatMap(agreement -> {
          OpenAgreementState state = agreement.state();
          if (cachedAgreement != null && !state.posteriorTo(cachedAgreement.state())) {
            return Single.just(cachedAgreement);
          }
          return repository.saveAgreement(getApplicationContext(), agreement);
        });
  }

  private void setResetAgreementMenuVisible(boolean reset) {
    // The menu is invalidated only when the flag actually changes, so repeated binds with the same
    // state do not rebuild it.
    if (mShowResetAgreementMenu != reset) {
      mShowResetAgreementMenu = reset;
      invalidateOptionsMenu();
    }
  }

  private void updateResetAgreementMenuVisibility(OpenAgreement agreement) {
    setResetAgreementMenuVisible(OpenAgreementState.CHECKIN.equals(agreement.state()));
  }

  @Override
  protected void bindAgreement(OpenAgreement agreement) {
    updateResetAgreementMenuVisibility(agreement);

    // The fragment class name also serves as its tag. An existing fragment of the right type is
    // reused, and a state change swaps in a different class.
    final Class<? extends AbstractOpenAgreementFragment> imageFragmentClass =
        getFragmentClassFromState(agreement.state());
    final FragmentManager fragmentManager = getSupportFragmentManager();
    AbstractOpenAgreementFragment fragment =
        (AbstractOpenAgreementFragment) fragmentManager.findFragmentByTag(
            imageFragmentClass.getName());
    if (fragment == null) {
      fragment = (AbstractOpenAgreementFragment)
          Fragment.instantiate(this, imageFragmentClass.getName());
      // commitAllowingStateLoss lets the swap happen even if the load finishes after the
      // activity's state was saved; in that case the transaction may not survive being recreated.
      fragmentManager.beginTransaction()
          .replace(R.id.container, fragment, imageFragmentClass.getName())
          .commitAllowingStateLoss();
    } else if (fragment.isVisible()) {
      fragment.bindAgreement(agreement);
    }

    setContentVisible(true);
  }

  @Override
  public AbstractOpenAgreementFragment getCurrentFragment() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments.isEmpty()) {
      return null;
    } else {
      // Returns the first fragment the manager lists, cast to the agreement fragment type, or null
      // when none are attached.
      return (AbstractOpenAgreementFragment) fragments.get(0);
    }
  }

  private Class<? extends AbstractOpenAgreementFragment> getFragmentClassFromState(
      OpenAgreementState state) {
    Class<? extends AbstractOpenAgreementFragment> imageFragmentClass;
    switch (state) {
      case CHECKIN:
        imageFragmentClass = HomeOpenCheckinFragment.class;
        break;
      case CHECKOUT:
        imageFragmentClass = HomeOpenCheckoutFragment.class;
        break;
      case COMPLETED:
        imageFragmentClass = HomeOpenCompletedFragment.class;
        break;
      default:
        // Any state other than these three throws, and the exception goes up out of bindAgreement.
        throw new IllegalStateException(String.format("Unsupported state '%s'", state.name()));
    }
    return imageFragmentClass;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> fragments = fragmentManager.getFragments();
    // Passes the new intent on to each attached agreement fragment; other fragments are skipped.
    for (Fragment fragment : fragments) {
      if (fragment instanceof AbstractOpenAgreementFragment) {
        ((AbstractOpenAgreementFragment) fragment).onNewIntent(intent);
      }
    }
  }

  @Override
  public void onAgreementChanged(OpenAgreement agreement) {
    super.onAgreementChanged(agreement);

    updateResetAgreementMenuVisibility(agreement);
  }

  @Override
  protected void onAgreementError(Throwable error) {
    super.onAgreementError(error);

    // After a load error the reset item is hidden, because there is no agreement state to reset
    // from.
    setResetAgreementMenuVisible(false);
  }

  private void resetAgreement() {
    OpenAgreement agreement = getAgreement();
    // Each exterior-inspection photo file is removed from Picasso's memory cache, so that images
    // later loaded from the same files are read again and not served from the cache.
    if (agreement != null) {
      OpenAgreementCheckout checkout = agreement.checkout();
      if (checkout != null) {
        OpenAgreementCheckout.ExteriorInspection exteriorInspection =
            checkout.steps().exteriorInspection();
        if (exteriorInspection != null) {
          ArrayList<File> photoFiles = exteriorInspection.photoFiles();
          if (photoFiles != null) {
            Picasso picasso = Picasso.get();
            for (File photoFile : photoFiles) {
              picasso.invalidate(photoFile);
            }
          }
        }
      }
    }

    // The content is hidden before the delete and reload, and bindAgreement shows it again once an
    // agreement is bound.
    setContentVisible(false);

    deleteAgreement(this::reloadAgreement);

    FragmentManager fragmentManager = getSupportFragmentManager();

    // Popping with a null name and the inclusive flag removes every entry on the back stack.
    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }
}
