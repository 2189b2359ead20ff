/*
 * Puts a ProgressHeaderView inside a MaterialToolbar and keeps the two in step. Title setters
 * update both the toolbar and the header view, and the public progress methods forward to the
 * header view. The header's max, progress and visibility are kept across instance state saving by
 * SavedState, which wraps the toolbar's own state.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.customview.view.AbsSavedState
import com.google.android.material.appbar.MaterialToolbar

class ProgressHeaderToolbar(context: Context, attrs: AttributeSet?) : MaterialToolbar(context, attrs) {

    private val progressHeaderView: ProgressHeaderView

    init {
        progressHeaderView = ProgressHeaderView(context, null)

        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the header spans the toolbar's width and
        // wraps its content in height.
        addView(progressHeaderView, -1, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // SavedState needs a non-null parent state, so EMPTY_STATE is used when the superclass
        // saves nothing.
        return SavedState(super.onSaveInstanceState() ?: View.BaseSavedState.EMPTY_STATE).apply {
            max = progressHeaderView.max
            progress = progressHeaderView.progress
            visibility = progressHeaderView.visibility
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            // setProgress applies max before progress, so a restored progress above the default
            // max is not clamped.
            progressHeaderView.setProgress(state.progress, state.max)
            progressHeaderView.visibility = state.visibility

            // The superclass gets back exactly the state it saved, unwrapped.
            super.onRestoreInstanceState(state.superState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun setTitle(resId: Int) {
        super.setTitle(resId)

        progressHeaderView.setTitle(resId)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)

        // Skipped in edit mode, so layout previews show only the toolbar's own title.
        if (!isInEditMode) {
            progressHeaderView.setTitle(title)
        }
    }

    fun setProgressBarVisible(visible: Boolean) {
        progressHeaderView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setProgress(progress: Int, max: Int) {
        progressHeaderView.setProgress(progress, max)
    }

    fun setProgressVisible(visible: Boolean) {
        progressHeaderView.setProgressVisible(visible)
    }

    fun setLoading(loading: Boolean) {
        progressHeaderView.setLoading(loading)
    }

    /**
     * Fields are written and read in the same order: max, progress, visibility. Changing one side
     * without the other corrupts the restored values.
     */
    class SavedState : AbsSavedState {
        var max = 0

        var progress = 0

        var visibility = 0

        constructor(superState: Parcelable) : super(superState)

        constructor(source: Parcel, loader: ClassLoader) : super(source, loader) {
            init(source)
        }

        constructor(source: Parcel) : super(source) {
            init(source)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)

            dest.writeInt(max)
            dest.writeInt(progress)
            dest.writeInt(visibility)
        }

        private fun init(source: Parcel) {
            max = source.readInt()
            progress = source.readInt()
            visibility = source.readInt()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState =
                    SavedState(source, loader)

                override fun createFromParcel(source: Parcel): SavedState =
                    SavedState(source)

                override fun newArray(size: Int): Array<SavedState?> =
                    arrayOfNulls(size)
            }
        }
    }
}
