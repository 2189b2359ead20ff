package com.syvafen.android.helper

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import com.syvafen.android.data.model.OrderPicksResponse
import com.syvafen.android.data.model.order.OrderCar
import com.raltatia.timber.Timber
import java.io.File
import java.util.UUID

/**
 * Keeps a search's results (the last picks response and the listed and picked cars) out of the
 * saved instance state, which they would make too large: they are written to a file of the app's
 * cache under a fresh key, and only the key goes into the bundle. Restoring reads that file back;
 * a key whose file is gone gives null.
 */
class OrderPicksStateHelper {

    private var currentKey: String? = null

    class OrderPicksState(
        val orderPicksResponse: OrderPicksResponse?,
        val orderCars: List<OrderCar>,
        val pickedCars: List<OrderCar>,
    )

    fun save(
        context: Context?,
        orderPicksResponse: OrderPicksResponse?,
        orderCars: List<OrderCar>,
        pickedCars: List<OrderCar>,
    ): String? {
        val directory = directory(context) ?: return null
        val key = UUID.randomUUID().toString()
        val bundle = Bundle().apply {
            putParcelable(RESPONSE, orderPicksResponse)
            putParcelableArrayList(ORDER_CARS, ArrayList(orderCars))
            putParcelableArrayList(PICKED_CARS, ArrayList(pickedCars))
        }
        val parcel = Parcel.obtain()
        return try {
            bundle.writeToParcel(parcel, 0)
            directory.mkdirs()
            File(directory, key).writeBytes(parcel.marshall())
            currentKey?.let { File(directory, it).delete() }
            currentKey = key
            key
        } catch (e: Exception) {
            Timber.e(e, "Could not save the search state")
            null
        } finally {
            parcel.recycle()
        }
    }

    @Suppress("DEPRECATION")
    fun restore(context: Context?, key: String?): OrderPicksState? {
        if (key == null) return null
        val file = File(directory(context) ?: return null, key)
        if (!file.isFile) return null
        val parcel = Parcel.obtain()
        return try {
            val bytes = file.readBytes()
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            val bundle = Bundle(OrderPicksStateHelper::class.java.classLoader)
            bundle.readFromParcel(parcel)
            bundle.classLoader = OrderPicksStateHelper::class.java.classLoader
            currentKey = key
            OrderPicksState(
                bundle.getParcelable(RESPONSE),
                bundle.getParcelableArrayList<OrderCar>(ORDER_CARS).orEmpty(),
                bundle.getParcelableArrayList<OrderCar>(PICKED_CARS).orEmpty(),
            )
        } catch (e: Exception) {
            Timber.e(e, "Could not restore the search state")
            null
        } finally {
            parcel.recycle()
        }
    }

    private fun directory(context: Context?): File? = context?.let { File(it.cacheDir, DIRECTORY) }

    private companion object {
        const val DIRECTORY = "order_picks_state"
        const val RESPONSE = "OrderPicksStateHelper.RESPONSE"
        const val ORDER_CARS = "OrderPicksStateHelper.ORDER_CARS"
        const val PICKED_CARS = "OrderPicksStateHelper.PICKED_CARS"
    }
}
