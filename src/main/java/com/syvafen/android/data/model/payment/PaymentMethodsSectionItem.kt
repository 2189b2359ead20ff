package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.syvafen.android.domain.payment.PaymentMethodType
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The payment methods the order accepts and the user's saved cards, under a title. */
@Parcelize
data class PaymentMethodsSectionItem(
    @SerializedName("title") val title: String? = null,
    @SerializedName("payment_methods") val paymentMethods: ArrayList<PaymentMethodType> = ArrayList(),
    @SerializedName("items") val items: ArrayList<CreditCard> = ArrayList()
) : Parcelable
