/*
 * Holds the interior damages form state as Compose observable state: bindAgreement loads tags,
 * photos and the no-damage checkbox from an InteriorDamage, and the tag, checkbox and photo
 * handlers change them. Each mutation replaces uiState with a copy and then recomputes
 * primaryButtonEnabledState, which stays null until the first such call.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.interior.damages

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.syvafen.android.data.model.rental.agreement.InteriorDamage
import com.syvafen.android.presentation.rental.agreement.common.damages.DamagesUiState
import com.syvafen.android.presentation.rental.agreement.common.damages.SelectableDamageTag
import com.raltatia.timber.Timber
import java.io.File

class InteriorInspectionDamagesViewModel : ViewModel() {
    var uiState: DamagesUiState by mutableStateOf(DamagesUiState())
        private set

    var primaryButtonEnabledState: Boolean? by mutableStateOf(null)
        private set

    fun bindAgreement(interiorDamage: InteriorDamage) {
        Timber.i("binding interior damage $interiorDamage")
        // Only the first stored overview file is shown; a null anywhere in the chain leaves
        // photoFile null.
        val overviewPhoto = interiorDamage.overviewPhoto()?.overviewPhotoFiles?.firstOrNull()
        val availableTags = interiorDamage.tags()
        val selectedTags = interiorDamage.selectedTags() ?: emptyList()
        uiState = uiState.copy(
            photoFile = overviewPhoto,
            tags = mutableStateListOf<SelectableDamageTag>().apply {
                addAll(availableTags?.map { tag ->
                    SelectableDamageTag(
                        isChecked = selectedTags.any { it.tagValue == tag.tagValue },
                        tag = tag
                    )
                } ?: emptyList())
            },
            extraPhotos = mutableStateListOf<File>()
                .apply { addAll(interiorDamage.photoFiles()?.filterNotNull() ?: emptyList()) },
            isCheckboxChecked = interiorDamage.hasDeclaredDamages() == false,
        )
        updatePrimaryButtonState()
    }

    fun onTagClick(selectableDamageTag: SelectableDamageTag) {
        uiState.tags.apply {
            forEach {
                // Every entry whose tag equals the clicked one takes its checked flag; the list is
                // then copied into a new SnapshotStateList so uiState gets a new list instance.
                if (it.tag == selectableDamageTag.tag) {
                    it.isChecked = selectableDamageTag.isChecked
                }
            }
        }.also {
            uiState = uiState.copy(
                tags = SnapshotStateList<SelectableDamageTag>().apply { addAll(it) }
            )
        }
        updatePrimaryButtonState()
    }

    fun onCheckboxCheck(isChecked: Boolean) {
        uiState = uiState.copy(isCheckboxChecked = isChecked)
        updatePrimaryButtonState()
    }

    fun overviewPhotoTaken(overviewPhoto: File?) {
        uiState = uiState.copy(photoFile = overviewPhoto)
        updatePrimaryButtonState()
    }

    fun extraPhotoTaken(photoFile: File) {
        uiState.extraPhotos.apply {
            // Re-adding a file already present moves it to the end, so the list never holds it
            // twice.
            if (contains(photoFile)) {
                remove(photoFile)
            }
            add(photoFile)
        }.also {
            uiState = uiState.copy(
                extraPhotos = it
            )
        }
        updatePrimaryButtonState()
    }

    fun removeExtraPhoto(photoFile: File) {
        uiState.extraPhotos.apply {
            remove(photoFile)
        }.also {
            uiState = uiState.copy(
                extraPhotos = it
            )
        }
        updatePrimaryButtonState()
    }

    private fun updatePrimaryButtonState() {
        val tags: List<SelectableDamageTag> = uiState.tags
        val hasSelectedTags: Boolean = tags.any { it.isChecked }
        val isCheckboxChecked: Boolean = uiState.isCheckboxChecked
        // Enabled when tags are checked and at least one extra photo exists, or when no tag is
        // checked and the checkbox is; one tag and no photo gives false, and no tags with the
        // checkbox clear also gives false. The overview photo plays no part.
        val hasSelectedTagsAndAddedPictures = hasSelectedTags && uiState.extraPhotos.isNotEmpty()
        val hasNoSelectedTagsButCheckboxChecked = !hasSelectedTags && isCheckboxChecked
        primaryButtonEnabledState =
            hasSelectedTagsAndAddedPictures || hasNoSelectedTagsButCheckboxChecked
        Timber.d(
            "hasSelectedTags = $hasSelectedTags, " +
                "isCheckboxChecked=$isCheckboxChecked, " +
                "hasSelectedTagsAndAddedPictures=$hasSelectedTagsAndAddedPictures, " +
                "hasNoSelectedTagsButCheckboxChecked=$hasNoSelectedTagsButCheckboxChecked" +
                ", primaryButtonEnabledState = $primaryButtonEnabledState" +
                ", $uiState"
        )
    }
}
