/*
 * Behaves exactly like TextFieldView and adds only a separate type for text-area fields.
 */
package com.syvafen.android.presentation.profileverification.fields

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("ViewConstructor")
class TextAreaFieldView(context: Context, field: com.syvafen.android.data.model.profileverification.Field) : TextFieldView(context, field)
