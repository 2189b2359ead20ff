package com.syvafen.android.presentation.registration.steps

import com.syvafen.android.presentation.common.form.ViewFormStepFragment

/**
 * Registration step "address": the user's postal address, with the fields the server's form
 * gives.
 */
open class AddressRegistrationFragment : ViewFormStepFragment()
