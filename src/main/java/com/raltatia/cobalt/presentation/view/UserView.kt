/*
 * Binds a UserItem into an inflated ConstraintLayout: a circular avatar, the public name, rating
 * stats and a badge shown only for pro users. setItem fills each child and sets a click listener
 * on the whole view. On a click, the listener asks userActions what to do and runs a callback only
 * when the answer is a ClickableAction. userActions comes from setComponentActions and is read
 * when the click happens, not when the item is bound.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.domain.UserActions
import com.raltatia.cobalt.model.UserItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.squareup.picasso.Picasso

class UserView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    ComponentView<UserItem>, ComponentViewAnalyzable {

    private var userActions: UserActions? = null
    private val avatarView by bind<ImageView>(R.id.user_avatar)
    private val nameView by bind<android.widget.TextView>(R.id.user_name)
    private val ratingView by bind<ReviewScoreView>(R.id.user_rating)
    private val professionalView by bind<android.widget.TextView>(R.id.user_professional)

    init {
        inflate(context, R.layout.view_user, this)
    }

    override fun setItem(item: UserItem) {
        // A missing avatar gives a null URL, which clears the image instead of loading one.
        setAvatar(item.avatar?.thumbUrl)
        nameView.setTextOrHide(item.publicName)
        ratingView.bindStats(item.ratings)
        // A null isPro counts as not pro.
        professionalView.visibility = if (item.isPro == true) View.VISIBLE else View.GONE

        setOnClickListener {
            // If setComponentActions has not supplied userActions, the result is null and the
            // click does nothing.
            val actionType = userActions?.onClick(item)
            if (actionType is ActionType.ClickableAction) {
                actionType.callback.invoke()
            }
        }
    }

    private fun setAvatar(thumbUrl: String?) {
        // Each avatar is loaded through Picasso and cropped by CircleTransform before it is placed
        // in avatarView.
        if (thumbUrl != null) {
            Picasso.get()
                .load(Uri.parse(thumbUrl))
                .transform(CircleTransform())
                .into(avatarView)
        } else {
            // Cancelling the pending request stops an earlier user's avatar from arriving later in
            // a reused view whose new user has none.
            Picasso.get().cancelRequest(avatarView)
            avatarView.setImageDrawable(null)
        }
    }

    override fun setComponentActions(componentActions: ComponentActions) {
        userActions = componentActions.userActions
    }
}
