/*
 * Marker interface with no members, implemented by the parsed reply types.
 */
package com.syvafen.android.data.model.rental.bluetooth.connect

interface ConnectResponse
