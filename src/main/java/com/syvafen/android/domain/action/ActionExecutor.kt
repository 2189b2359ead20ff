/*
 * Contract for running one ExecutableAction, reporting success or throwing IOException.
 */
package com.syvafen.android.domain.action

import android.content.Context
import java.io.IOException

interface ActionExecutor {

    @Throws(IOException::class)
    fun execute(context: Context, action: ExecutableAction): Boolean

}
