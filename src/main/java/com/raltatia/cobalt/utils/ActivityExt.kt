package com.raltatia.cobalt.utils

import android.app.Activity
import androidx.core.app.NavUtils

/**
 * Navigates up to the parent activity declared in the manifest, or finishes this activity when it
 * has none.
 */
fun Activity.upOrFinish() {
    if (NavUtils.getParentActivityName(this) != null) {
        NavUtils.navigateUpFromSameTask(this)
    } else {
        finish()
    }
}
