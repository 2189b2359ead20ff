/*
 * Renders a tappable user row: a round avatar, then a column with the name, an optional pro badge
 * and a trailing chevron, above a rating line. The first overload unpacks a UserItem into plain
 * values and turns the optional UserActions into an ActionType. The second overload lays the row
 * out from those values. Every input may be absent, so each piece either falls back to a default
 * or is left out.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.UserActions
import com.raltatia.cobalt.model.Ratings
import com.raltatia.cobalt.model.TagItem
import com.raltatia.cobalt.model.UserItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Custom user avatar and user name with optional pro tag
 * Starts with customizable padding
 *
 * @param modifier Modifier to be applied to the layout
 * @param item UserItem
 * @param userActions UserActions callbacks
 */
@Composable
fun User(
    modifier: Modifier = Modifier,
    item: UserItem,
    userActions: UserActions? = null
) {
    // A missing isPro counts as not pro, and when the userActions call yields null, as it does
    // when userActions is null, the action falls back to ActionType.Default.
    User(
        modifier = modifier,
        avatarUrl = item.avatar?.thumbUrl,
        name = item.publicName,
        isPro = item.isPro ?: false,
        ratings = item.ratings,
        onClick = userActions?.onClick(item) ?: ActionType.Default
    )
}

/**
 * Custom user avatar and user name with optional pro tag
 * Starts with customizable padding
 *
 * @param modifier Modifier to be applied to the layout
 * @param paddingValues Paddings values to be applied to the layout
 * @param avatarUrl User avatar url
 * @param name User name
 * @param isPro User pro flag, false by default
 * @param ratings User ratings
 * @param onClick Callback when clicked
 */
@Composable
fun User(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    avatarUrl: String? = null,
    name: String? = null,
    isPro: Boolean = false,
    ratings: Ratings? = null,
    onClick: ActionType = ActionType.Default
) {
    // clickable comes before then(modifier) and padding, so the caller's modifier and the padding
    // fall inside the tappable area, and fillMaxWidth makes that area span the full width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Only a ClickableAction runs a callback; any other ActionType, such as Default,
                // still receives the tap but the lambda does nothing with it.
                if (onClick is ActionType.ClickableAction) {
                    onClick.callback.invoke()
                }
            }
            .then(modifier)
            .padding(paddingValues),
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One painter built from the local placeholder drawable serves both while the avatar loads
        // and when the load fails, so a failed load looks the same as a pending one.
        val placeholder = rememberAsyncImagePainter(ContextCompat.getDrawable(LocalContext.current, R.drawable.placeholder_user))
        // requiredSize fixes the avatar size whatever constraints the row passes down, and Crop
        // fills the circle without stretching the image.
        AsyncImage(
            model = avatarUrl,
            contentDescription = null,
            modifier = Modifier
                .requiredSize(Dimens.Grid.SIZE_250)
                .clip(CircleShape),
            placeholder = placeholder,
            error = placeholder,
            contentScale = ContentScale.Crop
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_50),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a null name no text is emitted, leaving the badge and chevron at the start
                // of the row; maxLines 1 with Ellipsis truncates long names instead of wrapping
                // them.
                name?.let {
                    Text(
                        text = it,
                        style = CobaltTheme.typography.labelMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                if (isPro) {
                    Tag(
                        text = stringResource(id = R.string.profile_pro_badge),
                        state = TagItem.State.INFO,
                    )
                }
                // The weighted spacer takes the width left after the name and badge, pushing the
                // chevron to the end of the row.
                Spacer(modifier = Modifier.weight(1f))
                Icon(
                    painter = painterResource(id = R.drawable.ic_cobalt_chevron_right),
                    contentDescription = null,
                    tint = CobaltTheme.colors.iconSubdued,
                )
            }

            // Zero padding keeps the rating flush under the name, and with null ratings both the
            // average and the count are passed as null.
            Rating(
                paddingValues = PaddingValues(0.dp),
                rating = ratings?.ratingsAverage,
                ratingCount = ratings?.ratingsCount,
            )
        }
    }
}
