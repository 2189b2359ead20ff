/*
 * Holds a damage report form's state: main photo, checkable tags, extra photos, optional
 * description and a checkbox flag.
 */
package com.syvafen.android.presentation.rental.agreement.common.damages

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File

data class DamagesUiState(
    val photoFile: File? = null,
    val tags: SnapshotStateList<SelectableDamageTag> = mutableStateListOf(),
    val extraPhotos: SnapshotStateList<File> = mutableStateListOf(),
    val description: String? = null,
    val isCheckboxChecked: Boolean = false,
)
