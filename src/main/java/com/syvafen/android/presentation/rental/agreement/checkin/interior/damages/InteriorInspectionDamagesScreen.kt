/*
 * Draws the damages step of a front or back interior inspection: a header, the overview photo, a
 * set of selectable damage tags, and then either an extra-photos section or a checkbox. All data
 * comes in through DamagesUiState, and every user action leaves through a callback. The only local
 * state is the scroll position and the measured column height, which taps on tags and on add-photo
 * use to scroll down. Nothing is drawn until the state holds a photo file that exists and is not
 * empty. A private sample state holds three tags and one extra photo.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.interior.damages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.syvafen.android.presentation.rental.agreement.common.photo.composable.Picture
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Checkbox
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.SectionTitle
import com.raltatia.cobalt.presentation.theme.Dimens

import java.io.File

import kotlinx.coroutines.launch

/**
 * No tag, checkbox or photo state is kept here. Changes show only after the caller feeds an
 * updated uiState back in.
 */
@Composable
fun InteriorInspectionDamagesScreen(
  uiState: DamagesUiState,
  onPictureClick: () -> Unit,
  onTagClick: (SelectableDamageTag) -> Unit,
  onExtraPhotoClick: (File) -> Unit,
  onAddPhotoClick: () -> Unit,
  onRemovePhotoClick: (File) -> Unit,
  onCheckboxCheck: (Boolean) -> Unit,
  interiorInspectionType: InteriorInspectionType,
) {
  val paddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_200, vertical = 0.dp)
  val scrollState = rememberScrollState()

  // Last measured pixel height of the scrolling column, refreshed on every layout pass. It starts
  // at 0, so a scroll request made before the first layout targets the top.
  var columnHeight by remember { mutableStateOf(0) }
  val coroutineScope = rememberCoroutineScope()

  // `when` is used as an expression here, so it must cover every InteriorInspectionType. Each
  // branch maps one type to its header string.
  val headerText = when (interiorInspectionType) {
    InteriorInspectionType.Front -> stringResource(id = R.string.agreement_open_checkin_interior_inspection_damages_front_header)
    InteriorInspectionType.Back -> stringResource(id = R.string.agreement_open_checkin_interior_inspection_damages_back_header)
  }

  // A null photoFile ends composition at this point, leaving the screen empty.
  val photoFile = uiState.photoFile ?: return

  // A missing file or a zero-length file also leaves the screen blank, because nothing outside
  // this `if` draws.
  if (photoFile.exists() && photoFile.length() != 0L) {
    Column(
      modifier = Modifier
        .verticalScroll(scrollState)
        .padding(vertical = Dimens.Spacing.SIZE_200)
        .onGloballyPositioned {
          // onGloballyPositioned sits after verticalScroll, so it reports the full content height
          // rather than the viewport height. The scroll state clamps any target past its maximum,
          // so scrolling to this height lands at the bottom.
          columnHeight = it.size.height
        },
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      Header(
        paddingValues = paddingValues,
        title = headerText
      )
      Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_300))
      SectionTitle(
        values = paddingValues,
        title = stringResource(id = R.string.agreement_open_checkin_interior_inspection_damages_overview_photo_title)
      )
      Box(modifier = Modifier.padding(paddingValues), contentAlignment = Alignment.TopStart) {
        Picture(picture = photoFile, onClick = onPictureClick)
      }
      Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))
      SectionTitle(
        values = paddingValues,
        title = stringResource(id = R.string.agreement_open_checkin_interior_inspection_damages_declaration_title),
      )
      Basic(
        paddingValues = paddingValues,
        title = stringResource(id = R.string.agreement_open_checkin_interior_inspection_damages_declaration_tags_title),
      )
      Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))
      // The checked flags of these tags decide which section appears after the tag list.
      val tags = uiState.tags
      DamageTags(
        horizontalPadding = paddingValues,
        uiState = uiState,
        onTagClick = {
          // scroll to the bottom of the column
          coroutineScope.launch { scrollState.animateScrollTo(columnHeight) }
          onTagClick(it)
        }
      )
      Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_300))
      // With the sample state, Tag1 and Tag3 are checked, so ExtraPhotos is shown. If all tags are
      // unchecked, the checkbox is shown in its place.
      if (tags.any { it.isChecked }) {
        ExtraPhotos(
          horizontalPadding = paddingValues,
          uiState = uiState,
          onExtraPhotoClick = { onExtraPhotoClick(it) },
          onAddPhotoClick = {
            // scroll to the bottom of the column
            coroutineScope.launch { scrollState.animateScrollTo(columnHeight) }
            onAddPhotoClick()
          },
          onRemovePhotoClick = onRemovePhotoClick,
        )
      } else {
        // checked is read from uiState.isCheckboxChecked, so a tap only changes the box once the
        // caller updates that state. The "CHECKBOX" test tag lets UI tests find it.
        Checkbox(
          modifier = Modifier
            .fillMaxWidth()
            .testTag("CHECKBOX"),
          paddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_50),
          text = stringResource(id = R.string.agreement_open_checkin_interior_inspection_damages_checkbox),
          checked = uiState.isCheckboxChecked,
          onCheckedChange = { onCheckboxCheck(it) }
        )
      }
    }
  }
}

/**
 * Fixed state with tags Tag1 and Tag3 checked, Tag2 unchecked, and one extra photo entry, built as
 * snapshot state lists.
 */
private val baseUiState = DamagesUiState(
  photoFile = File(""),
  tags = mutableStateListOf<SelectableDamageTag>().apply {
    addAll(
      arrayListOf(
        SelectableDamageTag(isChecked = true, tag = DamagesTag("Tag1", "tag1")),
        SelectableDamageTag(isChecked = false, tag = DamagesTag("Tag2", "tag2")),
        SelectableDamageTag(isChecked = true, tag = DamagesTag("Tag3", "tag3"))
      )
    )
  },
  extraPhotos = mutableStateListOf<File>().apply {
    add(File(""))
  }
)
