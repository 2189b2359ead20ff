/*
 * Builds the localized content for the two branches of a new car form, the "open" branch and the
 * "key exchange" branch. It produces swipeable pages for an InfoBottomSheet and lists of
 * ComponentItem for a screen. Each public method reads strings and drawables from the given
 * Context and picks US or generic wording by comparing countryCode with Locale.US.country. It then
 * formats owner, renter and car names into those strings. The carousel methods turn each page's
 * Bundle from createArgs into an InfoBottomSheet.Page through getCarouselPages, and
 * getInsuranceIcon picks the insurance page's icon.
 */
package com.syvafen.android.presentation.newcarform.bifurcation

import android.content.Context
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BifurcationInfoFragment
import com.syvafen.android.presentation.common.BifurcationInfoFragment.Companion.createArgs
import com.syvafen.android.presentation.common.InfoBottomSheet
import com.raltatia.cobalt.model.BasicDescriptionItem
import com.raltatia.cobalt.model.BigHeaderItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.TextItem
import com.raltatia.timber.Timber
import java.util.Locale

/**
 * The object has no fields, so every result depends only on the arguments and the Context's
 * resources, and the methods can be called in any order.
 */
object BifurcationContentBuilder {

    /**
     * Always returns five pages. Pages 1 to 3 are the same for every country, and pages 4 and 5
     * change with the country. A null or non-US countryCode such as "FR" takes the generic branch,
     * because only an exact "US" matches Locale.US.country.
     */
    fun getOpenCarouselContent(
        context: Context,
        carBrand: String?,
        carInsuranceChoice: String?,
        ownerFirstName: String?,
        carModel: String?,
        countryCode: String?
    ): ArrayList<InfoBottomSheet.Page> {
        // The order of the Bundles here is the order of the pages in the returned list.
        return getCarouselPages(
            //page 1
            createArgs(
                R.drawable.il_cobalt_car_with_getaround_logo,
                context.getString(R.string.car_new_bifurcation_with_open_caroussel_1_title),
                context.getString(R.string.car_new_bifurcation_with_open_caroussel_1_description)
            ),
            //page 2
            createArgs(
                R.drawable.il_cobalt_character_sitting_on_car_trunk_euros,
                context.getString(R.string.car_new_bifurcation_with_open_caroussel_2_title),
                context.getString(R.string.car_new_bifurcation_with_open_caroussel_2_description)
            ),
            //page 3
            createArgs(
                R.drawable.il_cobalt_character_sitting_on_chair_with_computer,
                context.getString(R.string.car_new_bifurcation_with_open_caroussel_3_title),
                context.getString(R.string.car_new_bifurcation_with_open_caroussel_3_description)
            ),
            // page 4
            if (countryCode == Locale.US.country) {
                // The US insurance page formats ownerFirstName once into its US-only description.
                // The icon comes from getInsuranceIcon and is null when the insurance choice is
                // not one of its known keys, and that null is passed on to createArgs.
                createArgs(
                    getInsuranceIcon(carInsuranceChoice),
                    context.getString(
                        R.string.car_new_bifurcation_with_open_caroussel_4_title,
                        ownerFirstName
                    ),
                    context.getString(
                        R.string.car_new_bifurcation_with_open_us_caroussel_4_description,
                        ownerFirstName
                    )
                )
            } else {
                // The generic description is given ownerFirstName for two format arguments. If
                // that string's placeholders change, this argument list must change with it.
                createArgs(
                    getInsuranceIcon(carInsuranceChoice),
                    context.getString(
                        R.string.car_new_bifurcation_with_open_caroussel_4_title,
                        ownerFirstName
                    ),
                    context.getString(
                        R.string.car_new_bifurcation_with_open_caroussel_4_description,
                        ownerFirstName,
                        ownerFirstName
                    )
                )
            },
            if (countryCode == Locale.US.country) {
                //page5
                createArgs(
                    R.drawable.il_cobalt_hello,
                    context.getString(
                        R.string.car_new_bifurcation_with_open_caroussel_5_title,
                        ownerFirstName
                    ),
                    context.getString(
                        R.string.car_new_bifurcation_with_open_us_caroussel_5_description,
                        carModel,
                        carBrand
                    )
                )

            } else {
                //page5
                createArgs(
                    R.drawable.il_cobalt_hello,
                    context.getString(
                        R.string.car_new_bifurcation_with_open_caroussel_5_title,
                        ownerFirstName
                    ),
                    context.getString(
                        R.string.car_new_bifurcation_with_open_caroussel_5_description,
                        carBrand
                    )
                )

            }
        )
    }

    /**
     * Always returns three pages. Only page 3, the insurance page, differs between the US and
     * other countries, and no car names are used in this carousel.
     */
    fun getKeyExchangeCarouselContent(
        context: Context,
        carInsuranceChoice: String?,
        ownerFirstName: String?,
        countryCode: String?,
    ): ArrayList<InfoBottomSheet.Page> {
        return getCarouselPages(
            //page 1
            createArgs(
                R.drawable.il_cobalt_phone_message,
                context.getString(R.string.car_new_bifurcation_without_open_caroussel_1_title),
                context.getString(R.string.car_new_bifurcation_without_open_caroussel_1_description)
            ),
            //page 2
            createArgs(
                R.drawable.il_cobalt_characters_exchanging_keys,
                context.getString(R.string.car_new_bifurcation_without_open_caroussel_2_title),
                context.getString(R.string.car_new_bifurcation_without_open_caroussel_2_description)
            ),
            // page 3
            if (countryCode == Locale.US.country) {
                // Same shape as the US insurance page of the open carousel, but it uses the
                // key-exchange title and the US-only description with one ownerFirstName argument.
                createArgs(
                    getInsuranceIcon(carInsuranceChoice),
                    context.getString(
                        R.string.car_new_bifurcation_without_open_caroussel_3_title,
                        ownerFirstName
                    ),
                    context.getString(
                        R.string.car_new_bifurcation_without_open_us_caroussel_3_description,
                        ownerFirstName
                    )
                )
            } else {
                // The generic description again receives ownerFirstName twice, once per format
                // argument.
                createArgs(
                    getInsuranceIcon(carInsuranceChoice),
                    context.getString(
                        R.string.car_new_bifurcation_without_open_caroussel_3_title,
                        ownerFirstName
                    ),
                    context.getString(
                        R.string.car_new_bifurcation_without_open_caroussel_3_description,
                        ownerFirstName,
                        ownerFirstName
                    )
                )
            }
        )
    }

    /**
     * Both branches return three BasicDescriptionItem entries with the same icons. In the US
     * branch, brand, model and owner name go into the section 1 description. In the generic
     * branch, the owner name goes into the section 1 title. Section 3 takes renterFirstName in
     * both branches.
     */
    fun getOpenContent(
        context: Context,
        countryCode: String?,
        ownerFirstName: String?,
        renterFirstName: String?,
        carModel: String?,
        carBrand: String?
    ): MutableList<ComponentItem> {
        return if (countryCode == Locale.US.country) {
            // carBrand comes before carModel here, while the US page 5 of the open carousel passes
            // carModel first. Each order must match the placeholders of its own string resource.
            mutableListOf(
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(R.string.car_new_bifurcation_with_open_us_section_1_title),
                    description = context.getString(
                        R.string.car_new_bifurcation_with_open_us_section_1_description,
                        carBrand,
                        carModel,
                        ownerFirstName
                    ),
                    iconResId = R.drawable.ic_cobalt_connect_car
                ),
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(R.string.car_new_bifurcation_with_open_section_2_title),
                    description = context.getString(R.string.car_new_bifurcation_with_open_section_2_description),
                    iconResId = R.drawable.ic_cobalt_ok_hand
                ),
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(R.string.car_new_bifurcation_with_open_section_3_title),
                    description = context.getString(
                        R.string.car_new_bifurcation_with_open_us_section_3_description,
                        renterFirstName
                    ),
                    iconResId = R.drawable.ic_cobalt_user_shield
                ),
            )
        } else {
            mutableListOf(
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(
                        R.string.car_new_bifurcation_with_open_section_1_title,
                        ownerFirstName
                    ),
                    description = context.getString(R.string.car_new_bifurcation_with_open_section_1_description),
                    iconResId = R.drawable.ic_cobalt_connect_car
                ),
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(R.string.car_new_bifurcation_with_open_section_2_title),
                    description = context.getString(R.string.car_new_bifurcation_with_open_section_2_description),
                    iconResId = R.drawable.ic_cobalt_ok_hand
                ),
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(R.string.car_new_bifurcation_with_open_section_3_title),
                    description = context.getString(
                        R.string.car_new_bifurcation_with_open_section_3_description,
                        renterFirstName
                    ),
                    iconResId = R.drawable.ic_cobalt_user_shield
                ),
            )
        }
    }

    /**
     * The US branch returns a big header with an illustration followed by two HTML-flagged
     * TextItem entries. Other countries get three BasicDescriptionItem entries instead. Both lists
     * hold three items of different kinds, so whatever renders them must handle headers, text and
     * descriptions alike.
     */
    fun getKeyExchangeContent(
        context: Context,
        countryCode: String?,
        renterFirstName: String?
    ): MutableList<ComponentItem> {
        // A null countryCode falls to the generic list, as in the other builders.
        return if (countryCode == Locale.US.country) {
            mutableListOf(
                BigHeaderItem(
                    type = ComponentItem.Type.HEADER_BIG,
                    title = context.getString(R.string.car_new_us_non_connect_information_illustration_title),
                    illustrationResId = R.drawable.il_cobalt_characters_exchanging_keys
                ),
                TextItem(
                    containsHtml = true,
                    text = context.getString(R.string.car_new_bifurcation_without_open_us_usp_1)
                ),
                TextItem(
                    containsHtml = true,
                    text = context.getString(R.string.car_new_bifurcation_without_open_us_usp_2)
                )
            )
        } else {
            // Only the third section is formatted, with renterFirstName; the first two use fixed
            // strings.
            mutableListOf(
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(R.string.car_new_bifurcation_without_open_section_1_title),
                    description = context.getString(R.string.car_new_bifurcation_without_open_section_1_description),
                    iconResId = R.drawable.ic_cobalt_meet_driver
                ),
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(R.string.car_new_bifurcation_without_open_section_2_title),
                    description = context.getString(R.string.car_new_bifurcation_without_open_section_2_description),
                    iconResId = R.drawable.ic_cobalt_ride
                ),
                BasicDescriptionItem(
                    type = ComponentItem.Type.BASIC_DESCRIPTION,
                    title = context.getString(R.string.car_new_bifurcation_without_open_section_3_title),
                    description = context.getString(
                        R.string.car_new_bifurcation_without_open_section_3_description,
                        renterFirstName
                    ),
                    iconResId = R.drawable.ic_cobalt_user_shield
                ),
            )
        }
    }

    /**
     * Wraps each Bundle in a Page bound to BifurcationInfoFragment, so every carousel page is
     * shown by that same fragment with different arguments. With no arguments the result is an
     * empty list.
     */
    private fun getCarouselPages(
        vararg argsList: Bundle
    ): ArrayList<InfoBottomSheet.Page> {
        // A new ArrayList is made on each call, so callers may change the result without affecting
        // other calls.
        val pages = ArrayList<InfoBottomSheet.Page>()
        // The vararg order is kept, so the pages keep the order in which the caller listed them.
        for (args in argsList) {
            pages.add(
                InfoBottomSheet.Page(BifurcationInfoFragment::class.java, args)
            )
        }
        return pages
    }

    /**
     * Matches exact lowercase keys only, so "AXA" or a value with spaces falls to else just like
     * null does. The result is a nullable drawable resource id.
     */
    private fun getInsuranceIcon(insurance: String?) = when (insurance) {
        "allianz" -> R.drawable.insurance_allianz_logo
        "axa" -> R.drawable.insurance_axa_logo
        "mobilitas" -> R.drawable.insurance_mobilitas_logo
        "if" -> R.drawable.insurance_if_logo
        "aioi" -> R.drawable.insurance_aioi_logo
        else -> {
            // Logs the raw value, so a missing choice shows up as the text null in the warning,
            // and the page is still built without an icon.
            Timber.w("Unknown insurance provider: $insurance")
            null
        }
    }
}
