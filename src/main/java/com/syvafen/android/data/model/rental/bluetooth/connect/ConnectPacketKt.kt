/*
 * Lets a single byte prefix an array: 0x01 + [0x02, 0x03] gives [0x01, 0x02, 0x03].
 */
@file:JvmName("ConnectPacketKt")

package com.syvafen.android.data.model.rental.bluetooth.connect

internal operator fun Byte.plus(arr: ByteArray): ByteArray = byteArrayOf(this) + arr
