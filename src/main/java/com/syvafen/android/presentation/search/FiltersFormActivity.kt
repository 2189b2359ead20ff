/*
 * Hosts a filter form screen. Callers build the launch intent with create, which stores the
 * FormStep under FORM_STEP. onCreate reads it back and places a FiltersFormFragment in the content
 * container. When the form is submitted, the chosen values come back under REQUEST_FILTER, and
 * getResultFilter reads them from either a result intent or a fragment-result bundle.
 */
package com.syvafen.android.presentation.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.presentation.common.BaseActivity

class FiltersFormActivity : BaseActivity() {

    companion object {
        private const val UNIQUE_KEY = "FiltersFormActivity"

        const val FORM_STEP = "$UNIQUE_KEY.FORM_STEP"
        const val REQUEST_FILTER = "$UNIQUE_KEY.REQUEST_FILTER"

        private const val FORM_FILTER_FRAGMENT = "$UNIQUE_KEY.FORM_FILTER_FRAGMENT"

        fun create(context: Context, form: FormStep): Intent =
            Intent(context, FiltersFormActivity::class.java).putExtra(FORM_STEP, form)

        /**
         * The cast is unchecked, so a missing or differently typed extra fails here with an
         * exception rather than returning null.
         */
        fun getResultFilter(intent: Intent) =
            intent.getSerializableExtra(REQUEST_FILTER) as HashMap<String, Any>

        fun getResultFilter(bundle: Bundle) =
            bundle.getSerializable(REQUEST_FILTER) as HashMap<String, Any>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)

        val formStep =
            intent.getParcelableExtra<FormStep>(FORM_STEP) ?: throw IllegalArgumentException("formStep is null")

        // After recreation the fragment manager has already restored the fragment, so it is kept
        // instead of being replaced by a fresh one that would lose its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_content,
                    FiltersFormFragment.create(formStep),
                    FORM_FILTER_FRAGMENT
                )
                .commit()
        }
    }
}
