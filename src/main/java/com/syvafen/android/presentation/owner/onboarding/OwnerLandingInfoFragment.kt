package com.syvafen.android.presentation.owner.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.BaseFragment

/**
 * The owner landing's first page: why list a car, over the landing photo. The activity's Next
 * button leads on to the estimator.
 */
class OwnerLandingInfoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_owner_landing_info, container, false)
}
