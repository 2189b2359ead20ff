package com.syvafen.android.presentation.registration.steps

import com.syvafen.android.presentation.common.form.ViewFormStepFragment

/**
 * Registration step "license_country": the country that issued the driving licence, a choice
 * among the server's form fields.
 */
open class LicenseRegistrationFragment : ViewFormStepFragment()
