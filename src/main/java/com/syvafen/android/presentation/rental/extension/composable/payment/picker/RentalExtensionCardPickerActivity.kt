/*
 * Hosts a screen where the user picks a credit card, and returns the chosen card to the caller as
 * the activity result. The caller builds the launch intent with create(), passing an optional
 * preselected card id and country code. onCreate reads these extras and passes them, with a
 * repository, through a factory into the view model. It then renders the screen from the view
 * model's uiState. Tapping a card puts it in the result intent and finishes. Going up finishes
 * without setting a result, and the caller reads the card back with getCreditCard().
 */
package com.syvafen.android.presentation.rental.extension.composable.payment.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider

import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.repository.CreditCardRepository
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.utils.getLongExtraOrNull
import com.raltatia.cobalt.presentation.theme.ScreenCobaltTheme
import com.raltatia.cobalt.utils.upOrFinish
import com.raltatia.timber.Timber

class RentalExtensionCardPickerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cardId = intent.getLongExtraOrNull(KEY_SELECTED_CREDIT_CARD_ID)
        val countryCode = intent.getStringExtra(KEY_COUNTRY_CODE)

        val creditCardRepository = CreditCardRepository(this)
        // ViewModelProvider keeps the same view model across configuration changes, so the factory
        // arguments take effect only when the view model is first created.
        val viewModel = ViewModelProvider(
            this,
            RentalExtensionCardPickerViewModel.RentalExtensionCardPickerViewModelFactory(
                this,
                creditCardRepository,
                cardId,
                countryCode
            )
        ).get(RentalExtensionCardPickerViewModel::class.java)

        setContent {
            ScreenCobaltTheme {
                // The error action calls viewModel.load again to retry.
                RentalExtensionCardPickerScreen(
                    uiState = viewModel.uiState,
                    onUpNavigationClick = this::upOrFinish,
                    onErrorActionClick = viewModel::load,
                    onCreditCardClicked = ::onCreditCardClicked
                )
            }
        }
    }

    /**
     * Sets RESULT_OK with the card stored under KEY_CREDIT_CARD, which is the key getCreditCard
     * reads, then closes the picker.
     */
    private fun onCreditCardClicked(creditCard: CreditCard) {
        Timber.i("onCreditCardClicked $creditCard")
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_CREDIT_CARD, creditCard))
        finish()
    }

    /**
     * The keys are private, so create() and getCreditCard() are the only ways to build the launch
     * intent and read the result.
     */
    companion object {
        private const val KEY_SELECTED_CREDIT_CARD_ID =
            "RentalExtensionCardPickerActivity.SELECTED_CREDIT_CARD_ID"
        private const val KEY_COUNTRY_CODE = "RentalExtensionCardPickerActivity.COUNTRY_CODE"
        private const val KEY_CREDIT_CARD = "RentalExtensionCardPickerActivity.CREDIT_CARD"

        fun create(context: Context, selectedCreditCardId: Long?, countryCode: String?): Intent {
            return Intent(context, RentalExtensionCardPickerActivity::class.java)
                .putExtra(KEY_SELECTED_CREDIT_CARD_ID, selectedCreditCardId)
                .putExtra(KEY_COUNTRY_CODE, countryCode)
        }

        /**
         * On API 33 and above this uses the typed lookup. Below that it uses the untyped lookup
         * with a safe cast, which gives null for an extra of another type. If the lookup throws,
         * the error is logged and the untyped lookup is tried. The result is null when no card is
         * present.
         */
        fun getCreditCard(data: Intent): CreditCard? {
            return runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra(KEY_CREDIT_CARD, CreditCard::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    data.getParcelableExtra<Parcelable>(KEY_CREDIT_CARD) as? CreditCard
                }
            }.getOrElse { throwable ->
                Timber.e(throwable, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                data.getParcelableExtra<Parcelable>(KEY_CREDIT_CARD) as? CreditCard
            }
        }
    }
}
