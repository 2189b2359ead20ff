package com.syvafen.android.presentation.profileverification.fields

import android.content.Intent
import com.syvafen.android.data.model.profileverification.Field

/**
 * A form input bound to one Field. Activity and permission results are ignored unless an
 * implementation overrides them; onActivityResult has no default body, so each field view
 * implements it itself (View has no public onActivityResult to serve).
 */
interface FieldView<T> {

  val field: Field

  val response: Any?

  val value: T?

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

  fun onViewAdded()

  fun setOnValueChangeListener(listener: ((FieldView<*>) -> Unit)?)

  fun onRequestPermissionsResult(requestCode: Int,
                                 permissions: Array<String>,
                                 grantResults: IntArray) = Unit
}
