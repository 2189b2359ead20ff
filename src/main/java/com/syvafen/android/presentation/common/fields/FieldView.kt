package com.syvafen.android.presentation.common.fields

import android.content.Intent
import com.syvafen.android.data.model.common.form.Field

/**
 * A form input bound to one [Field], built and driven by FormFieldController: it is given its
 * Field, added to the form (then [onViewAdded]), reports each change through
 * [onValueChangeListener], and hands [getResponse] to the submitted values.
 * Activity and permission results are ignored unless an implementation overrides them.
 */
interface FieldView<T> {

    var field: Field?

    var value: T?

    var onValueChangeListener: ((FieldView<*>) -> Unit)?

    /**
     * A full-width view lays out its own margins; the others get the form's default padding.
     */
    val isFullWidth: Boolean
        get() = false

    /**
     * What the form sends for this field; a Map is spread into top-level keys.
     */
    fun getResponse(): Any?

    fun isValid(): Boolean = value != null

    fun onViewAdded()

    fun reset() = Unit

    /**
     * No default body: field views are Views, whose own onActivityResult (which does nothing)
     * serves unless they override it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onRequestPermissionsResult(requestCode: Int,
                                   permissions: Array<out String>,
                                   grantResults: IntArray) = Unit
}
