/*
 * Opens one rental's page in the shared web-view screen. It builds the rental's URL and a fixed
 * analytics event, hands them to the parent's intent builder, and turns off back navigation once
 * the fragment is created.
 */
package com.syvafen.android.fragment.rental;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RentalShowFragment extends RentalWebViewFragment {

    public static Intent create(Context context, long rentalId) {
        // Passes false as the flag; the parent inverts it, so the host activity's last argument
        // becomes true.
        return create(context, rentalId, false);
    }

    public static Intent create(Context context, long rentalId, boolean insertIntoCurrentStack) {
        return RentalWebViewFragment.create(context,
                RentalShowFragment.class,
                String.format("https://m.carrental.example/dashboard/rentals/%s", rentalId),
                "/dashboard/rental/show",
                rentalId,
                insertIntoCurrentStack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackNavigationEnabled(false);
    }
}
