/*
 * Any type that can render itself as a byte array through bytes().
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

interface ConnectPacket {
    fun bytes(): ByteArray
}
