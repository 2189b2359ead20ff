package com.syvafen.android.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult

/**
 * Sets the fragment result only while the fragment is added; a detached fragment has no fragment
 * manager to hold it, and the result is dropped.
 */
fun Fragment.setFragmentResultSafe(requestKey: String, result: Bundle = Bundle()) {
    if (isAdded) {
        setFragmentResult(requestKey, result)
    }
}
