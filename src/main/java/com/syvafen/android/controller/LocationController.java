/*
 * Drives one location request for a fragment through three stages: the runtime permission, the
 * location settings check with its resolution dialog, and the fused provider read. The pending
 * callback is kept across these asynchronous stages and cleared when the request ends, and
 * forwarded results are ignored when no request is pending. The fragment must forward
 * onRequestPermissionsResult and onActivityResult, and call start and stop with its own
 * visibility. A request made while stopped waits for start. The last known location is used when
 * present; otherwise a fresh high-accuracy fix is asked for, and stop can cancel it.
 */
package com.syvafen.android.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.raltatia.timber.Timber;

/**
 * Finds the device's location for a screen: asks for the location permission, then for the
 * location settings to be turned on, then reads the last known location (or a fresh one). The
 * screen forwards its permission and activity results, and starts and stops it with itself.
 */
public class LocationController {

    /**
     * Told of one location request: it starts (work begins), a location arrives, it fails, it
     * stops (done, including when the user refused the permission or the settings).
     */
    public interface LocationCallback {
        void onLocationStart();

        void onLocationStop();

        void onLocationReceived(Location location);

        void onLocationError(Exception e);
    }

    /**
     * The request codes of the permission dialog and the settings dialog; the forwarded results
     * are matched on these.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 4201;
    private static final int REQUEST_LOCATION_SETTINGS = 4202;
    private static final String STATE_RESOLVING = "LocationController.resolving";
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final Fragment mFragment;
    /**
     * The callback of the request in progress, set by getLocation and cleared when a location, an
     * error or a refusal ends it.
     */
    private LocationCallback mPendingCallback;
    private CancellationTokenSource mCancellation;
    private boolean mStarted;
    /**
     * True while the permission or settings dialog is open, so start does not begin a second
     * settings check meanwhile.
     */
    private boolean mResolving;

    public LocationController(Fragment fragment) {
        mFragment = fragment;
    }

    /** The screen is visible: a request waiting for it goes on. */
    public void start() {
        mStarted = true;
        // Resumes only a request whose permission is already granted and whose dialogs are closed;
        // a request still waiting for permission goes on from onRequestPermissionsResult instead.
        if (mPendingCallback != null && !mResolving && hasPermission()) {
            checkSettingsAndFetch(mPendingCallback);
        }
    }

    /** The screen is hidden: a location being read is cancelled. */
    public void stop() {
        mStarted = false;
        if (mCancellation != null) {
            mCancellation.cancel();
            mCancellation = null;
        }
    }

    public void getLocation(LocationCallback callback) {
        mPendingCallback = callback;
        if (!hasPermission()) {
            mResolving = true;
            // Asked even while stopped; the answer comes back through the fragment's forwarded
            // onRequestPermissionsResult.
            mFragment.requestPermissions(PERMISSIONS, REQUEST_LOCATION_PERMISSION);
            return;
        }
        // With permission but while hidden, the request just stays pending until start.
        if (mStarted) {
            checkSettingsAndFetch(callback);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION || mPendingCallback == null) {
            return;
        }
        mResolving = false;
        boolean granted = false;
        // Either the fine or the coarse grant is enough; an empty result array counts as refused
        // and ends the request.
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        LocationCallback callback = mPendingCallback;
        if (granted) {
            // This goes on to the settings check whether or not the controller is started at that
            // moment.
            checkSettingsAndFetch(callback);
        } else {
            mPendingCallback = null;
            callback.onLocationStop();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION_SETTINGS || mPendingCallback == null) {
            return;
        }
        mResolving = false;
        LocationCallback callback = mPendingCallback;
        // The user turned the settings on, so they are not checked again before reading.
        if (resultCode == Activity.RESULT_OK) {
            fetch(callback);
        } else {
            mPendingCallback = null;
            callback.onLocationStop();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_RESOLVING, mResolving);
    }

    private boolean hasPermission() {
        Context context = mFragment.getContext();
        if (context == null) {
            return false;
        }
        // Holding either permission is enough, matching the grant check in
        // onRequestPermissionsResult.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private void checkSettingsAndFetch(LocationCallback callback) {
        Context context = mFragment.getContext();
        // A fragment with no context stops here, before onLocationStart, and the request stays
        // pending.
        if (context == null) {
            return;
        }
        // Called before the asynchronous settings check, so the screen can show progress while the
        // dialogs and the read run.
        callback.onLocationStart();
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .build();
        LocationServices.getSettingsClient(context).checkLocationSettings(request)
                .addOnSuccessListener(response -> fetch(callback))
                .addOnFailureListener(e -> {
                    // Only a resolvable failure on an attached fragment opens the settings dialog;
                    // its answer returns through onActivityResult with REQUEST_LOCATION_SETTINGS.
                    if (e instanceof ResolvableApiException && mFragment.isAdded()) {
                        try {
                            mResolving = true;
                            mFragment.startIntentSenderForResult(
                                    ((ResolvableApiException) e).getResolution().getIntentSender(),
                                    REQUEST_LOCATION_SETTINGS, null, 0, 0, 0, null);
                            return;
                        } catch (IntentSender.SendIntentException sendException) {
                            mResolving = false;
                            Timber.w(sendException, "Unable to ask for the location settings");
                        }
                    }
                    // The settings can't be checked or changed: try the location anyway.
                    fetch(callback);
                });
    }

    @SuppressWarnings("MissingPermission")
    private void fetch(LocationCallback callback) {
        Context context = mFragment.getContext();
        if (context == null) {
            return;
        }
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        // Each read gets a new token, and stop cancels it, which ends a fresh read still under
        // way.
        mCancellation = new CancellationTokenSource();
        final CancellationTokenSource cancellation = mCancellation;
        client.getLastLocation()
                .continueWithTask(task -> {
                    // A failed or empty last-location read falls through to a fresh high-accuracy
                    // fix rather than to an error.
                    Location last = task.isSuccessful() ? task.getResult() : null;
                    if (last != null) {
                        return com.google.android.gms.tasks.Tasks.forResult(last);
                    }
                    return client.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellation.getToken());
                })
                .addOnSuccessListener(location -> {
                    // The location may be null when no fix is found; it is passed on as it is, and
                    // the request ends.
                    mPendingCallback = null;
                    callback.onLocationReceived(location);
                    callback.onLocationStop();
                })
                .addOnFailureListener(e -> {
                    // An error also ends the request: the pending callback is cleared, and
                    // onLocationStop follows onLocationError.
                    mPendingCallback = null;
                    callback.onLocationError(e);
                    callback.onLocationStop();
                });
    }
}
