/*
 * Shows a form value of type T in a single-line text input, converting it with the subclass's
 * format and parse. Construction inflates the text field layout into this view, reads
 * android:inputType from the XML attributes and configures the inner EditText. onViewAdded later
 * fills in the hint and value from field and pushes the formatted text through bind.
 */
package com.syvafen.android.presentation.common.fields

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.FieldSubtype
import com.google.android.material.textfield.TextInputLayout

abstract class BaseTextFieldView<T>(context: Context, attrs: AttributeSet?) :
    TextInputLayout(context, attrs), FieldView<T> {
    override val isFullWidth = false
    override var value: T? = null
    override var field: Field? = null
    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null
    var textView: TextView
    abstract fun format(value: T?): String?
    abstract fun parse(value: String?): T?
    var styleInputType = InputType.TYPE_CLASS_TEXT

    /**
     * The layout must provide the EditText that TextInputLayout exposes as editText, or the !!
     * throws. initTextView runs here while field is still null, so the tag is null and the email
     * input type applies only if initTextView is called again after field is set.
     * addTextChangedListener overrides also run before subclass properties are initialized.
     */
    init {
        View.inflate(this.context, R.layout.view_profile_verification_form_textfield, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseTextFieldView, 0, 0)
        styleInputType = typedArray.getInt(R.styleable.BaseTextFieldView_android_inputType, styleInputType)
        typedArray.recycle()

        textView = editText!!
        initTextView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun reset() {
        super.reset()
    }

    /**
     * value comes from parse of the field's stored string. bind then shows format(value) and
     * notifies the listener even when nothing changed.
     */
    override fun onViewAdded() {
        setHint(field?.label)
        value = parse(field?.value)

        bind()
    }

    override fun getResponse(): Any? = value

    fun initTextView() {
        textView.apply {
            tag = field?.name
            setSingleLine()
            setLines(1)
            addTextChangedListener()
            inputType = getFieldInputType()
        }
    }

    /**
     * The EMAIL subtype forces an email keyboard. Every other subtype, and a null field, uses the
     * inputType from XML, which defaults to plain text.
     */
    private fun getFieldInputType(): Int {
        return when (field?.subtype) {
            FieldSubtype.EMAIL -> {
                EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            else -> {
                styleInputType
            }
        }
    }

    /**
     * Hook for subclasses to attach their text watchers; the base class adds none.
     */
    open fun addTextChangedListener() {}

    fun bind() {
        textView.text = format(value)
        onValueChangeListener?.invoke(this)
    }
}
