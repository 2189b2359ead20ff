/*
 * Collects payment card details in Compose: a holder-name text field plus a Stripe CardInputWidget
 * hosted through AndroidView. PaymentCardScreen puts PaymentCardContent inside a Scaffold with a
 * close-style top bar. PaymentCardContent owns the name, the card params and the save flag.
 * CreditCardParams reports name edits and card validity upward through callbacks. The continue
 * button turns on only once the widget has reported a valid card and the name passes
 * isNotNullOrEmpty. Its click writes the name into the CardParams and hands it, with the save
 * flag, to onCreateCreditCardClick.
 */
package com.syvafen.android.presentation.payment.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.viewinterop.AndroidView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CardInfo
import com.raltatia.cobalt.presentation.composable.Checkbox
import com.raltatia.cobalt.presentation.composable.DefaultDivider
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.ixsafen.android.sdk.capture.utils.isNotNullOrEmpty
import com.stripe.android.model.CardParams
import com.stripe.android.view.CardInputWidget

/**
 * defaultHolderName is not forwarded, so the name field starts empty, and enabled keeps its
 * default of true.
 */
@Composable
fun PaymentCardScreen(
    showCreditCardCheckLabel: Boolean = false,
    driverFullName: String? = null,
    onUpNavigationClick: () -> Unit,
    onCreateCreditCardClick: (saveCreditCard: Boolean, CardParams) -> Unit,
) {
    Scaffold(
        topBar = {
            ExtendedTopAppBar(
                configuration = ExtendedTopAppBarConfiguration()
                    .navigation(NavigationType.CLOSE, onUpNavigationClick),
                title = stringResource(R.string.card_list_title_add),
            )
        }
    ) { padding ->
        PaymentCardContent(
            modifier = Modifier.padding(padding),
            showCreditCardCheckLabel = showCreditCardCheckLabel,
            driverFullName = driverFullName,
            onCreateCreditCardClick = onCreateCreditCardClick
        )
    }
}

@Composable
internal fun PaymentCardContent(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    defaultHolderName: String? = null,
    showCreditCardCheckLabel: Boolean = false,
    driverFullName: String? = null,
    onCreateCreditCardClick: (saveCreditCard: Boolean, CardParams) -> Unit,
) {

    // Starts unchecked, so the card is only flagged for saving after the user ticks the checkbox.
    var canSaveCreditCard by remember {
        mutableStateOf(false)
    }
    var cardInfo: CardInfo? by remember {
        mutableStateOf(null)
    }
    // Seeded from defaultHolderName only on first composition; remember has no key, so a later
    // change to that parameter does not reset the name.
    var holderName: String? by remember {
        mutableStateOf(defaultHolderName)
    }
    // Null until the widget reports a valid card, and set back to null whenever the card becomes
    // invalid again, which disables the continue button.
    var cardParams: CardParams? by remember {
        mutableStateOf(null)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.Spacing.SIZE_200, end = Dimens.Spacing.SIZE_200),
            horizontalArrangement = Arrangement.spacedBy(
                space = Dimens.Spacing.SIZE_25,
                alignment = Alignment.End
            ),
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(id = R.drawable.payment_method_visa),
                contentDescription = null
            )

            Image(
                painter = painterResource(id = R.drawable.payment_method_mastercard),
                contentDescription = null
            )
        }
        CreditCardParams(
            holderName = holderName,
            cardInfo = cardInfo,
            enabled = enabled,
            onHolderNameChange = {
                holderName = it
            },
            onCardParamsChange = {
                cardParams = it
            }
        )
        // The footer needs both the flag and a non-null driver name; either one alone shows
        // nothing.
        if (showCreditCardCheckLabel && driverFullName != null) {
            Text(
                text = stringResource(
                    R.string.payment_card_footer,
                    driverFullName
                ),
                modifier = Modifier.padding(Dimens.Spacing.SIZE_200)
            )
        }
        Checkbox(
            modifier = Modifier
                .fillMaxWidth(),
            text = stringResource(R.string.payment_card_save_acceptance),
            checked = canSaveCreditCard,
            enabled = enabled,
            onCheckedChange = {
                canSaveCreditCard = it
            }
        )
        Spacer(modifier = Modifier.weight(1f))
        Note(
            text = stringResource(id = R.string.payment_card_secured),
            paddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_200)
        )
        // Enabled only when enabled is true, cardParams is non-null and holderName passes
        // isNotNullOrEmpty. The click sets the name on the same CardParams object before passing
        // it on, so the callback receives it with the holder name attached.
        PrimaryButton(
            modifier = Modifier
                .testTag("BUTTON_NEXT")
                .padding(Dimens.Spacing.SIZE_200)
                .fillMaxWidth(),
            text = stringResource(R.string.shared_continue),
            enabled = enabled && cardParams != null && holderName.isNotNullOrEmpty(),
            onClick = {
                // we know none of them will be null because we disable the button otherwise
                cardParams!!.name = holderName
                onCreateCreditCardClick(
                    canSaveCreditCard,
                    cardParams!!
                )
            }
        )
    }
}

/**
 * Draws the name field and the card widget in one Stack. The name flows up through
 * onHolderNameChange, and either a valid CardParams or null flows up through onCardParamsChange.
 */
@Composable
private fun CreditCardParams(
    holderName: String? = null,
    cardInfo: CardInfo? = null,
    enabled: Boolean = true,
    onHolderNameChange: (String) -> Unit,
    onCardParamsChange: (CardParams?) -> Unit,
) {
    val focusRequester = FocusRequester()

    // Keyed on Unit, so it runs once when this composable enters composition, putting the cursor
    // in the name field.
    LaunchedEffect(Unit, block = {
        focusRequester.requestFocus()
    })

    // Set by the keyboard's Next action and cleared by the AndroidView update block after it
    // focuses the card widget, so each press moves focus exactly once.
    var requestCardFocus by remember {
        mutableStateOf(false)
    }

    // Starts holding the first cardInfo, so a value present on first composition counts as already
    // applied and is not written into the widget. Only a later, different cardInfo triggers a
    // fill.
    val lastCardInfoSet = remember {
        mutableStateOf(cardInfo)
    }

    Stack(
        modifier = Modifier.fillMaxWidth(),
        values = PaddingValues(
            start = Dimens.Spacing.SIZE_200,
            top = Dimens.Spacing.SIZE_100,
            end = Dimens.Spacing.SIZE_200
        )
    ) {
        Row(
            modifier = Modifier
                .padding(Dimens.Spacing.SIZE_200),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A local copy of the name, used by the decoration box to decide whether to show the
            // hint; it is seeded once from holderName.
            var text by remember {
                mutableStateOf(holderName ?: "")
            }

            val textFieldModifier = Modifier
                .testTag("TEXT_FIELD_NAME")
                .fillMaxWidth()
                .focusRequester(focusRequester)

            // Uses the subdued text colour while the field is disabled.
            val textFieldStyle = LocalTextStyle.current.copy(
                color = if (enabled) CobaltTheme.colors.textBase
                else CobaltTheme.colors.textSubdued
            )

            BasicTextField(
                value = text,
                onValueChange = {
                    text = it
                    onHolderNameChange(it)
                },
                modifier = textFieldModifier,
                enabled = enabled,
                textStyle = textFieldStyle,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    onNext = {
                        requestCardFocus = true
                    }
                ),
                singleLine = true,
                cursorBrush = SolidColor(CobaltTheme.colors.strokeAccent),
                decorationBox = { innerTextField ->
                    if (text.isEmpty()) {
                        // The hint is drawn only while the text is empty. It comes before
                        // innerTextField, so the cursor is drawn on top of it.
                        Text(
                            text = stringResource(id = R.string.payment_card_hint_name),
                            color = CobaltTheme.colors.textSubdued,
                            style = CobaltTheme.typography.bodyMedium,
                        )
                    }
                    innerTextField()
                }
            )
        }

        DefaultDivider()

        val spacing = Dimens.Spacing

        // The factory runs once to build the widget. The update block reruns whenever state it
        // reads changes (requestCardFocus, enabled, cardInfo), and that is how a Next press
        // reaches the view.
        AndroidView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = spacing.SIZE_150,
                    vertical = spacing.SIZE_50
                ),
            factory = { context ->
                CardInputWidget(context).apply {
                    // With the postal code off, the widget collects only the number, expiry and
                    // CVC.
                    postalCodeEnabled = false
                    setCardHint(context.getString(R.string.payment_card_hint_card))
                }
            },
            update = { view ->
                if (requestCardFocus) {
                    // Focus moves here from the name field after the user presses Next on the
                    // keyboard.
                    view.requestFocus()
                    // Resetting the flag stops later update passes, such as one caused by toggling
                    // enabled, from pulling focus back to the widget.
                    requestCardFocus = false
                }

                view.isEnabled = enabled

                lastCardInfoSet.ViewLaunchedEffect(value = cardInfo) {
                    // For a null cardInfo the widget is left untouched, but the null is still
                    // stored as the last value.
                    cardInfo?.let { info ->
                        view.setCardNumber(info.number)
                        // Month and year come separately from CardInfo and go to the widget's
                        // expiry field.
                        view.setExpiryDate(info.expMonth, info.expYears)
                        view.setCvcCode(info.cvc)
                    }
                }
                view.setCardValidCallback { isValid, _ ->
                    if (isValid) {
                        // Each update pass installs a new callback that replaces the previous one.
                        // A valid card sends the widget's current cardParams upward, and any
                        // invalid state sends null so the parent disables the button.
                        onCardParamsChange(view.cardParams!!)
                    } else {
                        onCardParamsChange(null)
                    }
                }
            }
        )
    }
}

// Runs the action only when the value differs from the last one stored, then stores it
private fun <T> MutableState<T>.ViewLaunchedEffect(
    value: T,
    action: () -> Unit,
) {
    // Compares with equals, so an equal CardInfo passed again (for example the same X twice in a
    // row) skips the action. The value is stored only after the action has run.
    if (this.value != value) {
        action()
        this.value = value
    }
}
