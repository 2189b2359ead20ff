/*
 * Draws a four-digit numeric code entry on top of an EditText. The view measures four equal cells,
 * then paints an underline under each cell, a blinking cursor in the next empty cell and each
 * typed digit centred in its cell. The default text drawing is never used. Typed text flows
 * through onTextChanged into value, whose setter notifies the form listener through the FieldView
 * contract. A self-reposting runnable blinks the cursor; it is restarted on each text change and
 * on attach, and removed on detach. setState switches the underline colour between normal and
 * error.
 */
package com.syvafen.android.presentation.common.fields

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field

class CodeFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr), FieldView<String> {
    override var field: Field? = null

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    /**
     * Inside the setter, field is Kotlin's backing field, not the Field property above; every
     * assignment, including the one from onTextChanged, notifies the listener even when the text
     * is unchanged.
     */
    override var value: String? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }

    /**
     * Any non-empty text passes, so a code shorter than four digits still counts as valid.
     */
    override fun isValid(): Boolean = !value.isNullOrEmpty()

    /**
     * Returns the live text rather than value; the two normally match because onTextChanged copies
     * the text into value.
     */
    override fun getResponse(): Any = text.toString()

    override fun onViewAdded() = Unit

    private var cursorStrokePaint: Paint? = null

    private var linesPaint: Paint? = null
    private var cellsStrokePaint: Paint? = null
    private var cellsBackgroundPaint: Paint? = null
    /**
     * One box per digit cell. initializeDrawComponents fills the slots with empty rectangles and
     * onMeasure gives them coordinates; onDraw stops drawing if it meets a null slot.
     */
    private val cellsBoundingBoxes = arrayOfNulls<RectF>(4)

    // Blinks the cursor by toggling its alpha every 500 ms
    private val cursorAnimation = object : Runnable {
        override fun run() {
            val paint = cursorStrokePaint
            // Toggles between 0 and 255, then reposts itself, so the blink continues until
            // removeCallbacks is called.
            val alpha = if (paint?.alpha == 0) 255 else 0
            cursorStrokePaint?.alpha = alpha
            invalidate()
            postDelayed(this, 500L)
        }
    }

    private var lineColor: Int = 0
    private var errorLineColor: Int = 0
    private var cellStrokeColor: Int = 0
    private var cellBackgroundColor: Int = 0
    private var cursorStrokeColor: Int = 0
    private var strokeWidth: Float = 0.toFloat()
    private var interCellSpacing: Float = 0.toFloat()
    private var interCellPadding: Float = 0.toFloat()
    private var cursorLeftOffset: Float = 0.toFloat()
    private var cursorHeight: Float = 0.toFloat()
    private var cursorStrokeWidth: Float = 0.toFloat()
    private var lineStrokeWidth: Float = 0.toFloat()

    /**
     * Reads colours and dimensions from the CodeFieldView styleable; any attribute left unset
     * falls back to 0, so a missing colour is transparent and a missing size collapses to zero.
     */
    init {
        val resources = context.obtainStyledAttributes(
            attrs,
            R.styleable.CodeFieldView,
            defStyleAttr,
            0
        )
        lineColor = resources.getColor(R.styleable.CodeFieldView_linesColor, 0)
        errorLineColor = resources.getColor(R.styleable.CodeFieldView_errorLineColor, 0)
        cellStrokeColor = resources.getColor(R.styleable.CodeFieldView_cellStrokeColor, 0)
        cellBackgroundColor = resources.getColor(R.styleable.CodeFieldView_cellBackgroundColor, 0)
        cursorStrokeColor = resources.getColor(R.styleable.CodeFieldView_cursorStrokeColor, 0)
        strokeWidth = resources.getDimension(R.styleable.CodeFieldView_cellStrokeWidth, 0f)
        interCellSpacing = resources.getDimension(R.styleable.CodeFieldView_interCellSpacing, 0f)
        interCellPadding = resources.getDimension(R.styleable.CodeFieldView_interCellPadding, 0f)
        cursorLeftOffset = resources.getDimension(R.styleable.CodeFieldView_cursorLeftOffset, 0f)
        cursorHeight = resources.getDimension(R.styleable.CodeFieldView_cursorHeight, 0f)
        cursorStrokeWidth = resources.getDimension(R.styleable.CodeFieldView_cursorStrokeWidth, 0f)
        lineStrokeWidth = resources.getDimension(R.styleable.CodeFieldView_lineStrokeWidth, 0f)
        resources.recycle()

        // Must run after the attributes are read, because the paints copy these colour and width
        // fields when they are created.
        init()
    }

    private fun init() {
        initializeDrawComponents()

        // Appends a four-character cap to any filters already set, which keeps the text length
        // within the four cell boxes that onDraw indexes.
        filters = addFilters(filters, InputFilter.LengthFilter(4))

        maxLines = 1
        setBackgroundColor(Color.TRANSPARENT)
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // The autofill importance flag only exists from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 26) {
            ViewCompat.setImportantForAutofill(
                this,
                View.IMPORTANT_FOR_AUTOFILL_NO
            )
        }

        // Starts blinking straight away; onAttachedToWindow removes and reposts the runnable so
        // only one chain runs.
        post(cursorAnimation)
    }

    private fun initializeDrawComponents() {
        cellsStrokePaint = Paint().apply {
            color = cellStrokeColor
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = this.strokeWidth
        }
        cellsBackgroundPaint = Paint().apply {
            color = cellBackgroundColor
            style = Paint.Style.FILL
        }
        cursorStrokePaint = Paint().apply {
            color = cursorStrokeColor
            strokeWidth = cursorStrokeWidth
            isAntiAlias = true
        }
        linesPaint = Paint().apply {
            color = lineColor
            strokeWidth = lineStrokeWidth
        }
        // The view's own text paint is reused by onDraw for the digits, so it takes the cursor
        // colour and the configured text size.
        paint.color = cursorStrokeColor
        paint.textSize = textSize

        for (i in cellsBoundingBoxes.indices) {
            cellsBoundingBoxes[i] = RectF()
        }
    }

    /**
     * Splits the content width into four equal cells separated by interCellPadding and inset by
     * half the stroke. For a 400 px content width, 8 px padding and a 4 px stroke: cellWidth =
     * (400 - 24 - 4) / 4 = 93, and startX = paddingLeft + (400 - 372 - 24) / 2 = paddingLeft + 2,
     * which is half the stroke.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val top = paddingTop.toFloat() + strokeWidth / 2f
        val bottom = measuredHeight.toFloat() - paddingBottom.toFloat() - strokeWidth / 2f
        val contentWidth = (measuredWidth - paddingLeft - paddingRight).toFloat()
        val cellWidth = (contentWidth - 3 * interCellPadding - strokeWidth) / 4f
        val startX =
            paddingLeft.toFloat() + (contentWidth - 4 * cellWidth - 3 * interCellPadding) / 2f
        for (i in 0..3) {
            val left = startX + i * (cellWidth + interCellPadding)
            val right = left + cellWidth
            cellsBoundingBoxes[i]?.set(left, top, right, bottom)
        }
    }

    /**
     * Does not call super.onDraw, so the EditText's own text and caret are never drawn; everything
     * visible comes from the steps below.
     */
    override fun onDraw(canvas: Canvas) {
        val linePaint = linesPaint ?: return
        val cursorPaint = cursorStrokePaint ?: return
        for (i in 0..3) {
            val rect = cellsBoundingBoxes[i] ?: return
            // Each cell's underline sits interCellSpacing below its box.
            canvas.drawLine(
                rect.left,
                rect.bottom + interCellSpacing,
                rect.right,
                rect.bottom + interCellSpacing,
                linePaint
            )
        }
        // The length filter keeps len at most 4, so the cursor is drawn only while a cell is still
        // empty, in the cell at index len; for example, after two digits it appears in the third
        // box.
        val len = text!!.length
        if (len < 4) {
            val rect = cellsBoundingBoxes[len] ?: return
            val startX = rect.left + cursorLeftOffset
            canvas.drawLine(
                startX,
                rect.centerY() - cursorHeight / 2f,
                startX,
                rect.centerY() + cursorHeight / 2f,
                cursorPaint
            )
        }
        for (i in 0 until len) {
            val digit = text!!.subSequence(i, i + 1)
            val textLength = paint.measureText(digit.toString())
            val rect = cellsBoundingBoxes[i] ?: return
            // Centres the glyph horizontally by its measured width; the baseline is placed half
            // the text size below the box centre to roughly centre the digit vertically.
            canvas.drawText(
                digit, 0, 1,
                rect.centerX() - textLength / 2f, rect.centerY() + paint.textSize / 2f,
                paint
            )
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        value = text.toString()
        // The paint is null if the text changes before initializeDrawComponents has run, so the
        // cursor reset is skipped in that case.
        val cursorPaint = cursorStrokePaint ?: return
        // Hiding the cursor before reposting makes the next tick flip it to 255, so the cursor
        // shows right after each keystroke and the blink cycle restarts.
        cursorPaint.alpha = 0
        val cursorAnimation = cursorAnimation
        removeCallbacks(cursorAnimation)
        post(cursorAnimation)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(cursorAnimation)
        post(cursorAnimation)
    }

    /**
     * Ends the repost chain so the runnable stops running once the view is detached.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(cursorAnimation)
        super.onDetachedFromWindow()
    }

    /**
     * Accepts only STATE_NORMAL or STATE_ERROR, and any other value throws
     * IllegalArgumentException; only the underline colour changes.
     */
    fun setState(state: Int) {
        when (state) {
            STATE_NORMAL -> linesPaint?.color = lineColor
            STATE_ERROR -> linesPaint?.color = errorLineColor
            else -> throw IllegalArgumentException("state $state is unknown")
        }
        invalidate()
    }

    /**
     * Returns a new array with the existing filters first and the extra ones after. For example,
     * one existing filter plus the length cap gives a two-element array; the input array is not
     * modified.
     */
    private fun addFilters(filters: Array<InputFilter?>, vararg filter: InputFilter): Array<InputFilter?> {
        val combinedFilters = arrayOfNulls<InputFilter>(filters.size + filter.size)
        System.arraycopy(filters, 0, combinedFilters, 0, filters.size)
        System.arraycopy(filter, 0, combinedFilters, filters.size, filter.size)
        return combinedFilters
    }

    companion object {
        const val STATE_NORMAL = 1
        const val STATE_ERROR = 2
    }
}
