/*
 * A list row that shows a user's name, thumbnail avatar, rating stats and pro badge, built from a
 * layout inflated in init. bindItem fills these views from a UserItem and makes the whole row open
 * that user's profile screen. The child views come through bind delegates, which depend on that
 * inflated layout.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvafen.android.R
import com.syvafen.android.activity.user.UserShowActivity
import com.syvafen.android.data.model.common.items.UserItem
import com.syvafen.android.util.PhotoUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

class UserItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val avatarView: ImageView by bind(R.id.avatarView)
    private val nameView: TextView by bind(R.id.nameView)
    private val ratingView: RatingStatsView by bind(R.id.ratingView)
    private val professionalView: TextView by bind(R.id.professionalView)

    init {
        inflate(context, R.layout.view_user_item, this)
    }

    fun bindItem(userItem: UserItem) {
        nameView.setTextOrHide(userItem.publicName)
        setAvatar(userItem.avatar?.thumbUrl)
        ratingView.bindStats(userItem.stats)
        // Each bind replaces the previous listener, so a click opens the user bound most recently.
        setOnClickListener {
            val intent =
                UserShowActivity.create(context, userItem.id, userItem.publicName)
            context.startActivity(intent)
        }

        // isPro is nullable, and null counts as not pro, so the badge is hidden.
        professionalView.visibility = if (userItem.isPro == true) View.VISIBLE else View.GONE
    }

    private fun setAvatar(urlAvatar: String?) {
        if (urlAvatar != null) {
            PhotoUtils.loadPicture(avatarView.context, avatarView, null, Uri.parse(urlAvatar), 0)
        } else {
            // Clears any image left from an earlier bind, so a user without an avatar shows none.
            avatarView.setImageDrawable(null)
        }
    }

}
