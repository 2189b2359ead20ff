/*
 * Extends CarSummaryView with a nullable state that switches a progress view and an info icon
 * between visible and gone. Setting state and rebinding the view both reapply the visibility, so
 * the shown indicators always follow the latest state.
 */
package com.syvafen.android.presentation.owner.lock

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.raltatia.cobalt.presentation.view.CarSummaryView
import com.raltatia.cobalt.presentation.view.ext.bind

class StateCarSummaryView(
	context: Context,
	set: AttributeSet,
) : CarSummaryView(context, set) {

	enum class State {
		PENDING,
		SUCCESS,
		ERROR,
	}

	val infoIconView: ImageView by bind(android.R.id.icon2)
	val progressView: View by bind(android.R.id.progress)

	var state: State? = null
		set(value) {
			field = value
			bindState()
		}

	public override fun bindView() {
		super.bindView()
		bindState()
	}

	/**
	 * PENDING shows only the progress view, and ERROR shows only the info icon. SUCCESS and null
	 * hide both.
	 */
	private fun bindState() {
		when (state) {
			State.PENDING -> {
				progressView.visibility = View.VISIBLE
				infoIconView.visibility = View.GONE
			}

			State.SUCCESS -> {
				progressView.visibility = View.GONE
				infoIconView.visibility = View.GONE
			}

			State.ERROR -> {
				progressView.visibility = View.GONE
				infoIconView.visibility = View.VISIBLE
			}

			else -> {
				progressView.visibility = View.GONE
				infoIconView.visibility = View.GONE
			}
		}
	}
}
