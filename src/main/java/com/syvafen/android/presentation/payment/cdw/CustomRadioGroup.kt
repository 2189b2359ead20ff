package com.syvafen.android.presentation.payment.cdw

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout

class CustomRadioGroup
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private val checkables = arrayListOf<View>()
    var customRadioGroupCallBack: CustomRadioGroupCallBack? = null

    // ViewGroup routes the other addView overloads here, so children from both XML inflation and
    // code are tracked.
    override fun addView(
        child: View,
        index: Int,
        params: ViewGroup.LayoutParams,
    ) {
        super.addView(child, index, params)
        parseChild(child)
    }

    // Only direct Checkable children are tracked. Setting the listener replaces any click listener
    // the child already had.
    private fun parseChild(child: View) {
        if (child is Checkable) {
            checkables.add(child)
            child.setOnClickListener { view ->
                // Ask the caller if the click should be forwarded or not
                if (customRadioGroupCallBack?.shouldVetoClick(view) == true) return@setOnClickListener
                checkables
                    .filter { it is Checkable }
                    .map { it as Checkable }
                    .forEach {
                        if (it == view) {
                            // The clicked item becomes checked, so clicking a checked one keeps it
                            // checked. Only the clicked view triggers onRadioChanged.
                            it.isChecked = true
                            customRadioGroupCallBack?.onRadioChanged(it as View)
                        } else {
                            it.isChecked = false
                        }
                    }
            }
        }
    }

    interface CustomRadioGroupCallBack {
        // A click will be canceled if it returns true
        fun shouldVetoClick(view: View): Boolean = false

        fun onRadioChanged(view: View)
    }
}
