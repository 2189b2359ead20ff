package com.syvafen.android.data.model.camera;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The point of view of a walkaround photo, going round the car: an index into POINTS, from the
 * front (NORTH) clockwise.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({Cardinal.NORTH, Cardinal.NORTH_EAST, Cardinal.EAST, Cardinal.SOUTH_EAST,
        Cardinal.SOUTH, Cardinal.SOUTH_WEST, Cardinal.WEST, Cardinal.NORTH_WEST})
public @interface Cardinal {
    int NORTH = 0;
    int NORTH_EAST = 1;
    int EAST = 2;
    int SOUTH_EAST = 3;
    int SOUTH = 4;
    int SOUTH_WEST = 5;
    int WEST = 6;
    int NORTH_WEST = 7;

    /** The points in the order the walkaround takes them. */
    int[] POINTS = {NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST};
}
