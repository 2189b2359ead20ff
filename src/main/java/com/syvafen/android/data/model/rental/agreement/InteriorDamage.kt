package com.syvafen.android.data.model.rental.agreement

import com.syvafen.android.data.model.common.PhotoUploadable

/**
 * One side (front or back) of the interior damages step: the tags offered, those chosen, the
 * overview photo, whether damages were declared, and the photos of the damages.
 */
interface InteriorDamage : PhotoUploadable {
    fun tags(): List<DamagesTag>?

    fun selectedTags(): HashSet<DamagesTag>?

    fun overviewPhoto(): DamageOverviewPhoto?

    fun hasDeclaredDamages(): Boolean?
}
