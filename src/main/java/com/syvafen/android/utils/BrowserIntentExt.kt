package com.syvafen.android.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

/**
 * The activities that can handle [intent], as the package manager lists them for [flags].
 */
fun Context.queryIntentActivities(intent: Intent, flags: Int): List<ResolveInfo> =
    packageManager.queryIntentActivities(intent, flags)

/**
 * The package of the default web browser: the activity a plain web link resolves to. When no
 * browser is set as default this is the system chooser's package ("android"); null when nothing
 * handles web links.
 */
fun Context.getBrowserIntentPackageName(): String? =
    packageManager.resolveActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
        PackageManager.MATCH_DEFAULT_ONLY
    )?.activityInfo?.packageName

/**
 * True for a web link (an http or https URI).
 */
fun Uri?.isLink(): Boolean =
    this?.scheme?.lowercase().let { it == "http" || it == "https" }

/**
 * A copy of this intent sent to the browser of [packageName] only.
 */
fun Intent.toBrowserIntent(packageName: String): Intent =
    Intent(this).setPackage(packageName)
