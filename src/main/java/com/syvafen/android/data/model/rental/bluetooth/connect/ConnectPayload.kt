package com.syvafen.android.data.model.rental.bluetooth.connect

/**
 * Data object sent
 */
interface ConnectPayload
