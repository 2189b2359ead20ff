/*
 * Shows page progress for a ViewPager as a text view that displays the page number inside a ring,
 * with an arc covering the share of pages reached. Once attached, ViewPager callbacks set
 * currentPage and then recompute the arc angle. The angle either jumps or is animated through an
 * ObjectAnimator that drives sweepAngleProperty, and each frame invalidates the view. The size of
 * checkedPositions serves as the page count for that angle. Only currentPage survives
 * instance-state saves.
 */
package com.syvafen.android.presentation.common

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Property
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import com.zalnorex.voiturelib.R

/**
 * Draw a circle on a canvas to show how many pages are in the current view pager.
 */

class CirclePagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = R.attr.circlePagerIndicatorViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

  /**
   * This is assigned only through setViewPager.
   */
  var viewPager: ViewPager? = null
    private set
  /**
   * Arc extent in degrees, drawn clockwise from the top of the ring.
   */
  private var sweepAngle: Float = 0.toFloat()

  /**
   * Holds the latest ViewPager scroll state, so that onPageSelected acts only when the pager is
   * idle.
   */
  private var scrollState: Int = 0
  /**
   * Lets ObjectAnimator drive sweepAngle through setSweepAngle, so every animation frame triggers
   * a redraw.
   */
  private val sweepAngleProperty = object : Property<CirclePagerIndicator, Float>(Float::class.java, "sweepAngle") {
    override fun set(holder: CirclePagerIndicator, angle: Float) = holder.setSweepAngle(angle)
    override fun get(holder: CirclePagerIndicator): Float = holder.sweepAngle
  }

  private val paintStroke: Paint
  private val progressPaint: Paint
  private val bounds: RectF
  private var checkedPositions: BooleanArray
  private var currentPage: Int = 0

  init {
    bounds = RectF()

    val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CirclePagerIndicator,
        defStyleAttr, 0)
    val progressColor = styledAttrs.getColor(R.styleable.CirclePagerIndicator_cpiProgressColor,
        Color.BLACK)
    val strokeColor = styledAttrs.getColor(R.styleable.CirclePagerIndicator_cpiStrokeColor,
        Color.MAGENTA)
    // Defaults to 10 px, and both paints share this width, so the inset computed in onSizeChanged
    // fits the arc as well as the ring.
    val strokeSize = styledAttrs.getDimension(R.styleable.CirclePagerIndicator_cpiStrokeSize, 10f)

    progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    progressPaint.style = Paint.Style.STROKE
    progressPaint.color = progressColor
    progressPaint.strokeWidth = strokeSize

    paintStroke = Paint(Paint.ANTI_ALIAS_FLAG)
    paintStroke.style = Paint.Style.STROKE
    paintStroke.color = strokeColor
    paintStroke.strokeWidth = strokeSize

    checkedPositions = BooleanArray(0)
    // -1 means no page has been shown yet, and onPageSelected uses it to skip animating the first
    // selection.
    currentPage = -1
    styledAttrs.recycle()

    gravity = Gravity.CENTER
    setText("0")
  }

  /**
   * Add a view pager to indicate the current page number.
   *
   * @param view The view pager to indicate.
   */
  fun setViewPager(view: ViewPager?) {
    if (viewPager === view) return
    // Removing before adding stops the listener from being registered twice on the same pager.
    view?.removeOnPageChangeListener(this)

    view?.addOnPageChangeListener(this)
    // A null view also lands here, since view?.adapter is then null.
    if (view?.adapter == null)
      throw IllegalStateException("ViewPager does not have adapter instance.")

    // Detaches from the previous pager before replacing it.
    viewPager?.removeOnPageChangeListener(this)
    viewPager = view
    // The adapter is known to be non-null here, so its count sets the page total; for example, 4
    // pages give 90° per page.
    val count = view.adapter?.count ?: 1
    setCount(count)
  }

  private fun setCurrentPage(position: Int) {
    currentPage = position
    text = (position + 1).toString()
  }

  private fun setSweepAngle(angle: Float) {
    sweepAngle = angle
    invalidate()
  }

  /**
   * Set the number of pages that should be represented.
   *
   * @param count the number of pages.
   */
  fun setCount(count: Int) {
    // Index 0 is set only when there is at least one page.
    checkedPositions = BooleanArray(count)
    if (count > 0) checkedPositions[0] = true // first page is checked by default
    invalidate()
  }

  override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    super.onSizeChanged(width, height, oldWidth, oldHeight)

    // The oval fills the view minus paddingTop and half the stroke on every side; for example, a
    // 100×100 view with padding 8 and stroke 10 spans from 13 to 87.
    bounds.set(0f, 0f, width.toFloat(), height.toFloat())
    val inset = paintStroke.strokeWidth / 2
    val padding = paddingTop
    bounds.inset(padding + inset, padding + inset)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // The layout editor preview shows a fixed 120° arc.
    if (isInEditMode)
      setSweepAngle(120f)

    else if (currentPage >= checkedPositions.size) {
      setCurrentItem(checkedPositions.size - 1)
      return
    }

    canvas.drawOval(bounds, paintStroke)
    canvas.drawArc(bounds, -90f, sweepAngle, false, progressPaint)
  }

  private fun setCurrentItem(position: Int) {
    // This moves the pager as well, not only the indicator.
    viewPager?.setCurrentItem(position)
    setCurrentPage(position)
    updateSweepAngle(animate = false)
    invalidate()
  }

  /**
   * Set the state of a specific page.
   *
   * @param item    The page that needs to change its state.
   * @param checked Whether this page is checked.
   */
  fun setChecked(item: Int, checked: Boolean) {
    if (item >= checkedPositions.size) return

    checkedPositions[item] = checked
    invalidate()
  }

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    // Every scroll callback starts a new animation toward the current page's angle.
    setCurrentPage(position)
    updateSweepAngle(animate = true)
    invalidate()
  }

  override fun onPageSelected(position: Int) {
    // Selections made while dragging or settling are ignored, because onPageScrolled already
    // tracks those.
    if (scrollState != ViewPager.SCROLL_STATE_IDLE) return

    val animate = currentPage != -1
    setCurrentPage(position)
    updateSweepAngle(animate)
    invalidate()
  }

  override fun onPageScrollStateChanged(state: Int) {
    scrollState = state
  }

  private fun updateSweepAngle(animate: Boolean) {
    val size = checkedPositions.size.toFloat()
    // For example, page index 1 of 4 gives 2 / 4 × 360 = 180°.
    val angle = (currentPage + 1).toFloat() / size * 360f

    if (animate) {
      // With a single target value, the animation starts from the current sweepAngle read through
      // the property.
      val anim = ObjectAnimator.ofFloat(this, sweepAngleProperty, angle)
      anim.interpolator = AccelerateDecelerateInterpolator()
      anim.duration = 300L
      anim.start()
    } else {
      setSweepAngle(angle)
    }
  }

  override fun onRestoreInstanceState(state: Parcelable) {
    // The cast expects the SavedState produced by onSaveInstanceState.
    val savedState = state as SavedState

    super.onRestoreInstanceState(savedState.superState)
    setCurrentPage(savedState.currentPage)
    updateSweepAngle(false)
    requestLayout()
  }

  override fun onSaveInstanceState(): Parcelable {
    val superState = super.onSaveInstanceState()

    val ss = SavedState(superState)
    ss.currentPage = currentPage
    return ss
  }

  /**
   * Parcels currentPage after the parent's state, and the parcel constructor reads the fields back
   * in that same order.
   */
  class SavedState : View.BaseSavedState {
    var currentPage: Int = 0

    constructor(superState: Parcelable?) : super(superState)

    private constructor(`in`: Parcel) : super(`in`) {
      currentPage = `in`.readInt()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
      super.writeToParcel(out, flags)
      out.writeInt(currentPage)
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
        override fun createFromParcel(`in`: Parcel): SavedState {
          return SavedState(`in`)
        }

        override fun newArray(size: Int): Array<SavedState?> {
          return arrayOfNulls(size)
        }
      }
    }
  }
}
