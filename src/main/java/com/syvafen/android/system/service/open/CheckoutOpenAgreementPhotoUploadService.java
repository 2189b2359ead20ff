/*
 * Uploads the walk-around inspection photos of a rental's check-out. It points the shared upload
 * service at the check-out step's exterior inspection and records analytics views when a run
 * starts, fails or completes.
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

public class CheckoutOpenAgreementPhotoUploadService extends AbstractOpenAgreementPhotoUploadService {

    /**
     * Builds the start intent with the check-out category. The base service also uses this
     * category to accept only upload results meant for this service.
     */
    public static Intent create(Context context, long rentalId) {
        return AbstractOpenAgreementPhotoUploadService.create(
                context,
                rentalId,
                UploadRequest.Category.OPEN_AGREEMENT_CHECKOUT,
                CheckoutOpenAgreementPhotoUploadService.class);
    }

    @Override
    protected PhotoUploadable getPhotoUploadable(OpenAgreement openAgreement) {
        return openAgreement.checkout().steps().exteriorInspection();
    }

    /**
     * Rebuilds the agreement level by level with builders, from the exterior inspection up through
     * the steps and the check-out. Only the photo checksums and URIs change; every other field
     * keeps its value.
     */
    @Override
    protected OpenAgreement assembleFileUris(OpenAgreement openAgreement, ArrayList<Uri> fileUris, ArrayList<String> uploadedChecksums) {
        OpenAgreementCheckout checkout = openAgreement.checkout();
        OpenAgreementCheckout.Steps steps = checkout.steps();
        OpenAgreementCheckout.ExteriorInspection exteriorInspection = steps.exteriorInspection()
                .toBuilder()
                .photoChecksums(uploadedChecksums)
                .photoUris(fileUris)
                .build();
        return openAgreement.toBuilder()
                .checkout(checkout.toBuilder().steps(
                        steps.toBuilder()
                                .exteriorInspection(exteriorInspection)
                                .build())
                        .build())
                .build();
    }

    @Override
    protected void trackUploadStart(long rentalId) {
        // Sent when a run starts and moves to the uploading state.
        AnalyticsUtils.sendViewWithObjectId(
                "/agreement/open/checkout/walkaround_inspection/pictures_upload",
                rentalId);
    }

    @Override
    protected void trackUploadError(long rentalId) {
        // Sent on each failure: a failed agreement load, a failed photo upload, a failed save, or
        // a missing photo file.
        AnalyticsUtils.sendViewWithObjectId(
                "/agreement/open/checkout/walkaround_inspection/pictures_upload/failed",
                rentalId);
    }

    @Override
    protected void trackUploadSuccess(long rentalId) {
        // Sent only when every photo has a URI, not when the inspection has no photos.
        AnalyticsUtils.sendViewWithObjectId(
                "/agreement/open/checkout/walkaround_inspection/pictures_upload/successful",
                rentalId);
    }
}
