package com.raltatia.cobalt.domain

/**
 * What a component does when it is clicked, as decided by the screen through its actions
 * ([ComponentActions]):
 * - [Default]: the component's own behaviour (its alert, else its url through the router).
 * - [ClickableAction.Passthrough]: the callback runs, then the default behaviour.
 * - [ClickableAction.Override]: the callback runs instead of the default behaviour.
 */
sealed class ActionType {
    object Default : ActionType()

    sealed class ClickableAction(val callback: () -> Unit) : ActionType() {
        class Override(callback: () -> Unit) : ClickableAction(callback)
        class Passthrough(callback: () -> Unit) : ClickableAction(callback)
    }
}
