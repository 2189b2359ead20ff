/*
 * Shows a section list for the URI carried as the intent data. onCreate reduces that URI to host
 * plus path, builds the view model through its factory with a repository bound to this activity,
 * and starts loading. getTopAppBar supplies a close-style bar titled from the loaded list. Intents
 * should come from create so that the data URI is present.
 */
package com.syvafen.android.presentation.cobalt.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.compose.material.AppBarDefaults
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider

import com.syvafen.android.data.repository.CobaltBrowserRepository
import com.syvafen.android.presentation.common.ComposeSectionActivity
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType

class CobaltBrowserActivity : ComposeSectionActivity<CobaltBrowserViewModel>() {

    override lateinit var viewModel: CobaltBrowserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a data URI the activity fails during creation.
        val uri = intent.data ?: throw IllegalArgumentException("No URI found")
        // For a URI with host h and path /x/y the path becomes h/x/y, so the scheme and query are
        // dropped.
        val factory = CobaltBrowserViewModel.CobaltBrowserViewModelFactory(
            savedStateRegistryOwner = this,
            repository = CobaltBrowserRepository(this),
            path = uri.host + uri.path
        )
        // The factory is used only when no instance exists yet for this activity.
        viewModel = ViewModelProvider(this, factory).get(CobaltBrowserViewModel::class.java)
        // Runs on every creation, including recreation.
        viewModel.loadSectionList()
    }

    override fun getTopAppBar(sectionList: SectionList?, onUpClick: () -> Unit): @Composable () -> Unit {
        return {
            val title = sectionList?.title
            val configuration = ExtendedTopAppBarConfiguration()
                .navigation(NavigationType.CLOSE, onUpClick)
            configuration.elevation = AppBarDefaults.TopAppBarElevation
            ExtendedTopAppBar(
                configuration = configuration,
                title = title
            )
        }
    }

    companion object {
        /**
         * Create an intent to open a new Cobalt Browser screen. The given URI is the section list
         * endpoint that will be queried.
         */
        fun create(context: Context, url: Uri): Intent {
            return Intent(context, CobaltBrowserActivity::class.java)
                .setData(url)
        }
    }
}
