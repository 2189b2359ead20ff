/*
 * A button that switches between offering the list and offering the map, where assigning state
 * swaps its label and top icon to match. The state survives configuration changes: it is written
 * as its enum ordinal into a SavedState parcel and read back on restore, and the same setter
 * reapplies the text and icon.
 */
package com.syvafen.android.presentation.search

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.widget.Button
import com.syvafen.android.R

class MapFloatingActionButton(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : Button(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    enum class State {
        LIST, MAP
    }

    var state: State = State.LIST
        set(value) {
            field = value
            when (field) {
                State.LIST -> setTextAndDrawable(R.string.search_list_action_show_list, R.drawable.ic_show_list_white_24dp)
                State.MAP -> setTextAndDrawable(R.string.search_list_action_show_map, R.drawable.ic_show_map_white_24dp)
            }
        }

    /**
     * Assigning through the setter here applies the LIST text and icon, which the property
     * initializer alone would not do because it skips the custom setter.
     */
    init {
        state = State.LIST
    }

    private fun setTextAndDrawable(@StringRes textRes: Int, @DrawableRes drawableRes: Int) {
        setText(textRes)
        setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0)
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()).apply {
            state = this@MapFloatingActionButton.state
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Expects the parcel produced by onSaveInstanceState above; any other Parcelable type
        // throws ClassCastException.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        this.state = savedState.state
    }

    class SavedState : BaseSavedState {

        var state: State = State.LIST

        private constructor(parcel: Parcel) : super(parcel) {
            // Reads back the ordinal written by writeToParcel, so the order of State must match
            // between save and restore, e.g. 1 maps back to MAP.
            state = State.values()[parcel.readInt()]
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(state.ordinal)
        }

        companion object {
            @SuppressWarnings("unused") // This field is used through Reflection by the Android framework
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
