package com.syvafen.android.helper;

import android.content.Context;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.syvafen.android.data.model.OrderPicksResponse;
import com.syvafen.android.data.model.order.OrderCar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the search results of a screen (the last response, the cars listed and the cars picked)
 * out of the saved-instance Bundle, which they could overflow: {@link #save} writes them to a file
 * in the cache folder and returns its key, the only thing the Bundle keeps; {@link #restore} reads
 * them back (a screen may restore twice, from onCreate and onViewCreated). A key whose file is
 * gone (cache cleared) restores nothing.
 */
public class OrderPicksStateHelper {

    private static final String FOLDER = "order_picks_state";

    public String save(Context context, @Nullable OrderPicksResponse orderPicksResponse,
                       List<OrderCar> orderCars, List<OrderCar> pickedCars) {
        String key = UUID.randomUUID().toString();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(orderPicksResponse, 0);
            parcel.writeTypedList(orderCars);
            parcel.writeTypedList(pickedCars);
            File folder = new File(context.getCacheDir(), FOLDER);
            folder.mkdirs();
            try (FileOutputStream output = new FileOutputStream(new File(folder, key))) {
                output.write(parcel.marshall());
            }
            return key;
        } catch (IOException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    @Nullable
    public OrderPicksState restore(Context context, @Nullable String key) {
        if (key == null) return null;
        File file = new File(new File(context.getCacheDir(), FOLDER), key);
        if (!file.exists()) return null;

        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream input = new FileInputStream(file)) {
                int read = 0;
                while (read < bytes.length) {
                    int count = input.read(bytes, read, bytes.length - read);
                    if (count < 0) break;
                    read += count;
                }
            }
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            OrderPicksResponse response = parcel.readParcelable(OrderPicksResponse.class.getClassLoader());
            List<OrderCar> orderCars = parcel.createTypedArrayList(OrderCar.CREATOR);
            List<OrderCar> pickedCars = parcel.createTypedArrayList(OrderCar.CREATOR);
            return new OrderPicksState(response,
                    orderCars != null ? orderCars : new ArrayList<>(),
                    pickedCars != null ? pickedCars : new ArrayList<>());
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public static class OrderPicksState {
        private final OrderPicksResponse mOrderPicksResponse;
        private final List<OrderCar> mOrderCars;
        private final List<OrderCar> mPickedCars;

        OrderPicksState(OrderPicksResponse orderPicksResponse, List<OrderCar> orderCars, List<OrderCar> pickedCars) {
            mOrderPicksResponse = orderPicksResponse;
            mOrderCars = orderCars;
            mPickedCars = pickedCars;
        }

        public OrderPicksResponse getOrderPicksResponse() {
            return mOrderPicksResponse;
        }

        public List<OrderCar> getOrderCars() {
            return mOrderCars;
        }

        public List<OrderCar> getPickedCars() {
            return mPickedCars;
        }
    }
}
