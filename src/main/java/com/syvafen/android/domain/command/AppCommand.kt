package com.syvafen.android.domain.command

import android.content.Context

/**
 * A command a server-driven page sends that the app carries out by itself (as opposed to the
 * design system's own commands).
 */
interface AppCommand {

    fun execute(context: Context)
}
