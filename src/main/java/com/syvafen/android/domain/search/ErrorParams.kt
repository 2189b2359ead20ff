package com.syvafen.android.domain.search

import android.view.View

/**
 * What an error of the search shows, in the full error view or in the small card over the map:
 * its text, an error detail line, an illustration (drawable) or animation (raw), and an action.
 * With dismissErrorOnClick the view hides itself when its action is tapped.
 */
class ErrorParams(
    var text: String? = null,
    var error: String? = null,
    var illustration: Int? = null,
    var animation: Int? = null,
    var action: String? = null,
    var onActionClick: View.OnClickListener? = null,
    var dismissErrorOnClick: Boolean = true
)
