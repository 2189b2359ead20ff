/*
 * Fetches referral data as an RxJava Single. The request runs each time the caller subscribes, and
 * the service behind it is created lazily on first use.
 */
package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.referral.Referral
import retrofit2.http.GET
import rx.Single

class ReferralRepository(context: Context) : AbstractRepository(context) {

    private val service: ReferralService by lazy { create(ReferralService::class.java) }

    fun getReferral(): Single<Referral> {
        return service.getReferral()
    }

    private interface ReferralService {

        @GET("referral")
        fun getReferral(): Single<Referral>
    }
}
