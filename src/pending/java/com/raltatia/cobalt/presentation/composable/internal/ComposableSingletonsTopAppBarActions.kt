/*
 * Holds two reusable composable icon lambdas: lambda_1 draws the close-circle drawable, and
 * lambda_2 draws the MoreVert overflow icon tinted with the theme's accent icon colour.
 */
package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.raltatia.cobalt.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme

internal object `ComposableSingletons$TopAppBarActionsKt` {
  /**
   * Passing null as the content description leaves this icon without an accessibility label.
   */
  internal val lambda_1: @Composable () -> Unit =
      {
        Icon(painterResource(R.drawable.ic_cobalt_close_circle_filled), null)
      }

  internal val lambda_2: @Composable () -> Unit =
      {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = "Overflow",
            tint = CobaltTheme.colors.iconAccent,
        )
      }
}
