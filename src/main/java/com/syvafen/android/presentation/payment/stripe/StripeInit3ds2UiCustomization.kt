/*
 * Configures the 3-D Secure 2 challenge screens of the Stripe SDK to match the app's colours and
 * title text. init builds one UI customization with a toolbar, four button types, a text box and
 * labels, wraps it in a 3DS2 config, and hands that to PaymentAuthConfig.init. Colours come from
 * resources and are turned into hex strings by getHexColor, which is the form these builders take
 * here. init needs a Context for those resources and strings.
 */
package com.syvafen.android.presentation.payment.stripe

import android.content.Context

import androidx.core.content.ContextCompat

import com.zalnorex.voiturelib.R
import com.stripe.android.PaymentAuthConfig

object StripeInit3ds2UiCustomization {

  fun init(context: Context) {
    // NEXT, CONTINUE and SUBMIT share one filled style, while CANCEL sets only a text colour. The
    // text box and label customizations are built empty, with no properties set.
    val uiCustomisation =
      PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
        .setToolbarCustomization(
          PaymentAuthConfig.Stripe3ds2ToolbarCustomization.Builder()
            .setBackgroundColor(getHexColor(context, R.color.white))
            .setHeaderText(context.getString(R.string.payment_3ds2_title))
            .setTextColor(getHexColor(context, R.color.graphite_500))
            .build()
        )
        .setButtonCustomization(
          PaymentAuthConfig.Stripe3ds2ButtonCustomization.Builder()
            .setBackgroundColor(getHexColor(context, R.color.purple_400))
            .setTextColor(getHexColor(context, R.color.white))
            .build(),
          PaymentAuthConfig.Stripe3ds2UiCustomization.ButtonType.NEXT
        )
        .setButtonCustomization(
          PaymentAuthConfig.Stripe3ds2ButtonCustomization.Builder()
            .setBackgroundColor(getHexColor(context, R.color.purple_400))
            .setTextColor(getHexColor(context, R.color.white))
            .build(),
          PaymentAuthConfig.Stripe3ds2UiCustomization.ButtonType.CONTINUE
        )
        .setButtonCustomization(
          PaymentAuthConfig.Stripe3ds2ButtonCustomization.Builder()
            .setBackgroundColor(getHexColor(context, R.color.purple_400))
            .setTextColor(getHexColor(context, R.color.white))
            .build(),
          PaymentAuthConfig.Stripe3ds2UiCustomization.ButtonType.SUBMIT
        )
        .setButtonCustomization(
          PaymentAuthConfig.Stripe3ds2ButtonCustomization.Builder()
            .setTextColor(getHexColor(context, R.color.purple_500))
            .build(),
          PaymentAuthConfig.Stripe3ds2UiCustomization.ButtonType.CANCEL
        )
        .setTextBoxCustomization(PaymentAuthConfig.Stripe3ds2TextBoxCustomization.Builder().build())
        .setLabelCustomization(PaymentAuthConfig.Stripe3ds2LabelCustomization.Builder().build())
        .build()

    // The configuration takes effect only when this call runs, so the customization applies to
    // authentications started after it.
    PaymentAuthConfig.init(
      PaymentAuthConfig.Builder()
        .set3ds2Config(
          PaymentAuthConfig.Stripe3ds2Config.Builder()
            .setTimeout(5)
            .setUiCustomization(uiCustomisation)
            .build()
        )
        .build()
    )
  }

  /**
   * getColor returns a packed ARGB int and toHexString writes it without leading zeros, so opaque
   * white 0xFFFFFFFF becomes "#ffffffff", with the alpha byte first.
   */
  private fun getHexColor(context: Context, color: Int): String = "#" + Integer.toHexString(
    ContextCompat.getColor(
      context,
      color
    )
  )
}
