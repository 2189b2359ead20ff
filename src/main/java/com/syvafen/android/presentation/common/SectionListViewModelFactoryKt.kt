/*
 * Loading shows while a fetch runs, or when the loaded list carries a redirect target.
 */
@file:JvmName("SectionListViewModelFactoryKt")

package com.syvafen.android.presentation.common

fun SectionListState.shouldShowLoading(): Boolean =
    sectionList?.redirectTo != null || isLoading
