/*
 * Draws one form step as a vertically scrolling column, in this order: an optional subtitle, an
 * optional description, the step's fields, the first section, and an optional note. The JvmName
 * annotation fixes the Java class name for these top-level functions. The FormState passed in is
 * the same instance the fragment's action button reads when it submits.
 */
@file:JvmName("ComposeFormStepFragmentKt")

package com.syvafen.android.presentation.common.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.presentation.common.fields.FormState
import com.raltatia.cobalt.presentation.composable.Component
import com.raltatia.cobalt.presentation.composable.Section
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
internal fun FormStepFragment(step: FormStep, state: FormState) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When step.form is null, the column stays empty, so sections and the note are not shown
        // either.
        step.form?.let { form ->
            form.subtitle?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                    style = CobaltTheme.typography.titleLarge
                )
            }
            form.description?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                    style = CobaltTheme.typography.bodyMedium
                )
            }
            // The fields are given the caller's FormState instance as is.
            Form(
                state,
                form.fields
            )
            // Only the first section of the step is shown
            step.sections?.firstOrNull()?.let {
                Section(it)
            }
            // The note comes after the section, at the bottom of the column.
            form.noteItem?.let {
                Component(
                    item = it
                )
            }
        }
    }
}
