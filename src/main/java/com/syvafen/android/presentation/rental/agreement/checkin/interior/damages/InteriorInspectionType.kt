/*
 * Names the two interior inspection sides this form can show.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.interior.damages

enum class InteriorInspectionType {
    Front,
    Back
}
