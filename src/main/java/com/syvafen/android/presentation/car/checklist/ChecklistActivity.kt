/*
 * Shows one car's checklist as a Compose section list, driven by a ChecklistActivityViewModel that
 * gets the car id from the launch intent. onCreate reads the intent extras, registers a local
 * broadcast receiver for photo deletions, builds the view model, starts the first load and then
 * adds a lifecycle observer. Both the receiver and the observer call loadSectionListSilently. The
 * top bar takes its title from the loaded list and falls back to the car name. A click on the item
 * identified as "calendar" opens its URL through Router; every other click gets the default
 * handling.
 */
package com.syvafen.android.presentation.car.checklist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.domain.car.checklist.ChecklistActivityViewModel
import com.syvafen.android.presentation.common.ComposeSectionActivity
import com.syvafen.android.presentation.common.SectionListViewModelFactory
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.router.Router

class ChecklistActivity : ComposeSectionActivity<ChecklistActivityViewModel>() {

    /**
     * -1 means no car; onCreate stops early when the extra is missing or equals -1.
     */
    private var carId: Long = -1
    private var carName: String? = null

    override lateinit var viewModel: ChecklistActivityViewModel

    /**
     * Registered in onCreate only after the car id check passes, and unregistered in onDestroy;
     * each matching broadcast reloads the list.
     */
    private val carPhotosDeletedBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Refresh when photos are deleted
            viewModel.loadSectionListSilently()
        }
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads. carName may be null, and then the
         * title comes only from the loaded list.
         */
        fun create(context: Context, carId: Long, carName: String? = null) =
            Intent(context, ChecklistActivity::class.java)
                .putExtra("ChecklistActivity.CAR_ID", carId)
                .putExtra("ChecklistActivity.CAR_NAME", carName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives the default -1, which takeIf turns into null, so onCreate returns
        // right after super.onCreate and sets up nothing below this line.
        carId = intent.getLongExtra("ChecklistActivity.CAR_ID", -1).takeIf { it != -1L }
            ?: return

        carName = intent.getStringExtra("ChecklistActivity.CAR_NAME")

        // Register broadcast receiver to listen for photo deletions
        LocalBroadcastManager.getInstance(this).registerReceiver(
            carPhotosDeletedBroadcastReceiver,
            IntentFilter("com.syvafen.android.service.CarPhotosDeleteService.ACTION_PHOTOS_DELETED"),
        )

        val checklistRepository = OwnerCarsRepository(applicationContext)
        // Only the car id goes to the factory; the car name stays in this activity for the title
        // fallback.
        val configBundle = bundleOf("ChecklistActivity.CAR_ID" to carId)
        viewModel =
            ViewModelProvider(
                this,
                SectionListViewModelFactory(
                    checklistRepository,
                    this,
                    configBundle,
                ),
            ).get(ChecklistActivityViewModel::class.java)

        viewModel.loadSectionList()

        // Called after the first load, and the flag starts false, so the first onResume does not
        // load the list a second time.
        setupSilentReloadOnResume()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(carPhotosDeletedBroadcastReceiver)
        super.onDestroy()
    }

    override fun getTopAppBar(
        sectionList: SectionList?,
        onUpClick: () -> Unit,
    ): @Composable () -> Unit {
        return {
            // Before the first load sectionList is null, so the car name from the intent is shown.
            val title = sectionList?.title ?: carName
            ExtendedTopAppBar(
                configuration = ExtendedTopAppBarConfiguration()
                    .navigation(NavigationType.CLOSE, onUpClick)
                    .progress(viewModel.topBarUiState.progress),
                title = title,
            )
        }
    }

    /**
     * The getter builds a new ChecklistComponentActions on every access.
     */
    override val componentActions: ComponentActions get() = ChecklistComponentActions(this)

    inner class ChecklistComponentActions(val context: Context) : ComponentActions {
        override val basicActions: BasicActions<BasicItem> get() = ChecklistBasicActions()

        inner class ChecklistBasicActions : BasicActions<BasicItem> {
            override fun onClick(item: BasicItem): ActionType {
                // For example, a url "x?a=1" is opened as "x?a=1&origin=checklist".
                if (item.identifier == "calendar") {
                    return ActionType.ClickableAction.Override {
                        Router.open(
                            context,
                            Uri.parse(item.url).buildUpon().appendQueryParameter("origin", "checklist").toString(),
                        )
                    }
                }
                return super.onClick(item)
            }
        }
    }

    // Reloads the section list silently when the screen resumes after having been paused.
    private fun setupSilentReloadOnResume() {
        // A local captured by the observer. It is never set back to false, so every resume after
        // the first pause reloads the list.
        var isPaused = false
        lifecycle.addObserver(
            object : androidx.lifecycle.DefaultLifecycleObserver {
                override fun onPause(owner: androidx.lifecycle.LifecycleOwner) {
                    super.onPause(owner)
                    isPaused = true
                }

                override fun onResume(owner: androidx.lifecycle.LifecycleOwner) {
                    super.onResume(owner)
                    if (isPaused) {
                        viewModel.loadSectionListSilently()
                    }
                }
            },
        )
    }
}
