/*
 * Holds two composable lambdas as object fields, so each is built once: a padded success tag
 * labelled with the verified string, and a column that shows a VerifiedBasic row enabled and then
 * disabled.
 */
package com.syvafen.android.presentation.account.composable

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.model.TagItem
import com.raltatia.cobalt.presentation.composable.Tag
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.Dimens

object `ComposableSingletons$VerifiedBasicKt` {

  internal val lambda_1: @Composable () -> Unit =
      @Composable {
        // Horizontal padding of Dimens.Spacing.SIZE_100 keeps space between the tag and its
        // neighbours.
        Tag(
            modifier = Modifier.padding(horizontal = Dimens.Spacing.SIZE_100),
            title = stringResource(id = R.string.profile_verification_verified),
            state = TagItem.State.SUCCESS)
      }

  internal val lambda_2: @Composable () -> Unit =
      @Composable {
        Column() {
          // Both calls pass the same text and icon and differ only in isDisabled, so the two
          // states appear one above the other.
          VerifiedBasic(
              text = "Profile",
              iconConfiguration =
                  IconConfiguration(
                      icon = R.drawable.ic_cobalt_user,
                  ),
              isDisabled = false)
          VerifiedBasic(
              text = "Profile",
              iconConfiguration =
                  IconConfiguration(
                      icon = R.drawable.ic_cobalt_user,
                  ),
              isDisabled = true)
        }
      }
}
