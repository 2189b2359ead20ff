/*
 * Packs the agreement's photos into a zip and shares it through another app. prepareAndSharePhotos
 * defers building the zip until subscription, and subscriber, passed to that subscription,
 * receives the file and opens the share sheet. getPhotos collects photos in a fixed order: main
 * licence front and back, each additional driver's front and back, then the exterior photos. It
 * skips null or missing files. legacyRevokeFileReadPermission uses the same FLAGS that subscriber
 * passes when sharing.
 */
package com.syvafen.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.ExteriorInspectionCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.LicenseCheckinRequirement;
import com.raltatia.timber.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends the photos of a mobile agreement (driving licences, walk-around pictures) to another app:
 * they are packed into one zip in the cache folder, shared through the app's file provider and
 * handed to the share sheet.
 */
public final class AgreementPhotosSender {

    /**
     * One constant for both the share and the revoke, so the permission taken back matches the one
     * given.
     */
    private static final int FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION;

    private AgreementPhotosSender() {
    }

    /**
     * Emits the zip holding the agreement's existing photos, then completes. Missing files are
     * left out; the work runs on the subscribing thread.
     */
    public static Observable<File> prepareAndSharePhotos(Activity activity, Agreement agreement) {
        return Observable.fromCallable(() -> {
            // The name depends only on the rental id, for example rentalId 42 gives
            // agreement-42-photos.zip. Each call overwrites the previous zip.
            File zip = new File(activity.getCacheDir(), "agreement-" + agreement.rentalId + "-photos.zip");
            // Closing the stream, also on failure, writes the end of the archive. An exception
            // becomes the observable's error.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                // One 8192-byte buffer is reused for every photo.
                byte[] buffer = new byte[8192];
                for (File photo : getPhotos(agreement)) {
                    out.putNextEntry(new ZipEntry(photo.getName()));
                    try (InputStream in = new FileInputStream(photo)) {
                        int read;
                        // Copies only the bytes actually read, until read returns -1 at the end of
                        // the file.
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    out.closeEntry();
                }
            }
            // With no photos found this is still a valid, empty archive.
            return zip;
        });
    }

    /**
     * Opens the share sheet on the zip it receives; a failure is only logged.
     */
    public static Subscriber<File> subscriber(Activity activity, Agreement agreement) {
        return new Subscriber<File>() {
            @Override
            public void onNext(File file) {
                Intent intent = new Intent(Intent.ACTION_SEND).setType("application/zip");
                try {
                    // The file is handed over as the Uri the helper returns, with the read grant
                    // in FLAGS.
                    Uri uri = new SharedProviderHelper(activity).createSharedFile(file, intent, FLAGS);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Agreement " + agreement.rentalId);
                    // A null title leaves the chooser with the system's default title.
                    activity.startActivity(Intent.createChooser(intent, null));
                } catch (IOException e) {
                    // On this failure no share sheet opens.
                    Timber.e(e);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures while building the zip end here and are only logged.
                Timber.e(e);
            }
        };
    }

    /**
     * Takes back the read permission given on a shared zip (the file stays).
     */
    public static void legacyRevokeFileReadPermission(Activity activity, File file) {
        try {
            new SharedProviderHelper(activity).closeSharedFile(file, FLAGS);
        } catch (IOException e) {
            Timber.w(e);
        }
    }

    private static List<File> getPhotos(Agreement agreement) {
        List<File> photos = new ArrayList<>();
        // An agreement without check-in data yields no photos.
        CheckinRequirements requirements = agreement.agreementCheckin == null ? null : agreement.agreementCheckin.checkinRequirements;
        if (requirements == null) {
            return photos;
        }
        LicenseCheckinRequirement license = requirements.licenseCheckinRequirement;
        if (license != null) {
            addIfExists(photos, license.frontPictureFile);
            addIfExists(photos, license.backPictureFile);
        }
        if (requirements.additionalDriverCheckinRequirements != null) {
            // Each additional driver contributes up to two photos: front, then back.
            for (AdditionalDriverCheckinRequirement driver : requirements.additionalDriverCheckinRequirements) {
                addIfExists(photos, driver.frontPictureFile);
                addIfExists(photos, driver.backPictureFile);
            }
        }
        ExteriorInspectionCheckinRequirement exterior = requirements.exteriorInspectionCheckinRequirement;
        if (exterior != null && exterior.photoFiles != null) {
            for (File photo : exterior.photoFiles) {
                addIfExists(photos, photo);
            }
        }
        return photos;
    }

    private static void addIfExists(List<File> photos, File file) {
        // Guards both a picture that was never taken and one whose file has since been deleted.
        if (file != null && file.exists()) {
            photos.add(file);
        }
    }
}
