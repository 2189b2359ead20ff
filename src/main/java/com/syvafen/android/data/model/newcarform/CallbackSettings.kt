package com.syvafen.android.data.model.newcarform

import com.syvafen.android.data.model.form.StepSettings
import kotlinx.parcelize.Parcelize

/** The settings of the call-back step; nothing of them is read yet. */
@Parcelize
class CallbackSettings : StepSettings
