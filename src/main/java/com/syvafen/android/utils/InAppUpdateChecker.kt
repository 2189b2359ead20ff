package com.syvafen.android.utils

import android.app.Activity
import com.syvafen.android.data.repository.AppUpdateRepository
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.raltatia.timber.Timber

/**
 * Offers a newer version from the Play Store when the server asks this version to update: at a
 * high priority the update is immediate (the app waits for it), at a lower one it downloads in
 * the background and is installed once downloaded.
 */
class InAppUpdateChecker(private val activity: Activity) {

    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
    private val repository = AppUpdateRepository(activity)
    private var updateType: Int? = null

    private val installListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager.completeUpdate()
        }
    }

    /**
     * Asks the server how urgent an update is, then the Play Store whether one is there.
     */
    suspend fun check() {
        val priority = repository.getUpdatePriority().priority ?: 0
        val type = when {
            priority >= IMMEDIATE_PRIORITY -> AppUpdateType.IMMEDIATE
            priority > 0 -> AppUpdateType.FLEXIBLE
            else -> return
        }
        val info = appUpdateManager.appUpdateInfo.await()
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE || !info.isUpdateTypeAllowed(type)) {
            return
        }
        Timber.i("In-app update of priority $priority")
        updateType = type
        if (type == AppUpdateType.FLEXIBLE) {
            appUpdateManager.registerListener(installListener)
        }
        appUpdateManager.startUpdateFlowForResult(info, type, activity, REQUEST_CODE_UPDATE)
    }

    /**
     * An immediate update the user turned down is offered again.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode != REQUEST_CODE_UPDATE) return
        if (resultCode != Activity.RESULT_OK && updateType == AppUpdateType.IMMEDIATE) {
            Timber.w("Immediate update refused ($resultCode)")
            appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE_UPDATE)
                }
            }
        }
    }

    fun onDestroy() {
        appUpdateManager.unregisterListener(installListener)
    }

    private companion object {
        const val REQUEST_CODE_UPDATE = 4301
        const val IMMEDIATE_PRIORITY = 4
    }
}
