/*
 * Defines the design system's fixed palette as one object of read-only Compose Color constants,
 * grouped by hue, with a numeric suffix marking each shade's step within its group. Nothing is
 * computed or changed, so there is no shared state or call order to respect. Public shades can be
 * read from anywhere, while private ones are visible only inside Colors.
 */
package com.raltatia.cobalt.presentation.theme

import androidx.compose.ui.graphics.Color

/**
 * Defines the color palette of the design system.
 */
object Colors {
    /**
     * Utility colors.
     */
    val white: Color = Color(0xFFFFFFFF)
    /**
     * Each literal is a 0xAARRGGBB Long, so the leading FF alpha byte makes every color in this
     * object fully opaque; the black steps run from 50 to 1000.
     */
    val black50: Color = Color(0xFF544F53)
    val black75: Color = Color(0xFF443F44)
    val black100: Color = Color(0xFF363036)
    val black300: Color = Color(0xFF282127)
    val black500: Color = Color(0xFF191218)
    val black1000: Color = Color(0xFF000000)
    /**
     * blue500 is the only blue shade and sits among the utility colors instead of in a hue group
     * of its own.
     */
    val blue500: Color = Color(0xFF79A3F3)

    /**
     * Green colors.
     */
    val green100: Color = Color(0xFFCDEBCB)
    /**
     * green120 and green150 are private, so code outside Colors can use only the public green
     * steps 100, 500, 700, 900 and 1000.
     */
    private val green120: Color = Color(0xFFBFE5BD)
    private val green150: Color = Color(0xFFB1E0AE)
    val green500: Color = Color(0xFF5CBF54)
    val green700: Color = Color(0xFF479D3E)
    val green900: Color = Color(0xFF2F6D1C)
    val green1000: Color = Color(0xFF1B500A)

    /**
     * Grey color.
     */
    private val grey50: Color = Color(0xFFF8F9FA)
    val grey100: Color = Color(0xFFE3E2E3)
    val grey300: Color = Color(0xFFA9A6A9)
    val grey500: Color = Color(0xFF918D91)

    /**
     * Navy colors.
     */
    val navy50: Color = Color(0xFFF1F1F4)
    val navy100: Color = Color(0xFFE3E2E8)
    val navy120: Color = Color(0xFFCAC7D2)
    val navy200: Color = Color(0xFFBBB8C7)
    val navy300: Color = Color(0xFF7B728E)
    val navy500: Color = Color(0xFF362E53)
    val navy700: Color = Color(0xFF261A48)
    val navy900: Color = Color(0xFF0F0429)

    /**
     * Orange colors.
     */
    private val orange100: Color = Color(0xFFF1D5B1)
    val orange300: Color = Color(0xFFEEC186)
    val orange500: Color = Color(0xFFE39735)
    private val orange900: Color = Color(0xFF462E0C)

    /**
     * Purple colors.
     */
    val purple100: Color = Color(0xFFF6E5F5)
    val purple300: Color = Color(0xFFCA6BC3)
    private val purple400: Color = Color(0xFFC04FB8)
    val purple500: Color = Color(0xFFB01AA7)
    private val purple700: Color = Color(0xFF8D1586)
    private val purple900: Color = Color(0xFF5F1159)

    /**
     * DeepPurple colors.
     */
    private val purpleDeep100: Color = Color(0xFFF2A6EE)
    private val purpleDeep300: Color = Color(0xFFEA71E3)
    val purpleDeep400: Color = Color(0xFFC31DBA)
    val purpleDeep500: Color = Color(0xFF9B1794)
    private val purpleDeep700: Color = Color(0xFF73116E)
    val purpleDeep900: Color = Color(0xFF4B0B48)

    /**
     * LightPurple colors.
     */
    private val purpleLight100: Color = Color(0xFFFFDCFD)

    /**
     * Red colors.
     */
    val red100: Color = Color(0xFFFDEDED)
    /**
     * red120 and red700 are private, so the public red steps skip 120 and 700.
     */
    private val red120: Color = Color(0xFFFBDADA)
    val red150: Color = Color(0xFFF9C8C8)
    val red200: Color = Color(0xFFE38C8C)
    val red400: Color = Color(0xFFED4545)
    val red500: Color = Color(0xFFC71414)
    private val red700: Color = Color(0xFFAF1212)
    val red800: Color = Color(0xFF764747)
    val red900: Color = Color(0xFF3F2424)

    /**
     * Season colors.
     */
    val season100: Color = Color(0xFFBDFFAC)
    /**
     * Season shades are all public and skip steps 500 and 600, so there is no season500 to match
     * the 500 step that most other hues provide.
     */
    val season200: Color = Color(0xFF94EA84)
    val season300: Color = Color(0xFF73C865)
    val season400: Color = Color(0xFF54A949)
    val season700: Color = Color(0xFF0B7011)
    val season800: Color = Color(0xFF005100)
    val season900: Color = Color(0xFF003300)
    val season1000: Color = Color(0xFF001900)


    /**
     * turquoise colors.
     */
    val turquoise50: Color = Color(0xFFECF9FB)
    /**
     * Turquoise has the most shades of any group, eleven, and is the only one to reach step 1200;
     * five of its in-between steps are private.
     */
    val turquoise100: Color = Color(0xFFCFEFF5)
    private val turquoise200: Color = Color(0xFFAFE5EE)
    private val turquoise300: Color = Color(0xFF8EDBE7)
    private val turquoise400: Color = Color(0xFF76D3E2)
    val turquoise500: Color = Color(0xFF5ECBDD)
    private val turquoise600: Color = Color(0xFF56C6D9)
    val turquoise700: Color = Color(0xFF4CBED4)
    private val turquoise800: Color = Color(0xFF42B8CF)
    val turquoise900: Color = Color(0xFF31ACC7)
    val turquoise1200: Color = Color(0xFF11505E)

    /*
     * Yellow colors.
     */
    val yellow100: Color = Color(0xFFFFEED1)
    /**
     * Every yellow shade is public, covering the odd hundreds from 100 to 900 plus 1000.
     */
    val yellow300: Color = Color(0xFFFFDDA3)
    val yellow500: Color = Color(0xFFFFC766)
    val yellow700: Color = Color(0xFFC59548)
    val yellow900: Color = Color(0xFF75592D)
    val yellow1000: Color = Color(0xFF3B2E17)
}
