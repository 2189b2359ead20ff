/*
 * Wraps Navigation Compose's composable so each destination slides horizontally by default.
 * Forward navigation moves content toward the start edge, and popping moves it toward the end
 * edge. A transition passed by the caller replaces only its own default, and the other transitions
 * keep sliding.
 */
package com.syvafen.android.utils

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

fun NavGraphBuilder.animatedComposable(
  route: String,
  arguments: List<NamedNavArgument> = emptyList(),
  enterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition)? = null,
  exitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition)? = null,
  popEnterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition)? = null,
  popExitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition)? = null,
  content: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit
) = composable(
  route = route,
  arguments = arguments,
  enterTransition = enterTransition ?: {
    // A null argument falls back to this lambda. tween() uses its default duration and easing, and
    // the same spec serves all four defaults.
    slideIntoContainer(
      towards = AnimatedContentTransitionScope.SlideDirection.Start,
      animationSpec = tween()
    )
  },
  exitTransition = exitTransition ?: {
    slideOutOfContainer(
      towards = AnimatedContentTransitionScope.SlideDirection.Start,
      animationSpec = tween()
    )
  },
  popEnterTransition = popEnterTransition ?: {
    // Popping reverses the direction to End, so the returning screen comes back in from the start
    // side while the leaving one exits toward the end.
    slideIntoContainer(
      towards = AnimatedContentTransitionScope.SlideDirection.End,
      animationSpec = tween()
    )
  },
  popExitTransition = popExitTransition ?: {
    slideOutOfContainer(
      towards = AnimatedContentTransitionScope.SlideDirection.End,
      animationSpec = tween()
    )
  }
) { navBackStackEntry ->
  content(navBackStackEntry)
}
