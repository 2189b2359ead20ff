/*
 * Specializes the abstract open-agreement photo upload service for the damages step of a checkout.
 * It hands the damages photos to the base upload flow and writes the uploaded file URIs and their
 * tags back into the agreement. It also reports the upload's start, failure and success as
 * analytics views keyed by rental id.
 */
package com.syvafen.android.system.service.open;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.data.model.common.PhotoUploadable;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout;
import com.syvafen.android.util.AnalyticsUtils;

import java.util.ArrayList;

public class DamagesCheckoutOpenAgreementPhotoUploadService extends AbstractOpenAgreementPhotoUploadService {

  /**
   * Builds the start intent by passing the rental id, the checkout-damages upload category and
   * this class to the base factory.
   */
  public static Intent create(Context context, long rentalId) {
    return AbstractOpenAgreementPhotoUploadService.create(context, rentalId,
        UploadRequest.Category.OPEN_AGREEMENT_CHECKOUT_DAMAGES,
        DamagesCheckoutOpenAgreementPhotoUploadService.class);
  }

  @Override
  protected PhotoUploadable getPhotoUploadable(OpenAgreement openAgreement) {
    return openAgreement.checkout().steps().damages();
  }

  @Override
  protected OpenAgreement assembleFileUris(OpenAgreement openAgreement, ArrayList<Uri> fileUris,
      ArrayList<String> tags) {
    OpenAgreementCheckout checkout = openAgreement.checkout();
    OpenAgreementCheckout.Steps steps = checkout.steps();
    // The agreement is immutable, so it is rebuilt from the bottom up. The tags become the damages
    // photo checksums next to the URIs, then steps, checkout and the agreement are each rebuilt
    // around the new child.
    final OpenAgreementCheckout.Damages damages =
        steps.damages().toBuilder().photoChecksums(tags).photoUris(fileUris).build();

    return openAgreement.toBuilder()
        .checkout(checkout.toBuilder().steps(steps.toBuilder().damages(damages).build()).build())
        .build();
  }

  @Override
  protected void trackUploadStart(long rentalId) {
    AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/damages/pictures_upload",
        rentalId);
  }

  @Override
  protected void trackUploadError(long rentalId) {
    AnalyticsUtils.sendViewWithObjectId(
        "/agreement/open/checkout/damages/pictures_upload/failed", rentalId);
  }

  @Override
  protected void trackUploadSuccess(long rentalId) {
    AnalyticsUtils.sendViewWithObjectId(
        "/agreement/open/checkout/damages/pictures_upload/successful", rentalId);
  }
}
