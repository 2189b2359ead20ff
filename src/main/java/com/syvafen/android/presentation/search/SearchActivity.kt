package com.syvafen.android.presentation.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity

/**
 * The car search on a screen of its own (a /search link with new_screen=true), with a title and an
 * up arrow, rather than in the start screen's first tab. The intent's extras (SearchUrlParser's
 * place, dates, car types) are the search fragment's launch extras.
 */
class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        title = intent.getStringExtra(EXTRA_TITLE)

        // After recreation the fragment manager restores the search fragment with its state.
        if (savedInstanceState == null) {
            val args = intent.extras?.let { Bundle(it) }?.apply { remove(EXTRA_TITLE) }
            setFragment(SearchFragment.create(args), SEARCH_FRAGMENT_TAG)
        }
    }

    companion object {
        private const val EXTRA_TITLE = "SearchActivity.TITLE"
        private const val SEARCH_FRAGMENT_TAG = "SearchActivity.SEARCH_FRAGMENT"

        @JvmStatic
        fun create(context: Context, title: String): Intent =
            Intent(context, SearchActivity::class.java).putExtra(EXTRA_TITLE, title)
    }
}
