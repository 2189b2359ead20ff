/*
 * Turns a Material auto-complete field into a read-only spinner. Typing and filtering are
 * disabled, and a modal ListPopupWindow that shares the field's adapter replaces the built-in
 * dropdown. Picking a row stores its index, writes the item's label into the field and reports the
 * click to the listener given to setOnItemClickListener. The index survives state saving through
 * SavedState. The base dropdown closes only when the modal popup is dismissed, because
 * dismissDropDown is disabled.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import android.view.AbsSavedState
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Filterable
import android.widget.ListAdapter
import android.widget.PopupWindow
import androidx.appcompat.widget.ListPopupWindow
import com.google.android.material.textfield.MaterialAutoCompleteTextView

class SpinnerTextView constructor(context: Context, attrs: AttributeSet?) :
    MaterialAutoCompleteTextView(context, attrs) {

    private var outerOnItemClickListener: AdapterView.OnItemClickListener? = null
    private val modalListPopup: ListPopupWindow
    /**
     * -1 means nothing is selected; setListSelection, clearListSelection and state restore all
     * keep this sentinel.
     */
    private var listSelection: Int = -1

    init {
        // TYPE_NULL keeps the soft keyboard from editing the text.
        setRawInputType(InputType.TYPE_NULL)
        modalListPopup = ListPopupWindow(context).apply {
            isModal = true
            anchorView = this@SpinnerTextView
            inputMethodMode = ListPopupWindow.INPUT_METHOD_NOT_NEEDED
            setAdapter(getAdapter())
            // Routing the click through setListSelection updates the text and notifies the outer
            // listener in one place.
            setOnItemClickListener { _, _, index, _ ->
                this@SpinnerTextView.setListSelection(index)
                dismiss()
            }
            setOnDismissListener {
                // Calls the base implementation directly, because the override below ignores every
                // dismiss request.
                super.dismissDropDown()
            }
        }
    }

    override fun dismissDropDown() {
        // no op - we will dismiss manually
    }

    override fun setOnDismissListener(dismissListener: AutoCompleteTextView.OnDismissListener?) {
        super.setOnDismissListener(dismissListener)
        // Mirrors the listener onto the modal popup, which is the one actually dismissed; passing
        // null clears both.
        modalListPopup.setOnDismissListener(
            dismissListener?.let { listener ->
                PopupWindow.OnDismissListener { listener.onDismiss() }
            }
        )
    }

    /**
     * Never reaching the filter threshold stops text changes from opening the base dropdown.
     */
    override fun enoughToFilter(): Boolean {
        return false
    }

    override fun setOnItemSelectedListener(onItemSelectedListener: AdapterView.OnItemSelectedListener?) {
        // Throws IllegalStateException, since selections are reported only as item clicks.
        error("Use setOnItemClickListener instead")
    }

    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(super.onSaveInstanceState(), listSelection)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            val savedState = state
            super.onRestoreInstanceState(savedState.superState)
            listSelection = savedState.value ?: -1
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun clearListSelection() {
        super.clearListSelection()
        listSelection = -1
        setText("")
    }

    override fun getListSelection(): Int {
        return listSelection
    }

    /**
     * For example, position 2 stores 2 and shows item 2's label without filtering. It then passes
     * 2 and its item id to the outer listener, with null parent and view. Any negative position
     * clears the selection instead.
     */
    override fun setListSelection(position: Int) {
        listSelection = position
        if (listSelection > -1) {
            val item = adapter.getItem(listSelection)
            setText(convertSelectionToString(item), false)
            outerOnItemClickListener?.onItemClick(null, null, position, getAdapter().getItemId(position))
        } else {
            clearListSelection()
        }
    }

    override fun convertSelectionToString(selectedItem: Any): CharSequence {
        return if (getAdapter() is SpinnerTextViewAdapter) {
            (getAdapter() as SpinnerTextViewAdapter).getItemLabel(selectedItem) ?: selectedItem.toString()
        } else selectedItem.toString()
    }

    override fun showDropDown() {
        modalListPopup.show()
        modalListPopup.setSelection(listSelection)
    }

    override fun <T> setAdapter(adapter: T?) where T : ListAdapter, T : Filterable {
        super.setAdapter(adapter)
        // Both popups share the adapter, so modal row indices match the items that
        // setListSelection looks up.
        modalListPopup.setAdapter(adapter)
    }

    override fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener?) {
        outerOnItemClickListener = onItemClickListener
    }

    class SavedState : AbsSavedState {
        var value: Int? = null
            private set

        constructor(superState: Parcelable?, value: Int?) : super(superState) {
            this.value = value
        }

        constructor(input: Parcel) : super(input)

        constructor(input: Parcel, classLoader: ClassLoader) : super(input, classLoader) {
            if (input.readByte().toInt() == 0) value = input.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            // A flag byte precedes the int: 1 means null and no int follows, 0 means an int
            // follows. The class-loader constructor reads them in this order.
            if (value == null) {
                dest.writeByte(1.toByte())
            } else {
                dest.writeByte(0.toByte())
                dest.writeInt(value!!)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState?> = object : Parcelable.ClassLoaderCreator<SavedState?> {
                override fun createFromParcel(source: Parcel, loader: ClassLoader) = SavedState(source, loader)

                override fun createFromParcel(source: Parcel) = SavedState(source)

                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    interface SpinnerTextViewAdapter {

        /**
         * Returning null makes convertSelectionToString fall back to the item's toString.
         */
        fun getItemLabel(item: Any): CharSequence?
    }
}
