/*
 * Keeps rental agreements for each rental in local storage and sends them to the server, together
 * with the car commands tied to those rentals. Check-in and check-out flatten an Agreement's steps
 * into form fields and post them through the private Retrofit interface AgreementService. The car
 * lock, unlock and token calls pass straight through to that interface. Agreements are kept as
 * JSON under files/agreements/<rentalId>/, next to an encrypted car token and the inspection
 * photos. Reads, writes and deletes of agreement files hold a lock on the class object, so callers
 * on different threads and instances take turns on the same files.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.text.TextUtils
import com.syvafen.android.annotation.Json
import com.syvafen.android.data.model.rental.CarLocation
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.CarState
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.model.rental.agreement.InteriorInspection
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.model.serialization.AgreementInteriorInspectionDeserializer
import com.syvafen.android.data.network.FileTypeAdapterFactory
import com.syvafen.android.data.network.IsoDateTypeAdapterFactory
import com.syvafen.android.data.network.UriTypeAdapterFactory
import com.syvafen.android.domain.rental.agreement.AgreementPostTokenManager
import com.syvafen.android.domain.rental.agreement.CheckinPresentableBuilder
import com.syvafen.android.domain.rental.agreement.CheckoutPresentableBuilder
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.utils.PhotoUploadableUtils
import com.syvafen.android.utils.SecureStreamHelper
import com.raltatia.timber.Timber
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.spec.InvalidParameterSpecException
import java.util.Date
import java.util.Locale
import javax.crypto.NoSuchPaddingException
import kotlin.io.walkTopDown
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

class RentalAgreementRepository(context: Context) : AbstractRepository(context) {

    /**
     * Root folder used by the overloads without a Context; the companion helpers use the Context
     * they are given instead.
     */
    private val filesDir: File = context.filesDir

    /**
     * The Retrofit interface is built through the base class's create on first access, not when
     * the repository is constructed.
     */
    private val service by lazy { create(AgreementService::class.java) }

    /**
     * Calls the base registration first, then adds factories for ISO dates, File and Uri values,
     * and a dedicated deserializer for InteriorInspection.
     */
    override fun registerTypeAdapter(gsonBuilder: GsonBuilder) {
        super.registerTypeAdapter(gsonBuilder)
        gsonBuilder.registerTypeAdapterFactory(IsoDateTypeAdapterFactory())
        gsonBuilder.registerTypeAdapterFactory(FileTypeAdapterFactory())
        gsonBuilder.registerTypeAdapterFactory(UriTypeAdapterFactory())
        gsonBuilder.registerTypeAdapter(
            InteriorInspection::class.java,
            AgreementInteriorInspectionDeserializer()
        )
    }

    /**
     * Requires agreement.checkin to be non-null, or the !! throws. Each optional step that is
     * missing turns its fields into null, and Retrofit leaves out null form fields and a null
     * Authorization header.
     */
    suspend fun postCheckin(agreement: Agreement, token: String?): Response<Void> {
        val presentable = CheckinPresentableBuilder(context, agreement).toJson()
        val checkin = agreement.checkin!!
        val steps = checkin.steps
        // At check-in, the completion time and coordinates come from the unlock step and are sent
        // as closed_at, latitude and longitude.
        val lock = steps.unlock
        val closedAt = lock?.completedAt
        val coordinates = lock?.coordinates
        val latitude = coordinates?.latitude
        val longitude = coordinates?.longitude
        val fuel = steps.fuel
        // Falls back to the previous rental's level when no value was entered. For example, value
        // null and previousRentalFuelLevel 6 sends 6, and null for both omits fuel_level.
        val fuelLevelValue = fuel?.value ?: fuel?.previousRentalFuelLevel
        val fuelLevelRawValue = fuel?.rawValue
        // The form field takes a single URL, so only the first photo URL of the fuel step is sent.
        val fuelLevelPhoto = fuel?.let { PhotoUploadableUtils.getPhotoUrls(it) }?.firstOrNull()
        val fuelLevelContestation = fuel?.contestationValue
        val autoFuelLevel = fuel?.isAuto ?: false
        // True only when the level is automatic and an override value exists. isAuto false with
        // overrideValue 3 gives false, and isAuto true with overrideValue null also gives false.
        val overrideFuelLevel = (fuel?.overrideValue != null) && autoFuelLevel
        val exterieurInspection = steps.exteriorInspection
        val exteriorInspectionPictures =
            exterieurInspection?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val interiorInspection = steps.interiorInspection
        val cleanlinessInspection = interiorInspection?.cleanliness
        val cleanlinessPictures =
            cleanlinessInspection?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val cleanlinessRating = cleanlinessInspection?.cleanlinessRating
        val cleanlinessSelectedTags =
            cleanlinessInspection?.cleanlinessSelectedTags?.mapNotNull { it.value }
        val damagesInspection = interiorInspection?.damages
        val frontDamagesPhotos =
            damagesInspection?.frontDamages?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val backDamagesPhotos =
            damagesInspection?.backDamages?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val frontDamagesOverviewPhotos = damagesInspection?.frontDamages?.overviewPhoto
            ?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val backDamagesOverviewPhotos = damagesInspection?.backDamages?.overviewPhoto
            ?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val frontDamageSelectedTags =
            damagesInspection?.frontDamages?.damageSelectedTags?.mapNotNull { it.value }
        val backDamageSelectedTags =
            damagesInspection?.backDamages?.damageSelectedTags?.mapNotNull { it.value }
        val mileage = steps.mileage
        val mileage_value = mileage?.value
        // Only the first mileage photo URL is sent, for the same reason as the fuel photo.
        val mileage_photo = mileage?.let { PhotoUploadableUtils.getPhotoUrls(it) }?.firstOrNull()
        // Arguments are matched to the interface by position, and many share the type
        // List<String>?. Swapping two of them still compiles but posts data under the wrong field
        // name, so keep this order identical to AgreementService.postCheckin.
        return service.postCheckin(
            agreement.rentalId,
            agreement.rental.agreementType,
            agreement,
            presentable,
            exteriorInspectionPictures,
            cleanlinessPictures,
            cleanlinessRating,
            cleanlinessSelectedTags,
            frontDamagesPhotos,
            backDamagesPhotos,
            frontDamagesOverviewPhotos,
            backDamagesOverviewPhotos,
            frontDamageSelectedTags,
            backDamageSelectedTags,
            mileage_photo,
            mileage_value,
            closedAt,
            fuelLevelPhoto,
            autoFuelLevel,
            fuelLevelValue,
            fuelLevelRawValue,
            fuelLevelContestation,
            overrideFuelLevel,
            latitude,
            longitude,
            token?.let { "Token token=$it" }
        )
    }

    /**
     * Requires agreement.checkout to be non-null, or the !! throws. Unlike check-in, this uses the
     * lock step for closed_at and coordinates. It also sends the damages and charging steps, and
     * it sends only the overview photos of the interior inspection.
     */
    suspend fun postCheckout(agreement: Agreement, token: String?): Response<Void> {
        val presentable = CheckoutPresentableBuilder(context, agreement).toJson()
        val checkout = agreement.checkout!!
        val steps = checkout.steps
        val charging = steps.charging
        val lock = steps.lock
        val closedAt = lock?.completedAt
        val coordinates = lock?.coordinates
        val latitude = coordinates?.latitude
        val longitude = coordinates?.longitude
        val fuel = steps.fuel
        val fuelLevelValue = fuel?.value ?: fuel?.previousRentalFuelLevel
        val fuelLevelRawValue = fuel?.rawValue
        val fuelLevelPhoto = fuel?.let { PhotoUploadableUtils.getPhotoUrls(it) }?.firstOrNull()
        val fuelLevelContestation = fuel?.contestationValue
        val autoFuelLevel = fuel?.isAuto ?: false
        // Defaults to false so the non-null auto_fuel_level_fallback field is sent even when there
        // is no fuel step.
        val autoFuelLevelFallback = fuel?.isAutoFallback ?: false
        val exterieurInspection = steps.exteriorInspection
        val exteriorInspectionPictures =
            exterieurInspection?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val interiorInspection = steps.interiorInspection
        val damagesInspection = interiorInspection?.damages
        val frontDamagesOverviewPhotos = damagesInspection?.frontDamages?.overviewPhoto
            ?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val backDamagesOverviewPhotos = damagesInspection?.backDamages?.overviewPhoto
            ?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        val damages = steps.damages
        // The damages description, photos and tags are sent only when damages were declared.
        // Otherwise they are null and left out, even if the step still holds earlier input.
        val hasDeclaredDamages = damages?.hasDeclaredDamages ?: false
        val damagesDescription = if (hasDeclaredDamages) damages?.description else null
        val damagesPhotos =
            if (hasDeclaredDamages) damages?.let { PhotoUploadableUtils.getPhotoUrls(it) } else null
        val damagesTags =
            if (hasDeclaredDamages) damages?.damageSelectedTags?.mapNotNull { it.value } else null
        val mileage = steps.mileage
        val mileage_value = mileage?.value
        val mileage_photo = mileage?.let { PhotoUploadableUtils.getPhotoUrls(it) }?.firstOrNull()
        // Taken from the mileage step as stored; it is not computed here.
        val distanceDriven = mileage?.distanceDriven
        val hasChargingProblems = charging?.hasChargingProblems
        val selectedProblemTags = charging?.selectedProblemTags?.mapNotNull { it.value }
        val problemDescription = charging?.problemDescription
        // Charging problem fields come from the charging step as they are, without the
        // declared-damages gating used above.
        val chargingProblemPhotosUrls = charging?.let { PhotoUploadableUtils.getPhotoUrls(it) }
        // Positional call like postCheckin: keep the order in step with
        // AgreementService.postCheckout.
        return service.postCheckout(
            agreement.rentalId,
            agreement.rental.agreementType,
            agreement,
            presentable,
            exteriorInspectionPictures,
            mileage_photo,
            mileage_value,
            distanceDriven,
            closedAt,
            fuelLevelPhoto,
            autoFuelLevel,
            fuelLevelValue,
            fuelLevelRawValue,
            fuelLevelContestation,
            autoFuelLevelFallback,
            frontDamagesOverviewPhotos,
            backDamagesOverviewPhotos,
            damagesDescription,
            damagesPhotos,
            damagesTags,
            latitude,
            longitude,
            hasChargingProblems,
            selectedProblemTags,
            problemDescription,
            chargingProblemPhotosUrls,
            token?.let { "Token token=$it" })
    }

    /**
     * The methods from here through getCarToken(rentalId, type, tokenId) pass their arguments
     * straight to the matching AgreementService call. The post variants create a command or token
     * on the server, and the get variants read one back by its id under the same path.
     */
    suspend fun getCarLocation(rentalId: Long, type: AgreementType): CarLocation {
        return service.getCarLocation(rentalId, type)
    }

    suspend fun postCarLock(rentalId: Long, type: AgreementType): CarResult {
        return service.postCarLock(rentalId, type)
    }

    suspend fun getCarLock(rentalId: Long, type: AgreementType, commandId: Long): CarResult {
        return service.getCarLock(rentalId, type, commandId)
    }

    suspend fun postCarCentralLock(rentalId: Long, type: AgreementType): CarResult {
        return service.postCarCentralLock(rentalId, type)
    }

    suspend fun getCarCentralLock(
        rentalId: Long,
        type: AgreementType,
        commandId: Long
    ): CarResult {
        return service.getCarCentralLock(rentalId, type, commandId)
    }

    suspend fun postCarUnlock(rentalId: Long, type: AgreementType): CarResult {
        return service.postCarUnlock(rentalId, type)
    }

    suspend fun getCarUnlock(rentalId: Long, type: AgreementType, commandId: Long): CarResult {
        return service.getCarUnlock(rentalId, type, commandId)
    }

    suspend fun postCarCentralUnlock(rentalId: Long, type: AgreementType): CarResult {
        return service.postCarCentralUnlock(rentalId, type)
    }

    suspend fun getCarCentralUnlock(
        rentalId: Long,
        type: AgreementType,
        commandId: Long
    ): CarResult {
        // Resolves to the three-argument postCarCentralUnlock overload, which issues the GET on
        // unlock_central_locks/{commandId}; the two-argument one is the POST.
        return service.postCarCentralUnlock(rentalId, type, commandId)
    }

    suspend fun postCarToken(rentalId: Long, type: AgreementType): CarToken {
        return service.postCarToken(rentalId, type)
    }

    suspend fun getCarToken(rentalId: Long, type: AgreementType, tokenId: Long): CarToken {
        return service.getCarToken(rentalId, type, tokenId)
    }

    /**
     * Reads the token from the encrypted car-token file of the rental. Returns null when that file
     * is absent, and also when decryption or parsing throws; any such Throwable is only logged.
     */
    fun getCarToken(context: Context, rentalId: Long): CarToken? {
        val file = getCarTokenFile(context, rentalId)
        if (!file.exists()) {
            return null
        }
        val helper = SecureStreamHelper()
        return try {
            val carToken = helper.decrypt(file).use { `is` ->
                gson.fromJson(
                    InputStreamReader(`is`),
                    CarToken::class.java
                )
            }
            carToken
        } catch (t: Throwable) {
            Timber.e(t, "Can't get Car Token #$rentalId")
            null
        }
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        InvalidParameterSpecException::class,
        NoSuchPaddingException::class
    )
    /**
     * Overwrites the rental's encrypted token file. Unlike getCarToken, errors are not caught and
     * reach the caller as the declared exceptions.
     */
    fun saveCarToken(context: Context, rentalId: Long, carToken: CarToken) {
        val file = getCarTokenFile(context, rentalId)
        val helper = SecureStreamHelper()
        helper.encrypt(file).use { os ->
            val writer = OutputStreamWriter(os)
            // The writer is flushed while the stream is still open, so the buffered JSON reaches
            // the encrypting stream before use closes it.
            gson.toJson(carToken, writer)
            writer.flush()
        }
    }

    /**
     * The result of delete is ignored. Because getCarTokenFile creates the rental folder, calling
     * this for an unknown rental leaves an empty folder behind.
     */
    fun deleteCarToken(context: Context, rentalId: Long) {
        getCarTokenFile(context, rentalId).delete()
    }

    /**
     * Returns null when listing the agreements folder fails, and an empty list when no folder
     * qualifies. Only folders whose names are all digits count, and a rental whose agreement file
     * is missing or unreadable is skipped. No lock is held across the loop; fileToAgreement takes
     * it for each file.
     */
    fun loadAgreements(context: Context): List<Agreement>? {
        val agreementDirs =
            getAgreementFolder(context).listFiles { pathname: File -> pathname.isDirectory }
        if (agreementDirs != null) {
            val digitNamedDirs: MutableList<File> = ArrayList()
            for (dir in agreementDirs) {
                if (TextUtils.isDigitsOnly(dir.name)) {
                    digitNamedDirs.add(dir)
                }
            }
            return digitNamedDirs.flatMap {
                // A digit-only name too long for a Long makes toLong throw NumberFormatException.
                val rentalId = it.name.toLong()
                val agreement = fileToAgreement(getAgreementFile(context, rentalId))
                if (agreement != null) listOf(agreement) else listOf()
            }
        }
        return null
    }

    /**
     * Every endpoint is scoped by rental id and agreement type in the path. Command endpoints come
     * in pairs: a POST to a collection and a GET on one item by id.
     */
    private interface AgreementService {

        @GET("rentals/{rentalId}/{type}/car/location")
        suspend fun getCarLocation(
            @Path("rentalId") rentalId: Long, @Path(
                "type"
            ) type: AgreementType
        ): CarLocation

        @POST("rentals/{rentalId}/{type}/car/locks")
        suspend fun postCarLock(
            @Path("rentalId") rentalId: Long, @Path("type") type: AgreementType
        ): CarResult

        @GET("rentals/{rentalId}/{type}/car/locks/{commandId}")
        suspend fun getCarLock(
            @Path("rentalId") rentalId: Long,
            @Path(
                "type"
            ) type: AgreementType, @Path("commandId") commandId: Long
        ): CarResult

        @POST("rentals/{rentalId}/{type}/car/lock_central_locks")
        suspend fun postCarCentralLock(
            @Path("rentalId") rentalId: Long, @Path(
                "type"
            ) type: AgreementType
        ): CarResult

        @GET("rentals/{rentalId}/{type}/car/lock_central_locks/{commandId}")
        suspend fun getCarCentralLock(
            @Path("rentalId") rentalId: Long,
            @Path(
                "type"
            ) type: AgreementType, @Path("commandId") commandId: Long
        ): CarResult

        @POST("rentals/{rentalId}/{type}/car/unlocks")
        suspend fun postCarUnlock(
            @Path("rentalId") rentalId: Long, @Path(
                "type"
            ) type: AgreementType
        ): CarResult

        @GET("rentals/{rentalId}/{type}/car/unlocks/{commandId}")
        suspend fun getCarUnlock(
            @Path("rentalId") rentalId: Long,
            @Path(
                "type"
            ) type: AgreementType, @Path("commandId") commandId: Long
        ): CarResult

        @POST("rentals/{rentalId}/{type}/car/unlock_central_locks")
        suspend fun postCarCentralUnlock(
            @Path("rentalId") rentalId: Long, @Path(
                "type"
            ) type: AgreementType
        ): CarResult

        /**
         * Shares its name with the POST above but is a GET on one command; Kotlin picks between
         * the two by argument count.
         */
        @GET("rentals/{rentalId}/{type}/car/unlock_central_locks/{commandId}")
        suspend fun postCarCentralUnlock(
            @Path("rentalId") rentalId: Long,
            @Path(
                "type"
            ) type: AgreementType, @Path("commandId") commandId: Long
        ): CarResult

        @POST("rentals/{rentalId}/{type}/car/tokens")
        suspend fun postCarToken(
            @Path("rentalId") rentalId: Long, @Path(
                "type"
            ) type: AgreementType
        ): CarToken

        @GET("rentals/{rentalId}/{type}/car/tokens/{tokenId}")
        suspend fun getCarToken(
            @Path("rentalId") rentalId: Long,
            @Path(
                "type"
            ) type: AgreementType, @Path("tokenId") tokenId: Long
        ): CarToken

        /**
         * The four with_token endpoints send the token id, an optional error and a completion time
         * as query parameters, with the car state in a JSON body. Null query values are left out
         * by Retrofit.
         */
        @POST("rentals/{rentalId}/{type}/car/unlocks/with_token")
        suspend fun postCarUnlockWithToken(
            @Path(
                "rentalId"
            ) rentalId: Long, @Path("type") type: AgreementType,
            @Query("token_id") tokenId: Long,
            @Query("error") error: String?,
            @Query(
                "completed_at"
            ) completedAt: Date?,
            @Body carState: CarStateWrapper
        ): Response<Void>

        @POST("rentals/{rentalId}/{type}/car/locks/with_token")
        suspend fun postCarLockWithToken(
            @Path(
                "rentalId"
            ) rentalId: Long, @Path("type") type: AgreementType,
            @Query("token_id") tokenId: Long,
            @Query("error") error: String?,
            @Query(
                "completed_at"
            ) completedAt: Date?,
            @Body carState: CarStateWrapper
        ): Response<Void>

        @POST("rentals/{rentalId}/{type}/car/unlock_central_locks/with_token")
        suspend fun postCarCentralUnlockWithToken(
            @Path(
                "rentalId"
            ) rentalId: Long, @Path("type") type: AgreementType,
            @Query("token_id") tokenId: Long,
            @Query("error") error: String?,
            @Query(
                "completed_at"
            ) completedAt: Date?,
            @Body carState: CarStateWrapper
        ): Response<Void>

        @POST("rentals/{rentalId}/{type}/car/lock_central_locks/with_token")
        suspend fun postCarCentralLockWithToken(
            @Path(
                "rentalId"
            ) rentalId: Long, @Path("type") type: AgreementType,
            @Query("token_id") tokenId: Long,
            @Query("error") error: String?,
            @Query(
                "completed_at"
            ) completedAt: Date?,
            @Body carState: CarStateWrapper
        ): Response<Void>

        @GET("rentals/{rentalId}/{type}/agreement/new")
        suspend fun newAgreement(
            @Path("rentalId") rentalId: Long, @Path(
                "type"
            ) type: AgreementType
        ): Agreement

        /**
         * Form-encoded. Fields named with [] take lists, and Retrofit writes one key=value pair
         * per element; for example, two photo URLs become two exterior_inspection_photos_urls[]
         * pairs.
         */
        @FormUrlEncoded
        @POST("rentals/{rentalId}/{type}/checkin")
        suspend fun postCheckin(
            @Path("rentalId") rentalId: Long,
            @Path("type") type: AgreementType,
            @Field("agreement_data") @Json agreement: Agreement,
            @Field("agreement_presentable") presentable: String?,
            @Field("exterior_inspection_photos_urls[]") exteriorInspectionPhotosUrls: List<String>?,
            @Field("interior_inspection_cleanliness_photos_urls[]") cleanlinessPhotosUrls: List<String>?,
            @Field("interior_inspection_cleanliness_rating") cleanlinessRating: Int?,
            @Field("interior_inspection_cleanliness_tags[]") cleanlinessTags: List<String>?,
            @Field("interior_inspection_front_damage_photos_urls[]") frontDamagesPhotosUrls: List<String>?,
            @Field("interior_inspection_back_damage_photos_urls[]") backDamagesPhotosUrls: List<String>?,
            @Field("interior_inspection_front_overview_photos_urls[]") frontDamagesOverviewPhotosUrls: List<String>?,
            @Field("interior_inspection_back_overview_photos_urls[]") backDamagesOverviewPhotosUrls: List<String>?,
            @Field("interior_inspection_front_damage_tags[]") interiorInspectionFrontDamageTags: List<String>?,
            @Field("interior_inspection_back_damage_tags[]") interiorInspectionBackDamageTags: List<String>?,
            @Field("mileage_photo_url") mileagePhotoUrl: String?,
            @Field("mileage") mileage: Int?,
            @Field("closed_at") closedAt: Date?,
            @Field("fuel_gauge_photo_url") fuelLevelPhotoUrl: String?,
            @Field("is_fuel_level_auto") isFuelLevelAuto: Boolean?,
            @Field("fuel_level") fuelLevel: Int?,
            @Field("fuel_level_raw") fuelLevelRaw: Int?,
            @Field("fuel_level_contestation") fuelLevelContestation: Int?,
            @Field("has_fuel_level_override") hasFuelOverride: Boolean?,
            @Field("latitude") latitude: Double?,
            @Field("longitude") longitude: Double?,
            @Header("Authorization") authorizationToken: String?
        ): Response<Void>

        @FormUrlEncoded
        @POST("rentals/{rentalId}/{type}/checkout")
        suspend fun postCheckout(
            @Path("rentalId") rentalId: Long,
            @Path("type") type: AgreementType,
            @Field("agreement_data") @Json agreement: Agreement,
            @Field("agreement_presentable") presentable: String?,
            @Field(
                "exterior_inspection_photos_urls[]"
            ) exteriorInspectionPhotosUrls: List<String>?,
            @Field(
                "mileage_photo_url"
            ) mileagePhotoUrl: String?,
            @Field("mileage") mileage: Int?,
            @Field("distance_driven") distanceDriven: Int?,
            @Field("closed_at") closedAt: Date?,
            @Field("fuel_gauge_photo_url") fuelLevelPhotoUrl: String?,
            @Field("is_fuel_level_auto") isFuelLevelAuto: Boolean?,
            @Field("fuel_level") fuelLevel: Int?,
            @Field("fuel_level_raw") fuelLevelRaw: Int?,
            @Field("fuel_level_contestation") fuelLevelContestation: Int?,
            @Field("auto_fuel_level_fallback") autoFuelLevelFallback: Boolean,
            @Field("interior_inspection_front_overview_photos_urls[]") frontDamagesOverviewPhotosUrls: List<String>?,
            @Field("interior_inspection_back_overview_photos_urls[]") backDamagesOverviewPhotosUrls: List<String>?,
            @Field("damages_description") damagesDescription: String?,
            @Field("damages_photos_urls[]") damagesPhotosUrls: List<String>?,
            @Field("damages_tags[]") damagesTags: List<String>?,
            @Field("latitude") latitude: Double?,
            @Field("longitude") longitude: Double?,
            @Field("charging_problem_declaration") chargingProblemDeclaration: Boolean?,
            @Field("charging_problem_tags[]") chargingProblemTags: List<String>?,
            @Field("charging_problem_description") chargingProblemDescription: String?,
            @Field("charging_problem_photos_urls[]") chargingProblemPhotosUrls: List<String>?,
            @Header("Authorization") authorizationToken: String?
        ): Response<Void>
    }

    /**
     * Holds the same class-object lock as the save and delete methods. fileToAgreement takes that
     * lock again, which is fine because JVM monitors are reentrant.
     */
    fun loadAgreement(context: Context, rentalId: Long): Agreement? {
        Timber.i("loadAgreement $rentalId")
        synchronized(RentalAgreementRepository::class.java) {
            return fileToAgreement(getAgreementFile(context, rentalId))
        }
    }

    /**
     * The returned copy has its rentalId and agreementType overwritten with the requested values,
     * whatever the server sent. The current API token is then stored for the rental. The agreement
     * is not written to disk here, so callers must call saveAgreement to keep it.
     */
    suspend fun newAgreement(rentalId: Long, type: AgreementType): Agreement {
        Timber.i("newAgreement $rentalId")
        val agreement = service.newAgreement(rentalId, type)
        val fixedAgreement =
            agreement.copy(rentalId = rentalId, rental = agreement.rental.copy(agreementType = type))
        saveUserToken(rentalId)
        return fixedAgreement
    }

    /**
     * Resolves the path through the given Context's files folder; saveAgreement(agreement) does
     * the same through the repository's filesDir.
     */
    fun saveAgreement(context: Context, agreement: Agreement): Agreement {
        Timber.i("saveAgreement $agreement")
        synchronized(RentalAgreementRepository::class.java) {
            return agreementToFile(
                agreement,
                getAgreementFile(context, agreement.rentalId)
            )
        }
    }

    /**
     * Same as loadAgreement(context, rentalId) but reads under the repository's filesDir.
     */
    fun loadAgreement(rentalId: Long): Agreement? {
        Timber.i("loadAgreement $rentalId")
        synchronized(RentalAgreementRepository::class.java) {
            return fileToAgreement(getAgreementFile(rentalId))
        }
    }

    fun saveAgreement(agreement: Agreement): Agreement {
        Timber.i("saveAgreement $agreement")
        synchronized(RentalAgreementRepository::class.java) {
            return agreementToFile(
                agreement,
                getAgreementFile(agreement.rentalId)
            )
        }
    }

    /**
     * Creates the rental folder as a side effect, so even a read of a missing agreement leaves an
     * empty folder behind.
     */
    private fun getAgreementFolder(rentalId: Long): File {
        val agreementsDir = getAgreementFolder()
        val rentalDir = File(agreementsDir, rentalId.toString())
        if (!rentalDir.exists()) {
            rentalDir.mkdirs()
        }
        return rentalDir
    }

    private fun getAgreementFile(rentalId: Long): File {
        val rentalDir = getAgreementFolder(rentalId)
        // For rentalId 42 this gives agreements/42/42-agreement.json; Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale.
        return File(rentalDir, String.format(Locale.ENGLISH, "%d-agreement.json", rentalId))
    }

    private fun getAgreementFolder(): File {
        // The leading slash is harmless because File(parent, child) joins the child under the
        // parent, giving <filesDir>/agreements.
        val agreements = File(filesDir, "/agreements")
        agreements.mkdirs()
        return agreements
    }

    /**
     * Returns null for a missing file, and also for one that cannot be read or parsed; that
     * failure is only logged. The debug log writes the full agreement JSON.
     */
    private fun fileToAgreement(file: File): Agreement? {
        return if (file.exists()) {
            var reader: FileReader? = null
            var agreement: Agreement? = null
            synchronized(RentalAgreementRepository::class.java) {
                try {
                    reader = FileReader(file)
                    agreement = gson.fromJson(reader, Agreement::class.java)
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    // Accepts a null reader, which happens when the FileReader constructor itself
                    // threw.
                    IOUtils.closeQuietly(reader)
                }
                Timber.d("fileToAgreement $file -> $agreement : ${gson.toJson(agreement)}")
            }
            agreement
        } else {
            null
        }
    }

    /**
     * Holds no lock itself; both saveAgreement overloads call it inside the class lock. The JSON is
     * written to a temporary file that then replaces the file, so a failed write keeps the previous
     * content. The given agreement is returned whether or not the write succeeded, and failures are
     * only logged.
     */
    private fun agreementToFile(agreement: Agreement, file: File): Agreement {
        Timber.d("agreementToFile $agreement -> $file : ${gson.toJson(agreement)}")
        val tmpFile = File(file.parentFile, file.name + ".tmp")
        var writer: FileWriter? = null
        try {
            writer = FileWriter(tmpFile)
            gson.toJson(agreement, writer)
            // Closed before the rename so that all JSON is on disk when the temporary file takes
            // the target's name.
            writer.close()
            // renameTo reports failure by returning false, so that case is turned into an
            // exception to reach the cleanup of the temporary file.
            if (!tmpFile.renameTo(file)) {
                throw IOException("Can't replace $file")
            }
        } catch (e: Exception) {
            Timber.e(e)
            tmpFile.delete()
        } finally {
            // Covers the case where toJson throws before the explicit close; closing again after a
            // successful close has no effect.
            IOUtils.closeQuietly(writer)
        }
        return agreement
    }

    /**
     * The four with-token methods each wrap the given state, even a null one, in CarStateWrapper,
     * so the body is always an object whose status key carries the state.
     */
    suspend fun postCarUnlockWithToken(
        rentalId: Long,
        agreementType: AgreementType,
        tokenId: Long,
        error: String?,
        completedAt: Date?,
        state: CarState?
    ): Response<Void> {
        return service.postCarUnlockWithToken(
            rentalId,
            agreementType,
            tokenId,
            error,
            completedAt,
            CarStateWrapper(state)
        )
    }

    suspend fun postCarLockWithToken(
        rentalId: Long,
        agreementType: AgreementType,
        tokenId: Long,
        error: String?,
        completedAt: Date?,
        state: CarState?
    ): Response<Void> {
        return service.postCarLockWithToken(
            rentalId,
            agreementType,
            tokenId,
            error,
            completedAt,
            CarStateWrapper(state)
        )
    }

    suspend fun postCarCentralUnlockWithToken(
        rentalId: Long,
        agreementType: AgreementType,
        tokenId: Long,
        error: String?,
        completedAt: Date?,
        state: CarState?
    ): Response<Void> {
        return service.postCarCentralUnlockWithToken(
            rentalId,
            agreementType,
            tokenId,
            error,
            completedAt,
            CarStateWrapper(state)
        )
    }

    suspend fun postCarCentralLockWithToken(
        rentalId: Long,
        agreementType: AgreementType,
        tokenId: Long,
        error: String?,
        completedAt: Date?,
        state: CarState?
    ): Response<Void> {
        return service.postCarCentralLockWithToken(
            rentalId,
            agreementType,
            tokenId,
            error,
            completedAt,
            CarStateWrapper(state)
        )
    }

    /** This class is used to wrap state of the car sent to the server */
    private data class CarStateWrapper(
        @field:SerializedName("status")
        private var carState: CarState?
    )

    /**
     * Stores the session's current API token for this rental through AgreementPostTokenManager;
     * newAgreement calls it once the agreement has been fetched.
     */
    private fun saveUserToken(rentalId: Long) {
        val instance = SessionManager.getInstance()
        val token = instance.apiToken
        val agreementPostTokenManager = AgreementPostTokenManager(context)
        agreementPostTokenManager.setUserToken(rentalId, token)
    }

    /**
     * Removes the whole rental folder, including the agreement JSON, the encrypted car token and
     * every inspection photo stored there. getAgreementFile creates that folder first, so an
     * unknown rental still ends with no folder left. Only an IOException is caught and logged.
     */
    fun deleteAgreement(rentalId: Long) {
        Timber.i("deleteAgreement $rentalId")
        synchronized(RentalAgreementRepository::class.java) {
            val agreementFile = getAgreementFile(rentalId)
            try {
                FileUtils.deleteDirectory(agreementFile.parentFile)
            } catch (e: IOException) {
                Timber.e(e, "Error : ${e.message}")
            }
        }
    }

    /**
     * Helpers that need no repository instance and build every path from the given Context's files
     * folder.
     */
    companion object {

        /**
         * Creates the agreements folder if needed, so loadAgreements and deleteCarTokens can
         * always list or walk it.
         */
        fun getAgreementFolder(context: Context): File {
            val agreements = File(context.filesDir, "/agreements")
            agreements.mkdirs()
            return agreements
        }

        private fun getAgreementFolder(context: Context, rentalId: Long): File {
            val agreementsDir = getAgreementFolder(context)
            val rentalDir = File(agreementsDir, rentalId.toString())
            if (!rentalDir.exists()) {
                rentalDir.mkdirs()
            }
            return rentalDir
        }

        fun getAgreementFile(context: Context, rentalId: Long): File {
            val rentalDir = getAgreementFolder(context, rentalId)
            return File(rentalDir, String.format(Locale.ENGLISH, "%d-agreement.json", rentalId))
        }

        /**
         * The token lives in the rental's folder, so deleteAgreement removes it along with the
         * agreement.
         */
        fun getCarTokenFile(context: Context, rentalId: Long): File {
            val rentalDir = getAgreementFolder(context, rentalId)
            return File(rentalDir, "car-token.json.aes")
        }

        /** Delete all car-token.json.aes files found in files/agreements directory */
        @JvmStatic
        fun deleteCarTokens(context: Context) {
            // Walks every rental folder and any deeper folders, and deletes each entry with that
            // exact name; failed deletions are ignored.
            getAgreementFolder(context).walkTopDown().filter { f ->
                f.name == "car-token.json.aes"
            }.forEach { f -> f.delete() }
        }

        /**
         * Takes an Int index while most other builders take a Long. For rentalId 42 and index 3
         * the name is 42-checkin-exterior-3.jpg inside agreements/42.
         */
        fun createCheckinExteriorInspectionPictureFile(
            context: Context,
            rentalId: Long,
            index: Int
        ): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-checkin-exterior-%d.jpg"
            )
        }

        fun createCheckinInteriorInspectionPictureFile(
            context: Context,
            rentalId: Long,
            index: Long
        ): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-checkin-interior-%d.jpg"
            )
        }

        fun createCheckinFuelGaugePictureFile(
            context: Context,
            rentalId: Long,
            index: Long
        ): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-checkin-fuel-gauge-%d.jpg"
            )
        }

        fun createCheckinMileagePictureFile(context: Context, rentalId: Long, index: Long): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-checkin-mileage-%d.jpg"
            )
        }

        /**
         * Converts the Int index to Long before formatting; both types format the same way with
         * %d.
         */
        fun createCheckoutInspectionPictureFile(
            context: Context,
            rentalId: Long,
            index: Int
        ): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index.toLong(),
                "%d-checkout-exterior-%d.jpg"
            )
        }

        fun createCheckoutInteriorInspectionPictureFile(
            context: Context,
            rentalId: Long,
            index: Long
        ): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-checkout-interior-%d.jpg"
            )
        }

        /**
         * This pattern has no checkout prefix: rentalId 42, index 1 gives
         * 42-charging-problem-1.jpg.
         */
        fun createCheckoutChargingPictureFile(
            context: Context,
            rentalId: Long,
            index: Long
        ): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-charging-problem-%d.jpg"
            )
        }

        fun createCheckoutDamagesPictureFile(context: Context, rentalId: Long, index: Long): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-checkout-damages-%d.jpg"
            )
        }

        fun createCheckoutFuelGaugePictureFile(
            context: Context,
            rentalId: Long,
            index: Long
        ): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-checkout-fuel-gauge-%d.jpg"
            )
        }

        fun createCheckoutMileagePictureFile(context: Context, rentalId: Long, index: Long): File {
            return createInspectionPictureFile(
                context,
                rentalId,
                index,
                "%d-checkout-mileage-%d.jpg"
            )
        }

        /**
         * Only builds the path and creates the rental folder; the picture file itself is not
         * created. The pattern must have exactly two %d, the rental id first and the index second.
         */
        private fun createInspectionPictureFile(
            context: Context,
            rentalId: Long,
            index: Number,
            s: String
        ): File {
            val rentalDir = getAgreementFolder(context, rentalId)
            return File(
                rentalDir,
                String.format(Locale.ENGLISH, s, rentalId, index)
            )
        }
    }
}
