/*
 * Form step that differs from DefaultRegistrationFragment only in its layout, so
 * fragment_registration_licence must contain the views that bindViews looks up.
 */
package com.syvafen.android.presentation.registration.steps

import com.syvafen.android.R

open class LicenceRegistrationFragment : DefaultRegistrationFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_registration_licence
    }
}
