package com.syvafen.android.behavior;

import com.syvafen.android.data.model.order.OrderCar;

import java.util.List;

/**
 * When the older picks screen (fragment.order.OrderPicksFragment) shows its help after a pick: on
 * the first pick, and on the first pick of a car of a bad probability level once other cars are
 * picked; with that warning it also lists the picked cars, when the response recommends a count.
 */
public class OrderHelpDialogBehavior {

    public boolean isBadPick(List<String> badProbaLevels, String probaLevel) {
        return badProbaLevels.contains(probaLevel);
    }

    /** The car is picked already (it is in pickedCars); no other picked car is of a bad level. */
    public boolean isFirstBadPickAfterOtherPicks(List<OrderCar> pickedCars, List<String> badProbaLevels, OrderCar car) {
        if (pickedCars.size() < 2 || !isBadPick(badProbaLevels, car.getProbaLevel())) {
            return false;
        }
        for (OrderCar pickedCar : pickedCars) {
            if (!pickedCar.equals(car) && isBadPick(badProbaLevels, pickedCar.getProbaLevel())) {
                return false;
            }
        }
        return true;
    }

    public boolean showDialog(boolean isSinglePick, boolean isFirstBadPickAfterOtherPicks) {
        return isSinglePick || isFirstBadPickAfterOtherPicks;
    }

    public boolean showPickedCars(boolean isFirstBadPickAfterOtherPicks, Integer recommendedPicksCount) {
        return isFirstBadPickAfterOtherPicks && recommendedPicksCount != null;
    }
}
