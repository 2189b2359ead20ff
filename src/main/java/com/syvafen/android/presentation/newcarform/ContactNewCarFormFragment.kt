package com.syvafen.android.presentation.newcarform

import com.syvafen.android.presentation.common.form.ViewFormStepFragment

/**
 * The new car form's contact step: how the owner can be reached about the listing. The fields,
 * texts and action come from the step the server sends; the generic form step shows and posts
 * them.
 */
open class ContactNewCarFormFragment : ViewFormStepFragment()
