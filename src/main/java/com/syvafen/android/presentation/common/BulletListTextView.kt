/*
 * A TextView that turns lines starting with a bullet and a space into BulletSpan items, using
 * padding and a spacing multiplier read from its style. Every setText call goes through
 * makeBulletList, so bullets are rebuilt whenever the text changes.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.widget.TextView

import com.zalnorex.voiturelib.R

class BulletListTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.bulletListTextViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val bulletPadding: Int
    private val itemLineMultiplier: Float

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BulletListTextView, defStyleAttr, 0)
        bulletPadding = a.getDimensionPixelSize(R.styleable.BulletListTextView_bulletPadding, 0)
        itemLineMultiplier = a.getFloat(R.styleable.BulletListTextView_itemsLineMultiplier, 0f)

        // The XML text is set again here so the bullets are built with the padding and multiplier
        // just loaded. The multiplier is 0 when the attribute is absent.
        val text = a.getString(R.styleable.BulletListTextView_android_text)
        setText(text)

        a.recycle()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        super.setText(makeBulletList(text), type)
    }

    private fun makeBulletList(text: CharSequence?): CharSequence? {
        if (text == null || !text.contains("\u2022", true)) return text

        val builder = SpannableStringBuilder(text)
        // Each pass deletes one bullet, so the loop ends. For "• a\n• b" the first pass gives
        // "a\n\n• b", with the bullet over "a\n" and the size span on the added blank line. The
        // second pass gives "a\n\nb", with the bullet over "b".
        while (true) {
            val startIndex: Int = builder.indexOf("\u2022", 0)
            if (startIndex == -1) break

            var endIndex: Int = builder.indexOf("\n", startIndex)
            // A second newline is added after every item except the last, making a blank line
            // whose height RelativeSizeSpan scales.
            if (endIndex == -1) endIndex = builder.length - 1 else builder.insert(endIndex, "\n")

            // Drop the bullet character and the space following it
            builder.delete(startIndex, startIndex + 2)
            builder.setSpan(BulletSpan(bulletPadding), startIndex, endIndex - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            if (endIndex < builder.length - 1) {
                builder.setSpan(RelativeSizeSpan(itemLineMultiplier), endIndex - 1, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        return builder
    }

    companion object

}
