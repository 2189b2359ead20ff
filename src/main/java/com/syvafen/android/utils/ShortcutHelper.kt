/*
 * Publishes or clears two role-based launcher shortcuts depending on whether the user is logged
 * in. setAppShortcuts asks buildShortcut for one shortcut per role, each opening MainActivity at
 * its own path with its own intent action and shortcut id. When logged in both are added as
 * dynamic shortcuts; otherwise every dynamic shortcut is removed.
 */
package com.syvafen.android.utils

import android.content.Context
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.MainActivity

class ShortcutHelper {
    companion object {

        fun setAppShortcuts(context: Context, isLogged: Boolean) {
            val driverShortcut =
                buildShortcut(
                    context,
                    R.string.app_shortcut_user_role_driver,
                    R.mipmap.ic_launcher_driver,
                    "/home",
                    "ACTION_DRIVER_ROLE",
                    "driver"
                )

            val ownerShortcut =
                buildShortcut(
                    context,
                    R.string.app_shortcut_user_role_owner,
                    R.mipmap.ic_launcher_owner,
                    "/cars",
                    "ACTION_OWNER_ROLE",
                    "owner"
                )

            if (isLogged) {
                // The two shortcuts carry the fixed ids "driver" and "owner", so calling this
                // again reuses the same ids.
                ShortcutManagerCompat.addDynamicShortcuts(context, listOf(driverShortcut, ownerShortcut))
            } else {
                // This clears all of the app's dynamic shortcuts, not just these two ids.
                ShortcutManagerCompat.removeAllDynamicShortcuts(context)
            }
        }

        private fun buildShortcut(
            context: Context,
            roleLabel: Int,
            icon: Int,
            roleHome: String,
            intentAction: String,
            id: String
        ): ShortcutInfoCompat {
            val title = context.getString(roleLabel)
            // The intent uses clearTop and gets the role's action, so each shortcut launches
            // MainActivity at its own path with a distinct action.
            val intent = MainActivity.create(
                context,
                roleHome,
                clearTop = true
            ).setAction(intentAction)

            return ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(title)
                .setLongLabel(title)
                .setIcon(IconCompat.createWithResource(context, icon))
                .setIntent(intent)
                .build()
        }
    }
}
