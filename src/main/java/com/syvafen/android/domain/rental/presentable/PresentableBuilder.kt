/*
 * Fluent builder that collects sections of localized rows, resolving string resources through the
 * context. It exposes the sections either as a list or as Gson JSON. A `beginSection` call must
 * come before any `addRow`, and each row goes into the most recently begun section.
 */
package com.syvafen.android.domain.rental.presentable

import android.content.Context

import androidx.annotation.StringRes

import com.google.gson.GsonBuilder

class PresentableBuilder(
  val context: Context
) {

  companion object {
    /**
     * Gson writes each field under its SerializedName key.
     */
    private fun toJson(sections: List<PresentableSection>): String {
      return GsonBuilder().create().toJson(sections)
    }
  }

  private val sections = mutableListOf<PresentableSection>()
  /**
   * Target of `addRow`; it is replaced on every `beginSection` and never cleared.
   */
  private var currentSection: PresentableSection? = null

  fun toJson(): String {
    return PresentableBuilder.toJson(sections)
  }

  fun beginSection(@StringRes headerRes: Int, identifier: String): PresentableBuilder {
    val localizedHeader = context.getString(headerRes)

    // The same object sits in `sections` and `currentSection`, so rows added later appear in the
    // output.
    PresentableSection(localizedHeader, identifier).apply {
      sections.add(this)
      currentSection = this
    }

    return this
  }

  fun beginSection(
    @StringRes headerRes: Int,
    @StringRes footerRes: Int,
    identifier: String
  ): PresentableBuilder {
    val localizedHeader = context.getString(headerRes)
    val localizedFooter = context.getString(footerRes)

    PresentableSection(localizedHeader, localizedFooter, identifier).apply {
      sections.add(this)
      currentSection = this
    }

    return this
  }

  fun addRow(@StringRes labelRes: Int, labelValue: String?, identifier: String): PresentableBuilder {
    val label = context.getString(labelRes)

    PresentableSection.Row(label, labelValue, identifier).apply {
      requestCurrentSection().addRow(this)
    }

    return this
  }

  /**
   * Builds a row with a null label and an unlocalized value.
   */
  fun addRow(value: String, identifier: String): PresentableBuilder {
    PresentableSection.Row(null, value, identifier).apply {
      requestCurrentSection().addRow(this)
    }

    return this
  }

  private fun requestCurrentSection(): PresentableSection {
    // Throws IllegalArgumentException when a row is added before any section exists.
    requireNotNull(currentSection) { "No section started" }
    return currentSection!!
  }

  fun toSections(): List<PresentableSection> {
    // Returns the builder's own list, not a copy, so later calls keep changing what the caller
    // holds.
    return sections
  }
}
