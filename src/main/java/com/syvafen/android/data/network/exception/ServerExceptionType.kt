/*
 * Maps each server error code, by its Gson serialized name, to the exception class built for it,
 * with DEFAULT mapping to ServerException.
 */
package com.syvafen.android.data.network.exception

import com.syvafen.android.exception.ServerException
import com.google.gson.annotations.SerializedName

import kotlin.reflect.KClass

enum class ServerExceptionType(val exceptionClass: KClass<out Exception>) {
    DEFAULT(ServerException::class),
    @SerializedName("requires_stripe_action")
    REQUIRES_STRIPE_ACTION(RequiresStripeActionException::class),
    @SerializedName("overlapping_events")
    OVERLAPPING_EVENTS(OverlappingEventsException::class)
}
