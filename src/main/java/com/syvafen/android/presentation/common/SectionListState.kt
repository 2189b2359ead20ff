package com.syvafen.android.presentation.common

import com.raltatia.cobalt.model.SectionList

/**
 * What a section-list screen shows: the loaded list, whether a load is running, and the error of
 * the last failed load.
 */
data class SectionListState(
    val sectionList: SectionList? = null,
    val isLoading: Boolean = false,
    val error: Throwable? = null
)
