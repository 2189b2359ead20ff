/*
 * Keeps four composable lambdas as fields of one object, so each is built once and the same
 * instance is reused wherever it is passed as content.
 */
package com.syvafen.android.presentation.account.composable

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$LoggedInAccountScreenKt` {

  /**
   * Each body ignores its AnimatedVisibilityScope receiver and only calls one menu or banner
   * composable.
   */
  internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit =
      @Composable { PaymentsMethodsMenu() }

  internal val lambda_2: @Composable AnimatedVisibilityScope.() -> Unit =
      @Composable { CarKeysMenu() }

  internal val lambda_3: @Composable AnimatedVisibilityScope.() -> Unit =
      @Composable { OwnACarBanner() }

  internal val lambda_4: @Composable AnimatedVisibilityScope.() -> Unit =
      @Composable { ReferralMenu() }
}
