/*
 * Shows one message: title, text, time, an avatar at the end for messages the user sent or at the
 * start otherwise, and an optional tap-to-open link. The same fields are filled either from XML
 * attributes at construction or from a MessageItem through bindItem. Both paths go through
 * bindImage and setUrl, so each leaves the icons and the click handling in the same state.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.MessageItem
import com.syvafen.android.router.Router
import com.raltatia.cobalt.presentation.view.ext.bind
import com.squareup.picasso.Picasso

class MessageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.messageViewStyle
) : ConstraintLayout(context, attrs, defStyleAttr) {

  private val titleView: TextView by bind(android.R.id.text1)
  private val textView: TextView by bind(android.R.id.text2)
  private val timeView: TextView by bind(R.id.timeView)

  private val iconStartView: ImageView by bind(R.id.iconStartView)
  private val iconEndView: ImageView by bind(R.id.iconEndView)

  init {
    inflate(context, R.layout.view_message_common, this)

    context.obtainStyledAttributes(
        attrs,
        R.styleable.MessageViewCommon,
        defStyleAttr,
        0
    )
        .apply {
          titleView.text = getString(R.styleable.MessageViewCommon_title)
          textView.text = getString(R.styleable.MessageViewCommon_text)
          timeView.text = getString(R.styleable.MessageViewCommon_time)

          // Defaults to false, so without the attribute the icon goes on the start side.
          val userIsSender = getBoolean(R.styleable.MessageViewCommon_user_is_sender, false)
          bindImage(url = getString(R.styleable.MessageViewCommon_icon), isSender = userIsSender)

          setUrl(getString(R.styleable.MessageViewCommon_url))
          recycle()
        }
  }

  fun bindItem(item: MessageItem) {
    titleView.text = item.title
    textView.text = item.text
    timeView.text = item.sendAt

    bindImage(url = item.imageUrl, isSender = item.userIsSender)

    setUrl(item.url)
  }

  private fun bindImage(url: String?, isSender: Boolean) {
    // Only one side can show an icon and the other is always hidden, so rebinding with a different
    // sender never leaves both icons visible.
    val icon = if (isSender) {
      iconEndView
    } else {
      iconStartView
    }

    val hiddenIcon = if (isSender) {
      iconStartView
    } else {
      iconEndView
    }

    icon.bindIconUrlOrHide(url = url)
    hiddenIcon.visibility = View.GONE
  }

  private fun setUrl(url: String?) {
    if (url.isNullOrEmpty()) {
      // Replaces any listener from an earlier bind so that an item without a link does nothing
      // when tapped.
      setOnClickListener(null)
    } else {
      setOnClickListener {
        Router.open(context, url)
      }
    }
  }

  private fun ImageView.bindIconUrlOrHide(url: String?) {
    // A null or empty url hides the icon; otherwise the icon is made visible at once while Picasso
    // loads the image asynchronously.
    if (url.isNullOrEmpty().not()) {
      Picasso.get()
          .load(Uri.parse(url))
          .into(this)

      visibility = View.VISIBLE
    } else {
      visibility = View.GONE
    }
  }
}
