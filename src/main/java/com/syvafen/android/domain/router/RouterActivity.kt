package com.syvafen.android.domain.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.raltatia.router.Router

/**
 * Opens a URL (a deep link's data, or the one [create] was given) through the router, then closes.
 */
class RouterActivity : Activity() {

    companion object {
        private const val EXTRA_URL = "RouterActivity.URL"

        @JvmStatic
        fun create(context: Context, url: String, extras: Bundle): Intent {
            return Intent(context, RouterActivity::class.java)
                .putExtras(extras)
                .putExtra(EXTRA_URL, url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent?.getStringExtra(EXTRA_URL) ?: intent?.data?.toString()
        if (url != null) {
            Router.open(this, url)
        }
        finish()
    }
}
