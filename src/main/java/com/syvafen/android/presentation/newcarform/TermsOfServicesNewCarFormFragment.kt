package com.syvafen.android.presentation.newcarform

import com.syvafen.android.presentation.common.form.ViewFormStepFragment

/**
 * The new car form's terms of service step: the owner reads and accepts the terms before the car
 * is listed. The texts, the acceptance field and the action come from the step the server sends;
 * the generic form step shows and posts them.
 */
open class TermsOfServicesNewCarFormFragment : ViewFormStepFragment()
