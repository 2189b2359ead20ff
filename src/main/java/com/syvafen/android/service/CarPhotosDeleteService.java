/*
 * Deletes the given photos of one car on the server and broadcasts within the app which of them
 * were deleted. create packs the car id and the photos into the start intent. onHandleIntent runs
 * on the IntentService's worker thread, sends one blocking delete per photo and collects the ids
 * whose request succeeded. A failed photo is only logged, so listeners learn of failures only by
 * comparing the broadcast ids with the ones they asked for.
 */
package com.syvafen.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltatia.timber.Timber;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.repository.CarPhotosRepository;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Deletes a car's photos on the server, one request each, off the main thread; then tells the app
 * (a local broadcast) which ones went.
 */
public class CarPhotosDeleteService extends IntentService {

    public static final String ACTION_PHOTOS_DELETED =
            "com.syvafen.android.service.CarPhotosDeleteService.ACTION_PHOTOS_DELETED";
    /**
     * Also carried by the result broadcast, so a listener can tell which car it concerns.
     */
    public static final String EXTRA_CAR_ID = "com.syvafen.android.service.CarPhotosDeleteService.CAR_ID";
    public static final String EXTRA_DELETED_PHOTO_IDS =
            "com.syvafen.android.service.CarPhotosDeleteService.DELETED_PHOTO_IDS";

    private static final String EXTRA_PHOTOS = "com.syvafen.android.service.CarPhotosDeleteService.PHOTOS";

    public static Intent create(Context context, long carId, ArrayList<CarPhotos> photos) {
        return new Intent(context, CarPhotosDeleteService.class)
                .putExtra(EXTRA_CAR_ID, carId)
                .putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
    }

    public CarPhotosDeleteService() {
        super("CarPhotosDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        long carId = intent.getLongExtra(EXTRA_CAR_ID, -1);
        List<CarPhotos> photos = intent.getParcelableArrayListExtra(EXTRA_PHOTOS);
        // Nothing is broadcast when the car id is missing or the photo list is absent or empty.
        if (carId == -1 || photos == null || photos.isEmpty()) return;

        CarPhotosRepository repository = new CarPhotosRepository(getApplicationContext());
        ArrayList<Long> deletedIds = new ArrayList<>();
        for (CarPhotos photo : photos) {
            // toBlocking().first() waits for the request's first result and rethrows its error
            // unchecked, so a failing photo is logged and the loop goes on with the next one.
            try {
                Response<Void> response = repository.deleteCarPhoto(carId, photo.getId()).toBlocking().first();
                if (response.isSuccessful()) {
                    deletedIds.add(photo.getId());
                } else {
                    Timber.w("Car photo " + photo.getId() + " not deleted: HTTP " + response.code());
                }
            } catch (RuntimeException e) {
                Timber.w(e, "Car photo " + photo.getId() + " not deleted: " + e.getMessage());
            }
        }

        // Unboxed into a long array for the extra; with three photos of which the second fails, it
        // holds the first and third ids.
        long[] ids = new long[deletedIds.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = deletedIds.get(i);
        Intent deleted = new Intent(ACTION_PHOTOS_DELETED)
                .putExtra(EXTRA_CAR_ID, carId)
                .putExtra(EXTRA_DELETED_PHOTO_IDS, ids);
        // Sent even when nothing was deleted, in which case the array is empty.
        LocalBroadcastManager.getInstance(this).sendBroadcast(deleted);
    }
}
