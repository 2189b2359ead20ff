/*
 * Maps one light-or-dark flag, fixed when the object is built, to named color tokens for
 * backgrounds, buttons, fills, icons, illustrations, text and strokes, each picked from the shared
 * palette in Colors. Most tokens choose between a dark and a light palette entry with if
 * (darkTheme), while some use one entry for both themes. The tokens also feed Material:
 * materialColors calls cobaltColors, whose parameter defaults are tokens. In turn, primary,
 * background and surface read back through materialColors, so all three follow any subclass that
 * overrides it. The palette entries are imported under capitalized aliases, so the token list
 * names them as Navy700, White and so on.
 */
package com.raltatia.cobalt.presentation.theme

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.raltatia.cobalt.presentation.theme.Colors.black100 as Black100
import com.raltatia.cobalt.presentation.theme.Colors.black1000 as Black1000
import com.raltatia.cobalt.presentation.theme.Colors.black300 as Black300
import com.raltatia.cobalt.presentation.theme.Colors.black50 as Black50
import com.raltatia.cobalt.presentation.theme.Colors.black500 as Black500
import com.raltatia.cobalt.presentation.theme.Colors.black75 as Black75
import com.raltatia.cobalt.presentation.theme.Colors.blue500 as Blue500
import com.raltatia.cobalt.presentation.theme.Colors.green100 as Green100
import com.raltatia.cobalt.presentation.theme.Colors.green1000 as Green1000
import com.raltatia.cobalt.presentation.theme.Colors.green500 as Green500
import com.raltatia.cobalt.presentation.theme.Colors.green700 as Green700
import com.raltatia.cobalt.presentation.theme.Colors.green900 as Green900
import com.raltatia.cobalt.presentation.theme.Colors.grey100 as Grey100
import com.raltatia.cobalt.presentation.theme.Colors.grey300 as Grey300
import com.raltatia.cobalt.presentation.theme.Colors.grey500 as Grey500
import com.raltatia.cobalt.presentation.theme.Colors.navy100 as Navy100
import com.raltatia.cobalt.presentation.theme.Colors.navy120 as Navy120
import com.raltatia.cobalt.presentation.theme.Colors.navy200 as Navy200
import com.raltatia.cobalt.presentation.theme.Colors.navy300 as Navy300
import com.raltatia.cobalt.presentation.theme.Colors.navy50 as Navy50
import com.raltatia.cobalt.presentation.theme.Colors.navy500 as Navy500
import com.raltatia.cobalt.presentation.theme.Colors.navy700 as Navy700
import com.raltatia.cobalt.presentation.theme.Colors.orange300 as Orange300
import com.raltatia.cobalt.presentation.theme.Colors.orange500 as Orange500
import com.raltatia.cobalt.presentation.theme.Colors.purple100 as Purple100
import com.raltatia.cobalt.presentation.theme.Colors.purple300 as Purple300
import com.raltatia.cobalt.presentation.theme.Colors.purple500 as Purple500
import com.raltatia.cobalt.presentation.theme.Colors.purpleDeep400 as PurpleDeep400
import com.raltatia.cobalt.presentation.theme.Colors.purpleDeep500 as PurpleDeep500
import com.raltatia.cobalt.presentation.theme.Colors.purpleDeep900 as PurpleDeep900
import com.raltatia.cobalt.presentation.theme.Colors.red100 as Red100
import com.raltatia.cobalt.presentation.theme.Colors.red150 as Red150
import com.raltatia.cobalt.presentation.theme.Colors.red200 as Red200
import com.raltatia.cobalt.presentation.theme.Colors.red400 as Red400
import com.raltatia.cobalt.presentation.theme.Colors.red500 as Red500
import com.raltatia.cobalt.presentation.theme.Colors.red800 as Red800
import com.raltatia.cobalt.presentation.theme.Colors.red900 as Red900
import com.raltatia.cobalt.presentation.theme.Colors.season100 as Season100
import com.raltatia.cobalt.presentation.theme.Colors.season1000 as Season1000
import com.raltatia.cobalt.presentation.theme.Colors.season200 as Season200
import com.raltatia.cobalt.presentation.theme.Colors.season300 as Season300
import com.raltatia.cobalt.presentation.theme.Colors.season400 as Season400
import com.raltatia.cobalt.presentation.theme.Colors.season700 as Season700
import com.raltatia.cobalt.presentation.theme.Colors.season800 as Season800
import com.raltatia.cobalt.presentation.theme.Colors.season900 as Season900
import com.raltatia.cobalt.presentation.theme.Colors.turquoise100 as Turquoise100
import com.raltatia.cobalt.presentation.theme.Colors.turquoise1200 as Turquoise1200
import com.raltatia.cobalt.presentation.theme.Colors.turquoise50 as Turquoise50
import com.raltatia.cobalt.presentation.theme.Colors.turquoise500 as Turquoise500
import com.raltatia.cobalt.presentation.theme.Colors.turquoise700 as Turquoise700
import com.raltatia.cobalt.presentation.theme.Colors.turquoise900 as Turquoise900
import com.raltatia.cobalt.presentation.theme.Colors.white as White
import com.raltatia.cobalt.presentation.theme.Colors.yellow100 as Yellow100
import com.raltatia.cobalt.presentation.theme.Colors.yellow1000 as Yellow1000
import com.raltatia.cobalt.presentation.theme.Colors.yellow300 as Yellow300
import com.raltatia.cobalt.presentation.theme.Colors.yellow500 as Yellow500
import com.raltatia.cobalt.presentation.theme.Colors.yellow700 as Yellow700
import com.raltatia.cobalt.presentation.theme.Colors.yellow900 as Yellow900

/**
 * darkTheme is private and immutable, so every token is fixed at construction and one instance
 * stays in one theme; switching themes means building a new instance. Being open, with
 * materialColors open, lets a subclass supply different Material colors while the tokens stay as
 * declared here.
 */
open class CobaltColors(private val darkTheme: Boolean ){

    // MATERIAL COLOR PARAMETERS:

    fun cobaltColors(
        primary: Color = this.fillAccent,
        primaryVariant: Color = this.fillAccentAlt,
        secondary: Color = this.fillSecondary,
        secondaryVariant: Color = this.fillSecondary,
        background: Color = this.backgroundPrimary,
        surface: Color = this.backgroundPrimary,
        error: Color = this.backgroundError,
        onPrimary: Color = this.textBase,
        onSecondary: Color = this.textBase,
        onBackground: Color = this.textBase,
        onSurface: Color = this.textBase,
        onError: Color = this.textBase,
        isLight: Boolean = !darkTheme
    ): Colors {
        // Arguments are passed by position, so their order must match the Material Colors
        // constructor: primary, primaryVariant, secondary, secondaryVariant, background, surface,
        // error, then the five on-colors and isLight. All but the last are Color, so a swap would
        // still compile and only show up as wrong colors on screen. The defaults pair up:
        // secondary and secondaryVariant are both fillSecondary, background and surface are both
        // backgroundPrimary, and every on-color is textBase. With darkTheme true, isLight defaults
        // to false and background is Black500; with darkTheme false, isLight is true and
        // background is White.
        return Colors(
                primary,
                primaryVariant,
                secondary,
                secondaryVariant,
                background,
                surface,
                error,
                onPrimary,
                onSecondary,
                onBackground,
                onSurface,
                onError,
                isLight,
        )
    }

    /**
     * Kotlin initializes properties in declaration order, so a stored initializer here would run
     * before the tokens below are assigned. As a getter, it runs cobaltColors at each read
     * instead, and each read builds a new Colors object.
     */
    open val materialColors :Colors
    @Composable
    get() = cobaltColors()

    /**
     * Reads through materialColors rather than fillAccent directly, so an override of
     * materialColors changes this value while fillAccent itself stays the same.
     */
    val primary :Color
        @Composable
        get() = materialColors.primary

    /**
     * By default this equals backgroundPrimary: Black500 in dark theme and White in light.
     */
    val background:Color
        @Composable
        get() = materialColors.background

    /**
     * Resolves to the same default as background, since cobaltColors passes backgroundPrimary for
     * both; only an override of materialColors can separate them.
     */
    val surface:Color
        @Composable
        get() = materialColors.surface

    //Assigned Tokens
    val backgroundOwner = Navy700
    /**
     * Tokens from here to the end follow one pattern: the first palette entry applies when
     * darkTheme is true, the second when it is false. For example, backgroundRentals is
     * Turquoise1200 in dark theme and Turquoise100 in light.
     */
    val backgroundRentals = if (darkTheme) Turquoise1200 else Turquoise100
    /**
     * Default for both Material background and surface in cobaltColors, so changing it recolors
     * those as well.
     */
    val backgroundPrimary = if (darkTheme) Black500 else White
    val backgroundSecondary = if (darkTheme) Black300 else White
    val backgroundNeutral = if (darkTheme) Black50 else Navy100
    val backgroundNeutralAlt = if (darkTheme) Black100 else Navy50
    /**
     * Same value in both themes, like backgroundOwner above and backgroundDriver and
     * backgroundError below.
     */
    val backgroundSuccess:Color = Green700
    val backgroundSuccessAlt = if (darkTheme) Green1000 else Green100
    val backgroundDisabled = if (darkTheme) Black100 else Navy100
    val backgroundDriver = Yellow500
    val backgroundAccent = if (darkTheme) PurpleDeep500 else Purple500
    val backgroundAccentAlt = if (darkTheme) PurpleDeep900 else Purple100
    val backgroundBlockers = if (darkTheme) Black75 else Navy100
    val backgroundErrorAlt = if (darkTheme) Red900 else Red100
    val backgroundInfo = if (darkTheme) Yellow1000 else Yellow100

    /**
     * Default for Material error in cobaltColors.
     */
    val backgroundError:Color = Red500

    val backgroundSeasonHigh = if (darkTheme) Season900 else Season300

    val backgroundSeasonLow = if (darkTheme) Season700 else Season100

    val backgroundSeasonMedium = if (darkTheme) Season800 else Season200

    val backgroundSeasonVeryhigh = if (darkTheme) Season1000 else Season400

    val backgroundConnect = if (darkTheme) Turquoise700 else Turquoise500

    val backgroundConnectAlt = if (darkTheme) Turquoise900 else Turquoise50

    /**
     * Black1000 in both themes, while iconRideshare switches between White and Black1000.
     */
    val backgroundRideshare: Color = Black1000

    /**
     * Uses the same pair as backgroundAccent but is a separate property, so changing one leaves
     * the other as it is.
     */
    val buttonBackgroundPrimary = if (darkTheme) PurpleDeep500 else Purple500
    val buttonBackgroundSecondary = if (darkTheme) Black500 else White
    /**
     * White in both themes, whereas buttonLabelTertiary becomes White only in dark theme.
     */
    val buttonBackgroundTertiary: Color = White
    val buttonBackgroundSuccess = if (darkTheme) Green900 else Green700
    val buttonBackgroundDisabled = if (darkTheme) Black50 else Navy100
    val buttonBackgroundSuccessAlt = if (darkTheme) Green1000 else Green100

    val buttonBackgroundAccentAlt = if (darkTheme) PurpleDeep900 else Purple100

    val buttonBackgroundDestructive = if (darkTheme) Red900 else Red100

    /**
     * Each button label token has a buttonIcon token further down with the same theme pair,
     * written out separately, so editing one group leaves the other unchanged.
     */
    val buttonLabelPrimary = if (darkTheme) Grey100 else White
    val buttonLabelSecondary = if (darkTheme) PurpleDeep400 else Purple500
    val buttonLabelTertiary = if (darkTheme) White else Purple500
    val buttonLabelSuccess = if (darkTheme) Green100 else White
    val buttonLabelSuccessAlt = if (darkTheme) Green100 else Green900
    val buttonLabelDisabled = if (darkTheme) Grey300 else Navy300
    val buttonLabelAccentAlt = if (darkTheme) Grey100 else Purple500
    val buttonLabelDestructive = if (darkTheme) Red200 else Red500

    /**
     * Default for Material primary in cobaltColors and, through materialColors, the value returned
     * by primary.
     */
    val fillAccent = if (darkTheme) PurpleDeep400 else Purple500
    /**
     * Default for Material primaryVariant in cobaltColors.
     */
    val fillAccentAlt = if (darkTheme) PurpleDeep900 else Purple100
    val fillRentals = if (darkTheme) Turquoise1200 else Turquoise100
    val fillSubdued = if (darkTheme) Black50 else Navy100
    val fillDisabled = if (darkTheme) Grey300 else Navy300

    val fillBase = if (darkTheme) Grey300 else Navy500
    val fillNegative = if (darkTheme) Red800 else Red150
    /**
     * Yellow500 in both themes; cobaltColors uses it as the default for both secondary and
     * secondaryVariant.
     */
    val fillSecondary = Yellow500
    val fillNeutral = if (darkTheme) Black100 else Navy50
    val fillBlockers = if (darkTheme) Black75 else Navy120
    val fillSuccess = if (darkTheme) Green700 else Green500

    val fillError:Color = Red500

    val iconOnRideshare: Color = White

    val iconOnSuccess: Color = White

    val iconOnError: Color = White

    /**
     * Switches with the theme, while iconOnRideshare above and textOnRideshare below stay White in
     * both.
     */
    val iconRideshare: Color = if (darkTheme) White else Black1000

    val iconSuccessAlt: Color = if (darkTheme) Green100 else Green1000

    val iconAccent = if (darkTheme) PurpleDeep400 else Purple500
    val iconAccentAlt = if (darkTheme) Grey100 else Purple500
    val iconSuccess: Color = Green700
    val iconError = if (darkTheme) Red400 else Red500
    val iconOnAccent: Color = White
    val iconDisabled = if (darkTheme) Black50 else Navy100
    val iconInfo = if (darkTheme) Yellow300 else Yellow900
    val iconInfoAlt = if (darkTheme) Yellow700 else Yellow500

    val iconOwner: Color = White

    val iconDisabledAlt = if (darkTheme) Grey500 else Navy300

    val iconSubdued = if (darkTheme) Grey300 else Navy300

    val iconBase = if (darkTheme) Grey100 else Navy500

    val iconErrorAlt = if (darkTheme) Red200 else Red500

    val iconWarning = if (darkTheme) Orange300 else Orange500
    val iconConnect = if (darkTheme) Turquoise700 else Turquoise500
    val iconConnectAlt = if (darkTheme) Turquoise50 else Turquoise900
    val iconDriver: Color = Navy700

    val buttonIconPrimary = if (darkTheme) Grey100 else White
    val buttonIconSecondary = if (darkTheme) PurpleDeep400 else Purple500
    val buttonIconTertiary = if (darkTheme) White else Purple500
    val buttonIconDestructive = if (darkTheme) Red200 else Red500
    val buttonIconSuccess = if (darkTheme) Green100 else White
    val buttonIconSuccessAlt = if (darkTheme) Green100 else Green900
    val buttonIconDisabled = if (darkTheme) Grey300 else Navy300
    val buttonIconAccentAlt = if (darkTheme) Grey100 else Purple500

    /**
     * Illustration tokens are all White in dark theme and differ only in their light entries;
     * illustrationsSecondary is White in both themes.
     */
    val illustrationsPrimary = if (darkTheme) White else Navy500
    val illustrationsSecondary: Color = White
    val illustrationsAcccent1 = if (darkTheme) White else Purple500
    val illustrationsAccent2 = if (darkTheme) White else Blue500

    val textAccent = if (darkTheme) PurpleDeep400 else Purple500
    /**
     * Default for onPrimary, onSecondary, onBackground, onSurface and onError in cobaltColors:
     * Grey100 in dark theme and Navy700 in light.
     */
    val textBase = if (darkTheme) Grey100 else Navy700
    val textAccentAlt = if (darkTheme) Grey100 else Purple500
    val textSuccess: Color = Green700

    /**
     * Black50 in dark theme, as iconDisabled is, but Navy200 in light, where iconDisabled uses
     * Navy100.
     */
    val textDisabled = if(darkTheme) Black50 else Navy200

    val textSubdued = if (darkTheme) Grey300 else Navy300
    val textInfo = if (darkTheme) Yellow300 else Yellow900
    val textInfoAlt = Yellow700
    val textOnSuccess: Color = White
    val textSuccessAlt =if (darkTheme) Green100 else Green1000
    val textError = if (darkTheme) Red400 else Red500
    
    val textOwner = if (darkTheme) Grey100 else White
    val textWarning = if (darkTheme) Orange300 else Orange500
    val textDriver: Color = Navy700
    val textOnError: Color = White
    /**
     * Red500 in both themes, while textError switches to Red400 in dark theme.
     */
    val textErrorAlt: Color = Red500

    val textOnAccent = if (darkTheme) Grey100 else White

    val textConnect = if (darkTheme) Turquoise700 else Turquoise500

    val textConnectAlt = if (darkTheme) White else Turquoise900

    val textOnRideshare: Color = White

    //Stroke
    val strokeError = if (darkTheme) Red200 else Red500
    val strokeAccent = if (darkTheme) PurpleDeep500 else Purple500
    val strokeSubdued = if (darkTheme) Black100 else Navy50
    val strokeOnError: Color = White
    val strokeBase = if (darkTheme) Black50 else Navy100
    val strokeAccentAlt=  if (darkTheme) PurpleDeep400 else Purple300

    /**
     * Turquoise500 in both themes, while backgroundRentals and fillRentals switch with the theme.
     */
    val strokeRentals = Turquoise500
    val strokeOnAccent = if (darkTheme) Grey100 else White
    /**
     * Uses a Navy entry in both themes, where strokeSubdued and strokeBase switch to Black entries
     * in dark theme.
     */
    val strokeStrong = if (darkTheme) Navy200 else Navy300
    val strokeBlockers = if (darkTheme) Grey300 else Navy300
    /**
     * Same pair as strokeError, kept as its own property.
     */
    val strokeErrorAlt = if (darkTheme) Red200 else Red500
    val strokeSuccessAlt = if (darkTheme) Green700 else Green500
    val strokeOnSuccess: Color = White
    /**
     * Same pair as strokeSuccessAlt: Green700 in dark theme and Green500 in light.
     */
    val strokeSuccess = if (darkTheme) Green700 else Green500
}
