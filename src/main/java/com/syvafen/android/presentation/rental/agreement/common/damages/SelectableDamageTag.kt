/*
 * Pairs a damage tag with a changeable checked flag for selection lists.
 */
package com.syvafen.android.presentation.rental.agreement.common.damages

import com.syvafen.android.data.model.rental.agreement.DamagesTag

data class SelectableDamageTag(
    var isChecked: Boolean,
    val tag: DamagesTag,
)
