/*
 * Keeps four composable lambdas as object fields, so each is built once and the same instance is
 * reused.
 */
package com.syvafen.android.presentation.account.composable

import androidx.compose.runtime.Composable
import com.raltatia.cobalt.presentation.composable.Stack

object `ComposableSingletons$LoggedOutAccountScreenKt` {

  /**
   * Emits both menus straight into the caller's layout, with no wrapping container.
   */
  internal val lambda_1: @Composable () -> Unit =
      @Composable {
        LogInMenu()
        SignUpMenu()
      }

  internal val lambda_2: @Composable () -> Unit =
      @Composable { HelpCenterMenu() }

  internal val lambda_3: @Composable () -> Unit =
      @Composable {
        // The banner sits between the two Stack groups, which separates log-in and sign-up from
        // help center.
        Stack {
          LogInMenu()
          SignUpMenu()
        }
        OwnACarBanner()
        Stack {
          HelpCenterMenu()
        }
      }

  /**
   * Renders the whole screen, which takes no arguments.
   */
  internal val lambda_4: @Composable () -> Unit =
      @Composable { LoggedOutAccountScreen() }
}
