package com.syvafen.android.presentation.newcarform

import com.syvafen.android.presentation.common.form.ViewFormStepFragment

/**
 * The new car form's callback step: the owner leaves a phone number and a time to be called back
 * by the team. The fields, texts and action come from the step the server sends; the generic form
 * step shows and posts them.
 */
open class CallbackNewCarFormFragment : ViewFormStepFragment()
