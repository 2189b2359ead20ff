/*
 * Lets the user pick an address through AddressPickerFragment's callbacks and returns the choice
 * to the caller. A chosen prediction comes back as a parcelable extra that getResult reads, while
 * choosing the current location returns OK with no data.
 */
package com.syvafen.android.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.AutoCompleteResult;
import com.syvafen.android.fragment.AddressPickerFragment;

public class AddressPickerActivity extends BaseActivity implements AddressPickerFragment.AddressPickerFragmentCallback {

    private static final String PREDICTION = "AddressPickerActivity.PREDICTION";

    public static AutoCompleteResult getResult(Intent data) {
        return data.getParcelableExtra(PREDICTION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_address_picker);
        // Stays cancelled until one of the callbacks runs.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onPredictionSelected(AutoCompleteResult prediction) {
        final Intent intent = new Intent();
        final Bundle extras = new Bundle();
        extras.putParcelable(PREDICTION, prediction);
        intent.putExtras(extras);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCurrentLocationSelected() {
        // No result intent is attached, so getResult cannot be used here; an OK result without
        // data means the current location was chosen.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
