package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.form.StepSettings
import kotlinx.parcelize.Parcelize

/** The settings of the terms-of-service step; nothing of them is read yet. */
@Parcelize
class TermsOfServicesSettings : StepSettings
