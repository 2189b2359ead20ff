package com.syvafen.android.domain.rental.bluetooth

import com.syvafen.android.data.model.rental.CarResult

/**
 * A Bluetooth session with one car box: connect once, run commands, each answering with the car's
 * state after it, then disconnect.
 */
interface CarConnection {

    suspend fun connect()

    suspend fun carState(): CarResult

    suspend fun carUnlock(): CarResult

    suspend fun carLock(): CarResult

    suspend fun doorsLock(): CarResult

    suspend fun doorsUnlock(): CarResult

    suspend fun disconnect()
}
