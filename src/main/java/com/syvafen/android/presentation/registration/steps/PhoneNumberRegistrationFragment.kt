package com.syvafen.android.presentation.registration.steps

import com.syvafen.android.presentation.common.form.ViewFormStepFragment

/**
 * Registration step "phone_number": the phone number a verification code is sent to by SMS (the
 * next step, [PhoneNumberVerificationRegistrationFragment]).
 */
open class PhoneNumberRegistrationFragment : ViewFormStepFragment()
