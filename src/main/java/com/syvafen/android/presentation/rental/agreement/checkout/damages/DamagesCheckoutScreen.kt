/*
 * Renders the damages step of a rental agreement checkout as one scrolling Compose column, driven
 * by a DamagesUiState and a set of callbacks. The screen forwards every user action to its
 * lambdas; locally it keeps only the scroll position, the column's measured height and whether the
 * keyboard is open. Whether any tag is checked picks between two layouts: photos plus a free-text
 * description, or a single checkbox. DescriptionTextField keeps its own copy of the typed text,
 * and baseUiState is a sample state with both checked and unchecked tags.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.damages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.DamagesTag
import com.syvafen.android.presentation.rental.agreement.common.damages.DamageTags
import com.syvafen.android.presentation.rental.agreement.common.damages.DamagesUiState
import com.syvafen.android.presentation.rental.agreement.common.damages.ExtraPhotos
import com.syvafen.android.presentation.rental.agreement.common.damages.SelectableDamageTag
import com.syvafen.android.utils.keyboardState
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Checkbox
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import java.io.File
import kotlinx.coroutines.launch

/**
 * Stateless with respect to the declaration data: tags, photos, description and checkbox values
 * all come from uiState, and changes go back only through the callbacks. The caller must update
 * uiState for the screen to reflect a click.
 */
@Suppress("LongMethod")
@Composable
fun DamagesCheckoutScreen(
    uiState: DamagesUiState,
    note: String? = null,
    onTagClick: (SelectableDamageTag) -> Unit,
    onExtraPhotoClick: (File) -> Unit,
    onAddPhotoClick: () -> Unit,
    onRemovePhotoClick: (File) -> Unit,
    onDescriptionChange: (String) -> Unit,
    onCheckboxCheck: (Boolean) -> Unit,
    onDamagesGuideClick: () -> Unit,
) {

    // Shared horizontal inset for the header, tags, photos and description, so their edges line
    // up; the vertical padding is zero because Spacers handle vertical rhythm.
    val padding = PaddingValues(horizontal = Dimens.Spacing.SIZE_200, vertical = 0.dp)

    val scrollState = rememberScrollState()
    // Holds the column's last measured content height in pixels, written by onGloballyPositioned
    // and read by the scroll-on-click handlers.
    val height = remember { mutableStateOf(0) }

    val coroutineScope = rememberCoroutineScope()

    val isKeyboardOpen = keyboardState()

    // The keyboard padding is applied after verticalScroll, so it sits inside the scrolled
    // content. Opening the keyboard therefore grows maxValue, which triggers the LaunchedEffect
    // below and pulls the bottom, where the description field is, into view.
    val keyboardTransformer = if (isKeyboardOpen.value) {
        Modifier
            .imePadding()
            .padding(bottom = Dimens.Spacing.SIZE_200)
    } else {
        Modifier
    }

    // Keep the bottom of the content in view whenever the scrollable range grows.
    LaunchedEffect(scrollState.maxValue) {
        // Keyed on maxValue, so it reruns each time content is added or removed. Checking the
        // first tag, for example, reveals photos and the description, the range grows, and the
        // view jumps to the end.
        scrollState.scrollTo(scrollState.maxValue)
    }

    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .then(keyboardTransformer)
            .padding(vertical = Dimens.Spacing.SIZE_200)
            .onGloballyPositioned {
                // Measured after verticalScroll, so this is the full content height rather than
                // the visible viewport. It is at least maxValue, and scrollTo clamps to the range,
                // so scrolling to it lands at the bottom.
                height.value = it.size.height
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Header(
            paddingValues = padding,
            title = stringResource(R.string.agreement_checkout_exterior_damages_declaration_title),
        )

        Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))

        Basic(
            title = stringResource(R.string.agreement_checkout_exterior_damages_declaration_tags_title),
        )

        Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))

        DamageTags(
            horizontalPadding = padding,
            uiState = uiState,
            onTagClick = {
                coroutineScope.launch {
                    // The scroll starts before the click is forwarded. If the click then adds
                    // content, the maxValue effect scrolls again to the new end.
                    scrollState.scrollTo(height.value)
                }
                onTagClick(it)
            }
        )

        Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_300))

        // This condition and the one guarding the checkbox are exact complements, so exactly one
        // of the two sections shows. With baseUiState, two of its three tags are checked, so
        // photos and the description appear and the checkbox is hidden.
        if (uiState.tags.any { it.isChecked }) {

            ExtraPhotos(
                horizontalPadding = padding,
                uiState = uiState,
                onExtraPhotoClick = onExtraPhotoClick,
                onAddPhotoClick = {
                    coroutineScope.launch {
                        scrollState.scrollTo(height.value)
                    }
                    onAddPhotoClick()
                },
                onRemovePhotoClick = onRemovePhotoClick
            )

            Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_300))

            DescriptionTextField(
                onDescriptionChange = onDescriptionChange,
                padding = padding,
                uiState = uiState
            )

            Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))
        }

        Stack {

            Basic(
                title = stringResource(R.string.agreement_checkout_exterior_damages_declaration_information_button),
                icon = IconConfiguration(
                    iconResId = R.drawable.ic_cobalt_question_circle
                ),
                onClick = ActionType.ClickableAction.Override { onDamagesGuideClick() }
            )
        }

        // The note row is only composed when a non-null note is passed; the default of null omits
        // it.
        note?.let { text ->

            Note(
                text = text
            )
        }

        if (!uiState.tags.any { it.isChecked }) {

            Checkbox(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("CHECKBOX"),
                paddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_50),
                text = stringResource(R.string.agreement_checkout_exterior_damages_declaration_checkbox),
                checked = uiState.isCheckboxChecked,
                onCheckedChange = {
                    onCheckboxCheck(it)
                }
            )
        }
    }
}

@Composable
private fun DescriptionTextField(
    modifier: Modifier = Modifier,
    onDescriptionChange: (String) -> Unit,
    padding: PaddingValues,
    uiState: DamagesUiState,
) {

    // Seeded from uiState.description once, on first composition; an absent description starts as
    // empty text. Because remember has no key, a later change to uiState.description does not
    // replace what is shown.
    val description = remember { mutableStateOf(uiState.description ?: "") }

    OutlinedTextField(
        value = description.value,
        onValueChange = {
            onDescriptionChange(it)
            description.value = it
        },
        maxLines = 10,
        modifier = modifier
            .padding(padding)
            .fillMaxWidth()
            .heightIn(min = Dimens.Grid.SIZE_600),
        placeholder = {
            Text(
                stringResource(R.string.agreement_checkout_exterior_damages_declaration_description_title)
            )
        },
        shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100),
        colors = TextFieldDefaults.outlinedTextFieldColors(
            focusedBorderColor = CobaltTheme.colors.strokeAccent,
            unfocusedBorderColor = CobaltTheme.colors.strokeBase,
        ),
    )
}

/**
 * Sample state with tags one and three checked and tag two unchecked, so the any-checked layout
 * applies; its extraPhotos list holds a single entry.
 */
internal val baseUiState = DamagesUiState(
    tags = mutableStateListOf(
        SelectableDamageTag(
            isChecked = true,
            DamagesTag(
                "Tag1",
                "tag1",
            )
        ),
        SelectableDamageTag(
            isChecked = false,
            DamagesTag(
                "Tag2",
                "tag2",
            )
        ),
        SelectableDamageTag(
            isChecked = true,
            DamagesTag(
                "Tag3",
                "tag3",
            )
        )
    ),
    extraPhotos = mutableStateListOf(
        File("")
    )
)
