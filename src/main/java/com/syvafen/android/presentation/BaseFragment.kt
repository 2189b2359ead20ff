package com.syvafen.android.presentation

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments. Screens hosted by an AppCompatActivity with an action bar reach it
 * through [supportActionBar] (getSupportActionBar() from Java).
 */
open class BaseFragment : Fragment {

    constructor() : super()

    /** Inflates [layoutId] as the fragment's view (Fragment's own default onCreateView). */
    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    /**
     * The host's action bar. Needs an attached fragment whose AppCompatActivity has an action bar;
     * otherwise the cast or the non-null check fails.
     */
    protected val supportActionBar: ActionBar
        get() = (requireActivity() as AppCompatActivity).supportActionBar!!
}
