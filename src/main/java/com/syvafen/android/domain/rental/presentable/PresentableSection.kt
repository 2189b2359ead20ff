/*
 * A display section with a header, an optional footer, an identifier and rows in insertion order.
 * The SerializedName keys fix the JSON shape Gson produces.
 */
package com.syvafen.android.domain.rental.presentable

import com.google.gson.annotations.SerializedName

class PresentableSection(
  @SerializedName("localized_header") val localizedHeader: String,
  @SerializedName("localized_footer") val localizedFooter: String?,
  @SerializedName("identifier") private val identifier: String
) {

  /**
   * Starts empty and grows only through `addRow` or direct mutation of this public list.
   */
  @SerializedName("rows") val rows: MutableList<Row> = mutableListOf()

  /**
   * Sections built this way have a null footer.
   */
  constructor(localizedHeader: String, identifier: String) :
      this(localizedHeader, null, identifier)

  /**
   * Equality covers the label, the value and the identifier.
   */
  data class Row(
    @SerializedName("localized_label") val localizedLabel: String?,
    @SerializedName("localized_value") val localizedValue: String?,
    @SerializedName("identifier") private val identifier: String
  )

  fun addRow(row: Row) {
    rows += row
  }
}
