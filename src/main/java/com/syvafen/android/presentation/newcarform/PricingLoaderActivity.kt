/*
 * Shows an animation while the pricing step is validated, then closes with RESULT_OK once the
 * animation has played through. create packs tracking parameters into the intent, and onCreate
 * reads them back under the same key to send a view event before setting the Compose content. The
 * title starts as TITLE_1 and switches to TITLE_2 after a delay.
 */
package com.syvafen.android.presentation.newcarform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.zalnorex.voiturelib.R
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme

class PricingLoaderActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The extras are cast back to a HashMap, so the activity is meant to be started from an intent
    // built by create.
    val params: HashMap<String, Any?> =
      intent.extras?.getSerializable(TRACKING_PARAMS_KEY) as HashMap<String, Any?>

    AnalyticsUtils.sendViewWithValues(
      event = "/car/new/step/pricing_validation",
      params
    )
    setContent {
      var title by remember { mutableStateOf("TITLE_1") }
      // compositionResult.value stays null until the raw animation resource has loaded.
      val compositionResult = rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.anim_smart_pricing))
      val progress by animateLottieCompositionAsState(compositionResult.value)

      CobaltTheme {
        Surface {
          PricingLoader(
            title,
            compositionResult.value,
            isPlaying = {
              // Close the loader once the animation has fully played
              if (progress == 1f) {
                setResult(RESULT_OK)
                finish()
              }
              progress
            }
          )
        }
      }
      // Posting to the main looper changes the title state after 1300 ms, which recomposes
      // PricingLoader with the new title.
      val handler = Handler(Looper.getMainLooper())
      handler.postDelayed({
        title = "TITLE_2"
      }, 1300L)
    }
  }

  companion object {
    private const val TRACKING_PARAMS_KEY = "PricingLoaderActivity.TRACKING_PARAMS"

    /**
     * The map is stored as a Serializable extra under TRACKING_PARAMS_KEY, which is the same key
     * onCreate reads.
     */
    fun create(context: Context, analyticValues: HashMap<String, Any>) =
      Intent(context, PricingLoaderActivity::class.java).putExtras(
        bundleOf(
          TRACKING_PARAMS_KEY to analyticValues
        )
      )
  }
}
