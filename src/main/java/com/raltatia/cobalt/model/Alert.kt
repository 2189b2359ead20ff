package com.raltatia.cobalt.model

/**
 * The design system's alerts are the app's server alerts: one class under both names.
 */
typealias Alert = com.syvafen.android.data.model.common.Alert

typealias AlertAction = com.syvafen.android.data.model.common.AlertAction

typealias ChipItem = com.syvafen.android.data.model.common.items.ChipItem
