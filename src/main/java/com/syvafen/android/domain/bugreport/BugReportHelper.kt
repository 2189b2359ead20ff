package com.syvafen.android.domain.bugreport

import android.content.Context
import com.syvafen.android.util.FileTreeUtils
import com.syvafen.android.utils.ZipHelper
import java.io.File

/**
 * The bug report support asks for (silent push): one zip of the app's log files (files/logs,
 * written by FileLogTree), its databases and a listing of its private files.
 */
object BugReportHelper {

    private const val REPORT_FOLDER = "bug_report"

    /** Builds the report zip in the cache folder, replacing an earlier one, and returns it. */
    fun buildReport(context: Context): File {
        val folder = File(context.cacheDir, REPORT_FOLDER).apply { mkdirs() }
        val tree = File(folder, "files.txt")
        tree.writeText(FileTreeUtils.getFileTree(context, context.filesDir.parentFile))

        val files = mutableListOf<File>()
        File(context.filesDir, "logs").takeIf { it.isDirectory }?.let { files += it }
        context.getDatabasePath("any").parentFile?.takeIf { it.isDirectory }?.let { files += it }
        files += tree

        val zip = File(folder, "report.zip")
        ZipHelper.zipAll(files, zip)
        return zip
    }

    /** Deletes the report once it has been handed over. */
    fun clearReport(context: Context) {
        File(context.cacheDir, REPORT_FOLDER).deleteRecursively()
    }
}
