/*
 * Models a rental agreement that moves through check-in and check-out states and is filled from
 * JSON by Gson. Static helpers advance its state while appending a timestamped transition record,
 * look up the transition into a given state, and compute mileage driven from the check-in and
 * check-out readings. Files for an agreement live in a per-rental folder under the app's internal
 * storage. Clearing an agreement deletes that folder and evicts its license and additional-driver
 * pictures from Picasso's cache. Parceling writes a presence byte for the nullable rental id, then
 * the remaining fields in a fixed order that the Parcel constructor reads back.
 */
package com.syvafen.android.data.model.agreement;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.LicenseCheckinRequirement;
import com.raltatia.timber.Timber;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class Agreement implements Parcelable {

    //
    // Business code
    //

    /**
     * Put an agreement forward to its next state. Will add a state transition to the agreement and
     * return it to the caller.
     *
     * @param agreement the agreement we want to move forward, which is modified in place
     * @return the same agreement, but to its next state
     */
    public static Agreement moveAgreementState(Agreement agreement) {
        // The new transition records the state before and after the move, stamped with the current
        // time.
        final AgreementState currentState = agreement.currentState;

        final AgreementState nextState = currentState.getNextState();
        final AgreementStateTransition currentTransition = new AgreementStateTransition();
        currentTransition.fromState = currentState;
        currentTransition.toState = nextState;
        currentTransition.transitionAt = new Date();

        // The transitions are copied into a fresh list rather than appended in place, so the list
        // object the agreement held before is left unchanged. A null stateTransitions would throw
        // a NullPointerException from the ArrayList constructor.
        final List<AgreementStateTransition> updatedStateTransitions = new ArrayList<>(agreement.stateTransitions);
        updatedStateTransitions.add(currentTransition);

        // Once the state is CheckoutClose, getNextState returns CheckoutClose again. Each further
        // call still appends a CheckoutClose-to-CheckoutClose transition.
        agreement.currentState = nextState;
        agreement.stateTransitions = updatedStateTransitions;

        return agreement;
    }

    /**
     * Returns the first recorded transition whose target state equals the given state, or null
     * when none matches. The state argument must be non-null because equals is called on it.
     */
    public static AgreementStateTransition getTransitionForState(Agreement agreement, AgreementState state) {
        for (AgreementStateTransition transition : agreement.stateTransitions) {
            if (state.equals(transition.toState)) {
                return transition;
            }
        }
        return null;
    }

    //
    // Agreement file handling
    //

    private static File getAgreementFolder(Context context) {
        // Example: a rental id of 42 resolves to the folder agreements/42 inside the app's
        // internal files directory.
        return new File(context.getFilesDir(), "agreements");
    }

    private static File getRentalFolder(Context context, long rentalId) {
        File agreementFolder = getAgreementFolder(context);
        return new File(agreementFolder, String.valueOf(rentalId));
    }

    /**
     * Only builds a File path inside the rental folder. Neither the folder nor the file is created
     * on disk here.
     */
    public static File createFile(Context context, long rentalId, String filename) {
        final File rentalFolder = getRentalFolder(context, rentalId);
        Timber.i("Create file " + filename + " in rental folder " + rentalFolder.getAbsolutePath());
        return new File(rentalFolder, filename);
    }

    /**
     * The whole rental folder is deleted recursively first. After that, the cached picture entries
     * are evicted so Picasso does not keep serving bitmaps of the deleted files. The rentalId is
     * unboxed here, so a null id throws.
     */
    public static void clearAgreement(Context context, Agreement agreement) throws IOException {
        final File agreementFolder = getRentalFolder(context, agreement.rentalId);
        FileUtils.deleteDirectory(agreementFolder);

        // Both agreementCheckin and its checkinRequirements must be non-null by this point.
        final CheckinRequirements agreementCheckinRequirements = agreement.agreementCheckin.checkinRequirements;

        // Invalidate the driver's license picture if any
        final LicenseCheckinRequirement licenseCheckinRequirement = agreementCheckinRequirements.licenseCheckinRequirement;
        if (licenseCheckinRequirement != null) {
            if (licenseCheckinRequirement.frontPictureFile != null) {
                Picasso.get().invalidate(licenseCheckinRequirement.frontPictureFile);
            }
            if (licenseCheckinRequirement.backPictureFile != null) {
                Picasso.get().invalidate(licenseCheckinRequirement.backPictureFile);
            }
        }

        // Invalidate all additional drivers pictures
        final List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirementList = agreementCheckinRequirements.additionalDriverCheckinRequirements;
        if (additionalDriverCheckinRequirementList != null) {
            for (AdditionalDriverCheckinRequirement additionalDriverCheckinRequirement : additionalDriverCheckinRequirementList) {
                Picasso.get().invalidate(additionalDriverCheckinRequirement.frontPictureFile);
                Picasso.get().invalidate(additionalDriverCheckinRequirement.backPictureFile);
            }
        }
    }

    /**
     * @return distance driven between checkin and checkout
     */
    public static int getDistanceDriven(Agreement agreement) {
        // The result is the checkout mileage minus the checkin mileage. Example: a checkin reading
        // of 12000 and a checkout reading of 12350 give 350. A checkout reading lower than the
        // checkin reading yields a negative value.
        final int checkinMileage = agreement.agreementCheckin.checkinRequirements.mileageCheckinRequirement.mileage;
        final int checkoutMileage = agreement.agreementCheckout.checkoutRequirements.mileageCheckoutRequirement.mileage;

        return checkoutMileage - checkinMileage;
    }

    //
    // Model
    //

    @SerializedName("client")
    public String getClient() {
        return "android";
    }

    @SerializedName("rental_id")
    public Long rentalId;

    @SerializedName("created_version")
    public String createdWithAppVersion;

    @SerializedName("decoded_version")
    public String decodedWithAppVersion;

    /**
     * Current state of this agreement.
     */
    @SerializedName("current_state")
    public AgreementState currentState;

    /**
     * List of state transitions of this agreement.
     */
    @SerializedName("state_transitions")
    public List<AgreementStateTransition> stateTransitions;

    @SerializedName("rental")
    public AgreementRental rental;

    @SerializedName("car")
    public AgreementCar car;

    @SerializedName("owner")
    public AgreementUser owner;

    @SerializedName("driver")
    public AgreementUser driver;

    @SerializedName("checkin")
    public AgreementCheckin agreementCheckin;

    @SerializedName("checkout")
    public AgreementCheckout agreementCheckout;

    public Agreement() {
    }

    public Long getRentalId() {
        return rentalId;
    }

    public AgreementState getCurrentState() {
        return currentState;
    }

    protected Agreement(Parcel in) {
        // A zero byte marks a null rental id. Any other byte means a long value follows.
        rentalId = in.readByte() == 0x00 ? null : in.readLong();
        createdWithAppVersion = in.readString();
        decodedWithAppVersion = in.readString();
        // The state is stored by its enum constant name and restored with valueOf. Renaming a
        // constant therefore breaks reading parcels written with the old name.
        currentState = AgreementState.valueOf(in.readString());
        stateTransitions = in.createTypedArrayList(AgreementStateTransition.CREATOR);
        rental = in.readParcelable(AgreementRental.class.getClassLoader());
        car = in.readParcelable(AgreementCar.class.getClassLoader());
        owner = in.readParcelable(AgreementUser.class.getClassLoader());
        driver = in.readParcelable(AgreementUser.class.getClassLoader());
        agreementCheckin = in.readParcelable(AgreementCheckin.class.getClassLoader());
        agreementCheckout = in.readParcelable(AgreementCheckout.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This presence byte lets the nullable Long be distinguished from a real value. It must
        // precede the other fields to match the constructor's read order.
        if (rentalId == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeLong(rentalId);
        }
        dest.writeString(createdWithAppVersion);
        dest.writeString(decodedWithAppVersion);
        // currentState must be non-null here, or the call to name() throws.
        dest.writeString(currentState.name());
        // Written as a typed list so that createTypedArrayList with the AgreementStateTransition
        // creator can rebuild it on the reading side.
        dest.writeTypedList(stateTransitions);
        dest.writeParcelable(rental, flags);
        dest.writeParcelable(car, flags);
        dest.writeParcelable(owner, flags);
        dest.writeParcelable(driver, flags);
        dest.writeParcelable(agreementCheckin, flags);
        dest.writeParcelable(agreementCheckout, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Agreement> CREATOR = new Parcelable.Creator<Agreement>() {
        @Override
        public Agreement createFromParcel(Parcel in) {
            return new Agreement(in);
        }

        @Override
        public Agreement[] newArray(int size) {
            return new Agreement[size];
        }
    };
}
