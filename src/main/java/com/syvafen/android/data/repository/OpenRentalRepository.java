/*
 * Keeps each open rental's agreement as a JSON file in a per-rental folder on internal storage,
 * builds paths for its inspection photos in that folder, and sends the rental's check-in,
 * check-out, location and lock requests through a Retrofit service. The post methods read values
 * out of the agreement's check-in or check-out steps and send them as form fields next to the
 * whole agreement. Loads, saves and deletes run their file work on the io scheduler, and reads and
 * writes take one class-wide lock. newAgreement fetches a fresh agreement from the server and
 * stamps it with the rental id, so later saves and loads use that rental's file.
 */
package com.syvafen.android.data.repository;

import android.content.Context;
import android.util.Log;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.syvafen.android.annotation.Json;
import com.syvafen.android.data.model.open.CarCoordinates;
import com.syvafen.android.data.model.open.CarLock;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.data.model.open.agreement.OpenAgreementLock;
import com.syvafen.android.data.model.open.agreement.OpenAgreementMileage;
import com.syvafen.android.data.model.open.location.CarLocate;
import com.syvafen.android.data.network.FileTypeAdapterFactory;
import com.syvafen.android.data.network.IsoDateTypeAdapterFactory;
import com.syvafen.android.data.network.UriTypeAdapterFactory;
import com.syvafen.android.domain.agreement.AgreementPostTokenManager;
import com.syvafen.android.domain.open.agreement.OpenCheckinPresentableBuilder;
import com.syvafen.android.domain.open.agreement.OpenCheckoutPresentableBuilder;
import com.syvafen.android.json.LocalSerializationExclusionStrategy;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.utils.PhotoUploadableUtils;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Completable;
import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every network method flatMaps the Single from the inherited createSingle into exactly one
 * OpenRentalService call. File reads and writes use the Gson set up in registerTypeAdapter.
 */
public class OpenRentalRepository extends AbstractRepository {

    private static final String TAG = LogUtil.makeLogTag(OpenRentalRepository.class);

    /**
     * mkdirs runs on every call, so callers get a folder they can write into; it does nothing when
     * the folder already exists. On Android's Unix file system, the leading slash in the child
     * path is joined under the files directory rather than treated as an absolute path.
     */
    public static File getOpenAgreementFolder(Context context) {
        File folder = new File(context.getFilesDir(), "/open-agreements");
        folder.mkdirs();
        return folder;
    }

    public static File getOpenAgreementFolder(Context context, long rentalId) {
        // Locale.ENGLISH keeps %d as ASCII digits whatever the device locale. For example, rental
        // 42 gives <filesDir>/open-agreements/42/.
        File folder = new File(context.getFilesDir(), String.format(Locale.ENGLISH, "/open-agreements/%d/", rentalId));
        folder.mkdirs();
        return folder;
    }

    public static File getOpenAgreementFile(Context context, long rentalId) {
        File folder = getOpenAgreementFolder(context, rentalId);
        // For rental 42 this is open-agreements/42/42-open-agreement.json. It sits in the same
        // folder as the photos, so deleteAgreement removes both together.
        return new File(folder, String.format(Locale.ENGLISH, "%d-open-agreement.json", rentalId));
    }

    /**
     * Only builds the path and does not create the file. For rental 42 and cameraIndex 3 it gives
     * 42-checkin-exterior-3.jpg in that rental's folder; the int index widens to long for the
     * shared helper.
     */
    public static File createCheckinInspectionPictureFile(Context context, long rentalId, int cameraIndex) {
        return createInspectionPictureFile(context, rentalId, cameraIndex, "%d-checkin-exterior-%d.jpg");
    }

    public static File createCheckinInteriorInspectionPictureFile(Context context, long rentalId, long idx) {
        return createInspectionPictureFile(context, rentalId, idx, "%d-checkin-interior-%d.jpg");
    }

    public static File createCheckoutInspectionPictureFile(Context context, long rentalId, int cameraIndex) {
        return createInspectionPictureFile(context, rentalId, cameraIndex, "%d-checkout-exterior-%d.jpg");
    }

    public static File createCheckoutDamagesPictureFile(Context context, long rentalId, long idx) {
        return createInspectionPictureFile(context, rentalId, idx, "%d-checkout-damages-%d.jpg");
    }

    /**
     * The template must hold two %d placeholders, filled in order with rentalId and then idx.
     * Calling getOpenAgreementFolder also makes sure the folder exists before a camera writes to
     * the path.
     */
    private static File createInspectionPictureFile(Context context, long rentalId, long idx, String template) {
        File folder = getOpenAgreementFolder(context, rentalId);
        return new File(folder, String.format(Locale.ENGLISH, template, rentalId, idx));
    }

    public OpenRentalRepository(Context context) {
        super(context);
    }

    /**
     * The factories are added after the base class's adapters. The exclusion strategy is
     * registered for serialization only, so the fields it drops are left out when the agreement is
     * written but are still read when a saved file is parsed.
     */
    @Override
    protected void registerTypeAdapter(GsonBuilder builder) {
        super.registerTypeAdapter(builder);
        builder.registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new IsoDateTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new FileTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new UriTypeAdapterFactory());
        builder.addSerializationExclusionStrategy(new LocalSerializationExclusionStrategy());
    }

    /**
     * All step values are read when this method is called, not when the Single is subscribed. The
     * request therefore carries the agreement as it was at call time, and a null step throws here
     * rather than inside the Single. The header is sent as Token token="<userToken>".
     */
    public Single<Void> postOpenCheckin(OpenAgreement agreement, String userToken) {

        // The presentable JSON is built on the calling thread before the request chain exists.
        final String agreementPresentable = new OpenCheckinPresentableBuilder(context, agreement).toJson();

        OpenAgreementCheckin.Steps steps = agreement.checkin().steps();

        final OpenAgreementCheckin.InteriorInspection interiorInspection = steps.interiorInspection();
        final OpenAgreementMileage mileage = steps.mileage();
        final OpenAgreementLock unlock = steps.unlock();
        final OpenAgreementFuel fuel = steps.fuel();
        // If the user set no fuel value, the previous rental's fuel level is passed to
        // defaultIfNull as the fallback.
        final Integer fuelLevel = ObjectUtils.defaultIfNull(fuel.value(), fuel.previousRentalFuelLevel());

        final List<String> exteriorInspectionPhotosUrls = PhotoUploadableUtils.getPhotoUrls(steps.exteriorInspection());
        final List<String> interiorInspectionPhotosUrls = PhotoUploadableUtils.getPhotoUrls(steps.interiorInspection());
        
        // Fields that are null, such as a missing description, are left out of the form body by
        // Retrofit.
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.postOpenCheckin(
                        agreement.rentalId(),
                        agreement,
                        agreementPresentable,
                        exteriorInspectionPhotosUrls,
                        interiorInspectionPhotosUrls,
                        interiorInspection.description(),
                        interiorInspection.isDirty(),
                        mileage.value(),
                        unlock.completedAt(),
                        fuel.isAuto(),
                        fuelLevel,
                        String.format("Token token=\"%s\"", userToken)));
    }
    
    

    /**
     * Values are read when the method is called, as in postOpenCheckin. The fuel value here is
     * sent without any fallback to a previous level.
     */
    public Single<Void> postOpenCheckout(OpenAgreement agreement, String userToken) {

        final String agreementPresentable = new OpenCheckoutPresentableBuilder(context, agreement).toJson();

        OpenAgreementCheckout.Steps steps = agreement.checkout().steps();

        final OpenAgreementMileage mileage = steps.mileage();
        final OpenAgreementLock lock = steps.lock();
        final CarCoordinates coordinates = lock.coordinates();
        final OpenAgreementFuel fuel = steps.fuel();
        final OpenAgreementCheckout.Damages damages = steps.damages();

        // When the lock step has no coordinates, both values stay null and Retrofit omits the
        // latitude and longitude fields.
        final Double latitude = coordinates == null ? null : coordinates.getLatitude();
        final Double longitude = coordinates == null ? null : coordinates.getLongitude();

        List<String> exteriorInspectionPhotosUrls = PhotoUploadableUtils.getPhotoUrls(steps.exteriorInspection());
        List<String> damagesPhotosUrls = PhotoUploadableUtils.getPhotoUrls(damages);

        // The damages description and photo URLs are sent only when hasBeenDamaged is true;
        // otherwise both are null and left out of the request.
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.postOpenCheckout(
                                agreement.rentalId(),
                                agreement,
                                agreementPresentable,
                                exteriorInspectionPhotosUrls,
                                mileage.value(),
                                mileage.getDistanceDriven(),
                                lock.completedAt(),
                                fuel.isAuto(),
                                fuel.value(),
                                damages.hasBeenDamaged() ? damages.description() : null,
                                damages.hasBeenDamaged() ? damagesPhotosUrls : null,
                                latitude,
                                longitude,
                                String.format("Token token=\"%s\"", userToken)));
    }

    /**
     * The server's location for the rental's car, with no auth header added here.
     */
    public Single<CarLocate> openCarLocate(long rentalId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarLocate(rentalId));
    }

    /**
     * The single-argument overload POSTs to create a lock command. The overload with commandId
     * GETs that same command's current state, so a caller can start a command and then poll it.
     */
    public Single<CarLock> openCarLocks(long rentalId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarLocks(rentalId));
    }

    /**
     * commandId must come from a CarLock returned by the POST overload for the same rental.
     */
    public Single<CarLock> openCarLocks(long rentalId, long commandId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarLocks(rentalId, commandId));
    }

    /**
     * Same create-then-poll pair as openCarLocks, on the central-lock endpoint.
     */
    public Single<CarLock> openCarCentralLocks(long rentalId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarCentralLocks(rentalId));
    }

    public Single<CarLock> openCarCentralLocks(long rentalId, long commandId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarCentralLocks(rentalId, commandId));
    }

    /**
     * Same create-then-poll pair, on the unlock endpoint.
     */
    public Single<CarLock> openCarUnlocks(long rentalId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarUnlocks(rentalId));
    }

    public Single<CarLock> openCarUnlocks(long rentalId, long commandId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarUnlocks(rentalId, commandId));
    }

    /**
     * Same create-then-poll pair, on the central-unlock endpoint.
     */
    public Single<CarLock> openCarCentralUnlocks(long rentalId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarCentralUnlocks(rentalId));
    }

    public Single<CarLock> openCarCentralUnlocks(long rentalId, long commandId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.openCarCentralUnlocks(rentalId, commandId));
    }

    /**
     * The server's agreement is first stamped with rentalId and then passed through
     * saveUserToken's identity function. Because saveUserToken runs as the chain is built, the
     * session token is stored for this rental even if the request later fails or is never
     * subscribed.
     */
    public Single<OpenAgreement> newAgreement(long rentalId) {
        return createSingle(OpenRentalService.class)
                .flatMap(rentalsService -> rentalsService.newOpenAgreement(rentalId))
                .map(mapNewAgreement(rentalId))
                .map(saveUserToken(rentalId));
    }

    // Stores the current API token for the rental when the chain is built; the returned function passes the agreement through.
    private Func1<OpenAgreement, OpenAgreement> saveUserToken(long rentalId) {
        SessionManager sessionManager = SessionManager.getInstance();
        new AgreementPostTokenManager(context).setUserToken(rentalId, sessionManager.getApiToken());
        return openAgreement -> openAgreement;
    }

    /**
     * toBuilder copies the agreement with only rentalId replaced; saveAgreement later picks the
     * file path from this id.
     */
    private Func1<OpenAgreement, OpenAgreement> mapNewAgreement(long rentalId) {
        return openAgreement -> openAgreement.toBuilder().rentalId(rentalId).build();
    }

    /**
     * May emit null, both when no file exists yet and when the file could not be parsed.
     */
    public Single<OpenAgreement> loadAgreement(final Context context, final long rentalId) {
        return openAgreementFile(context, rentalId).map(fileToAgreement());
    }


    /**
     * Emits the same agreement object once the write attempt ends. A failed write is logged and
     * swallowed, so the Single still succeeds.
     */
    public Single<OpenAgreement> saveAgreement(final Context context, final OpenAgreement openAgreement) {
        return openAgreementFile(context, openAgreement.rentalId()).flatMap(file -> agreementToFile(openAgreement, file));
    }

    /**
     * Deletes the JSON file and then the whole rental folder, photos included. An IOException from
     * the folder delete is logged and the Completable still completes.
     */
    public Completable deleteAgreement(Context context, long rentalId) {
        return openAgreementFile(context, rentalId).flatMapCompletable(agreementFile -> Completable.fromAction(() -> {
            agreementFile.delete();
            try {
                FileUtils.deleteDirectory(agreementFile.getParentFile());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }));
    }

    /**
     * fromCallable also runs mkdirs on the rental folder. observeOn(io) moves the downstream map
     * or flatMap, and so the actual file work, onto the io scheduler.
     */
    private static Single<File> openAgreementFile(final Context context, final long openAgreementId) {
        return Single.fromCallable(() -> getOpenAgreementFile(context, openAgreementId)).observeOn(Schedulers.io());
    }

    /**
     * A missing file yields null with no error and no lock taken.
     */
    private Func1<File, OpenAgreement> fileToAgreement() {
        return file -> {
            if (!file.exists()) {
                return null;
            }

            // The lock is on the class, not the instance, so it serializes reads and writes across
            // every repository object in the process.
            synchronized (OpenRentalRepository.class) {

                FileReader in = null;

                try {
                    in = new FileReader(file);
                    // Any failure, including malformed JSON, is sent to Crashlytics and logged,
                    // and the function falls through to return null.
                    return getGson().fromJson(in, OpenAgreement.class);
                } catch (Exception e) {
                    CrashlyticsUtils.logException(e);
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    IOUtils.closeQuietly(in);
                }

                return null;
            }
        };
    }

    /**
     * Writes the JSON to <name>.tmp in the same folder and then renames it over the target. A
     * half-finished write therefore never replaces the saved file. On failure the temp file is
     * deleted and the earlier file is left as it was.
     */
    private Single<OpenAgreement> agreementToFile(OpenAgreement openAgreement, File openAgreementFile) {
        return Completable.<OpenAgreement>fromAction(() -> {
            synchronized (OpenRentalRepository.class) {
                FileWriter out = null;
                File tmpFile = new File(openAgreementFile.getParentFile(), openAgreementFile.getName() + ".tmp");

                try {
                    out = new FileWriter(tmpFile);
                    getGson().toJson(openAgreement, out);
                    // The writer is closed before the rename so all the JSON is flushed to the
                    // temp file; the later closeQuietly is then a no-op.
                    out.close();
                    // renameTo reports failure only through its boolean result, so it is turned
                    // into an exception to reach the cleanup in the catch block.
                    if (!tmpFile.renameTo(openAgreementFile)) {
                        throw new IOException("Can't replace " + openAgreementFile);
                    }
                } catch (Exception e) {
                    CrashlyticsUtils.logException(e);
                    Log.e(TAG, e.getMessage(), e);
                    tmpFile.delete();
                } finally {
                    IOUtils.closeQuietly(out);
                }

            }
        }).toSingleDefault(openAgreement).observeOn(Schedulers.io());
    }

    /**
     * Paths are relative to the base URL that createSingle's Retrofit instance uses. Each lock
     * action has a POST that starts a command and a GET that reads it back by commandId.
     */
    private interface OpenRentalService {

        @GET("rentals/{rentalId}/open/agreement/new")
        Single<OpenAgreement> newOpenAgreement(@Path("rentalId") long rentalId);

        @POST("rentals/{rentalId}/open/checkin")
        @FormUrlEncoded
        Single<Void> postOpenCheckin(@Path("rentalId") long rentalId,
                                       @Json @Field("agreement_data") OpenAgreement agreement,
                                       @Field("agreement_presentable") String agreementPresentable,
                                       @Field("exterior_inspection_photos_urls[]") List<String> exteriorInspectionPhotosUrls,
                                       @Field("interior_inspection_photos_urls[]") List<String> interiorInspectionPhotosUrls,
                                       @Field("interior_inspection_comment") String interiorInspectionComment,
                                       @Field("interior_inspection_cleaning_required") Boolean interiorInspectionCleaningRequired,
                                       @Field("mileage") Integer mileage,
                                       @Field("closed_at") String closedAt,
                                       @Field("is_fuel_level_auto") Boolean isFuelAuto,
                                       @Field("fuel_level") Integer fuelLevel,
                                       @Header("Authorization") String userToken);

        @POST("rentals/{rentalId}/open/checkout")
        @FormUrlEncoded
        Single<Void> postOpenCheckout(@Path("rentalId") long rentalId,
                                        @Json @Field("agreement_data") OpenAgreement openAgreement,
                                        @Field("agreement_presentable") String agreementPresentable,
                                        @Field("exterior_inspection_photos_urls[]") List<String> exteriorInspectionPhotosUrls,
                                        @Field("mileage") Integer mileage,
                                        @Field("distance_driven") int distanceDriven,
                                        @Field("closed_at") String closedAt,
                                        @Field("is_fuel_level_auto") Boolean isFuelAuto,
                                        @Field("fuel_level") Integer fuelLevel,
                                        @Field("damages_description") String damagesDescription,
                                        @Field("damages_photos_urls[]") List<String> damagesPhotosUrls,
                                        @Field("latitude") Double latitude,
                                        @Field("longitude") Double longitude,
                                        @Header("Authorization") String userToken);

        @GET("rentals/{rentalId}/open/car/location")
        Single<CarLocate> openCarLocate(@Path("rentalId") long rentalId);

        @POST("rentals/{rentalId}/open/car/locks")
        Single<CarLock> openCarLocks(@Path("rentalId") long rentalId);

        @GET("rentals/{rentalId}/open/car/locks/{commandId}")
        Single<CarLock> openCarLocks(@Path("rentalId") long rentalId, @Path("commandId") long commandId);

        @POST("rentals/{rentalId}/open/car/lock_central_locks")
        Single<CarLock> openCarCentralLocks(@Path("rentalId") long rentalId);

        @GET("rentals/{rentalId}/open/car/lock_central_locks/{commandId}")
        Single<CarLock> openCarCentralLocks(@Path("rentalId") long rentalId, @Path("commandId") long commandId);

        @POST("rentals/{rentalId}/open/car/unlocks")
        Single<CarLock> openCarUnlocks(@Path("rentalId") long rentalId);

        @GET("rentals/{rentalId}/open/car/unlocks/{commandId}")
        Single<CarLock> openCarUnlocks(@Path("rentalId") long rentalId, @Path("commandId") long commandId);

        @POST("rentals/{rentalId}/open/car/unlock_central_locks")
        Single<CarLock> openCarCentralUnlocks(@Path("rentalId") long rentalId);

        @GET("rentals/{rentalId}/open/car/unlock_central_locks/{commandId}")
        Single<CarLock> openCarCentralUnlocks(@Path("rentalId") long rentalId, @Path("commandId") long commandId);

    }
}
