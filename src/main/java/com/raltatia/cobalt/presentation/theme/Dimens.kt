/*
 * Holds fixed layout measurements in nested objects: Grid and Spacing give stepped Dp scales, and
 * Text gives font sizes and line heights in sp. Top-level values name component sizes, elevations,
 * corner radii and strokes, some of them read from Grid. All are read-only constants, so no call
 * order matters.
 */
package com.raltatia.cobalt.presentation.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Defines the dimensions of the design system.
 * The units are:
 *  - Density independent Pixels (dp)
 *  - Scale independent Pixels (sp)
 */
object Dimens {
    /**
     * Each step is its suffix divided by 100, times 16dp: SIZE_450 is 4.5 × 16 = 72dp and
     * SIZE_1750 is 17.5 × 16 = 280dp.
     */
    object Grid {
        val SIZE_50: Dp = 8.dp
        val SIZE_100: Dp = 16.dp
        val SIZE_150: Dp = 24.dp
        val SIZE_200: Dp = 32.dp
        val SIZE_250: Dp = 40.dp
        val SIZE_300: Dp = 48.dp
        val SIZE_350: Dp = 56.dp
        val SIZE_400: Dp = 64.dp
        val SIZE_450: Dp = 72.dp
        val SIZE_500: Dp = 80.dp
        val SIZE_600: Dp = 96.dp
        val SIZE_700: Dp = 112.dp
        val SIZE_800: Dp = 128.dp
        val SIZE_900: Dp = 144.dp
        private val SIZE_1000: Dp = 160.dp
        val SIZE_1200: Dp = 192.dp
        val SIZE_1500: Dp = 240.dp
        private val SIZE_1600: Dp = 256.dp
        val SIZE_1750: Dp = 280.dp
        private val SIZE_2500: Dp = 400.dp
    }

    /**
     * Text sizes are in sp, so they scale with the user's font size setting, whereas Grid and
     * Spacing are in dp.
     */
    object Text {
        val SIZE_HEADLINE_LARGE: TextUnit = 32.sp
        val SIZE_TITLE_LARGE: TextUnit = 24.sp
        val SIZE_TITLE_MEDIUM: TextUnit = 18.sp
        val SIZE_TITLE_SMALL: TextUnit = 16.sp
        val SIZE_BODY_MEDIUM: TextUnit = 14.sp
        val SIZE_BODY_SMALL: TextUnit = 12.sp
        private val SIZE_LABEL_MEDIUM: TextUnit = 14.sp
        private val SIZE_LABEL_SMALL: TextUnit = 12.sp
        val SIZE_TAG: TextUnit = 12.sp
        val SIZE_BUTTON: TextUnit = 16.sp
        val SIZE_TOOLBAR_TITLE: TextUnit = 18.sp
        val SIZE_TOOLBAR_SUBTITLE: TextUnit = 14.sp

        val LETTER_SPACING: TextUnit = 0.2.sp

        /**
         * Each line height pairs with the matching size above: BODY_MEDIUM gives 14sp text a 20sp
         * line, and TAG gives 12sp text a 14sp line.
         */
        object LineHeight {
            private val HEADER_LARGE: TextUnit = 40.sp
            val TITLE_LARGE: TextUnit = 30.sp
            val TITLE_MEDIUM: TextUnit = 22.sp
            val TITLE_SMALL: TextUnit = 20.sp
            val BODY_MEDIUM: TextUnit = 20.sp
            val BODY_SMALL: TextUnit = 18.sp
            val TAG: TextUnit = 14.sp
        }
    }

    /**
     * Each step is its suffix divided by 100, times 8dp, half the Grid unit: SIZE_650 is 6.5 × 8 =
     * 52dp and SIZE_25 is 0.25 × 8 = 2dp.
     */
    object Spacing {
        val SIZE_25: Dp = 2.dp
        val SIZE_50: Dp = 4.dp
        val SIZE_100: Dp = 8.dp
        val SIZE_150: Dp = 12.dp
        val SIZE_200: Dp = 16.dp
        private val SIZE_250: Dp = 20.dp
        val SIZE_300: Dp = 24.dp
        val SIZE_400: Dp = 32.dp
        val SIZE_500: Dp = 40.dp
        val SIZE_600: Dp = 48.dp
        val SIZE_650: Dp = 52.dp
        val SIZE_700: Dp = 56.dp
        val SIZE_800: Dp = 64.dp
        private val SIZE_900: Dp = 72.dp
    }

    /**
     * Reads Grid.SIZE_250, so this is 40dp; Grid is its own nested object and is initialized no
     * later than this read.
     */
    val ITEM_ICON_SIZE: Dp = Grid.SIZE_250

    /**
     * Cell heights.
     */
    private val CELL_HEIGHT: Dp = Grid.SIZE_300
    private val CELL_HEIGHT_LARGE: Dp = Grid.SIZE_450
    /**
     * Grid.SIZE_300 is 48dp, equal to BUTTON_MIN_HEIGHT, which is a literal and would not follow a
     * change to the grid.
     */
    val MIN_HEIGHT_SECTION: Dp = Grid.SIZE_300

    val ELEVATION: Dp = 2.dp
    val ELEVATION_4: Dp = 4.dp
    val CARD_ELEVATION: Dp = 8.dp
    val STICKY_FOOTER_ELEVATION: Dp = 16.dp

    val BUTTON_MIN_HEIGHT: Dp = 48.dp
    private val CONTENT_PADDING_HORIZONTAL: Dp = 0.dp

    private val DESIGN_FAB_SIZE_MINI: Dp = Grid.SIZE_200

    /**
     * Corner radii follow the Spacing scale, suffix over 100 times 8dp, so CORNER_RADIUS_150 is
     * 12dp and CORNER_RADIUS_300 is 24dp.
     */
    val CORNER_RADIUS_25: Dp = 2.dp
    val CORNER_RADIUS_50: Dp = 4.dp
    val CORNER_RADIUS_100: Dp = 8.dp
    val CORNER_RADIUS_150: Dp = 12.dp
    val CORNER_RADIUS_300: Dp = 24.dp

    /**
     * Stroke widths are the suffix over 100 in dp, so STROKE_300 is 3dp.
     */
    val STROKE_100: Dp = 1.dp
    val STROKE_200: Dp = 2.dp
    val STROKE_300: Dp = 3.dp
    private val STROKE_400: Dp = 4.dp

    private val CARD_MARGIN: Dp = 16.dp
}
