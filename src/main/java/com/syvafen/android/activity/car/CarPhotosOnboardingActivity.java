/*
 * Supplies the three pages of the car photos onboarding, each pairing a title and message with an
 * illustration and a background color. The list order is the swipe order, so the base activity
 * blends between the yellow, indigo and scarlet backgrounds in that sequence.
 */
package com.syvafen.android.activity.car;

import com.syvafen.android.R;
import com.syvafen.android.activity.AbstractOnboardingActivity;

import java.util.ArrayList;
import java.util.List;

public class CarPhotosOnboardingActivity extends AbstractOnboardingActivity {

    @Override
    protected List<OnboardingItem> getOnboardingItems() {
        // A fresh list is built on each call; the base activity reads it once in onCreate.
        final List<OnboardingItem> items = new ArrayList<>();
        items.add(new OnboardingItem(R.string.car_photos_onboarding_item_title_1,
                R.string.car_photos_onboarding_item_message_1,
                R.drawable.img_photos_onboarding_1, R.color.yellow_onboarding_bg));

        items.add(new OnboardingItem(R.string.car_photos_onboarding_item_title_2,
                R.string.car_photos_onboarding_item_message_2,
                R.drawable.img_photos_onboarding_2, R.color.indigo_onboarding_bg));

        items.add(new OnboardingItem(R.string.car_photos_onboarding_item_title_3,
                R.string.car_photos_onboarding_item_message_3,
                R.drawable.img_photos_onboarding_3, R.color.scarlet_onboarding_bg));

        return items;
    }
}
