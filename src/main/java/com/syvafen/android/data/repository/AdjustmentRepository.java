/*
 * Both public methods pass the agreement's rentalId as the path and return a Single that, once
 * subscribed to, builds the Retrofit service on an io thread and then makes the GET or the POST.
 * Nothing is sent before subscription, and each subscription builds a new service.
 */
package com.syvafen.android.data.repository;

import android.content.Context;

import com.syvafen.android.data.model.agreement.Adjustment;
import com.syvafen.android.data.model.agreement.AdjustmentResponse;
import com.syvafen.android.data.model.agreement.Agreement;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Single;
import rx.schedulers.Schedulers;

/**
 * The checkout price adjustment of a mobile agreement's rental: read it, then settle it.
 */
public class AdjustmentRepository extends AbstractRepository {

    public AdjustmentRepository(Context context) {
        super(context);
    }

    /**
     * Retrofit's RxJava calls run on the thread that subscribes to them, and flatMap subscribes to
     * the request on the thread that delivered the service, so subscribeOn puts both the building
     * and the request on io.
     */
    private Single<AdjustmentService> getService() {
        return createSingle(AdjustmentService.class).subscribeOn(Schedulers.io());
    }

    /**
     * GET rentals/{rentalId}/adjustment
     */
    public Single<Adjustment> getAdjustment(Agreement agreement) {
        return getService().flatMap(service -> service.getAdjustment(agreement.rentalId));
    }

    /**
     * POST rentals/{rentalId}/adjustment: pays or refunds the amount the server computed.
     */
    public Single<AdjustmentResponse> postAdjustment(Agreement agreement) {
        return getService().flatMap(service -> service.postAdjustment(agreement.rentalId));
    }

    interface AdjustmentService {

        @GET("rentals/{rentalId}/adjustment")
        Single<Adjustment> getAdjustment(@Path("rentalId") long rentalId);

        @POST("rentals/{rentalId}/adjustment")
        Single<AdjustmentResponse> postAdjustment(@Path("rentalId") long rentalId);
    }
}
