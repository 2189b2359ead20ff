package com.syvafen.android.presentation.rental

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.SearchRentalItem
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.rental.show.RentalShowActivity
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.router.Router
import com.raltatia.timber.Timber

/**
 * The owner's quick search among their rentals (from the rentals tab's toolbar): each typed query
 * asks the rentals quick search; a found rental opens its page.
 */
class RentalSearchActivity : BaseActivity() {

    private lateinit var rentalRepository: RentalRepository

    private var query by mutableStateOf("")
    private var results by mutableStateOf<List<SearchRentalItem>>(emptyList())
    private var error by mutableStateOf<Throwable?>(null)
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rentalRepository = RentalRepository(this)

        setContent {
            CobaltTheme {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = { Text(stringResource(R.string.rental_search_title)) },
                            backgroundColor = CobaltTheme.colors.backgroundPrimary,
                            navigationIcon = {
                                IconButton(onClick = ::finish) {
                                    Icon(painterResource(R.drawable.ic_cobalt_arrow_left), contentDescription = null)
                                }
                            }
                        )
                    }
                ) { padding ->
                    Content(Modifier.padding(padding))
                }
            }
        }
    }

    @Composable
    private fun Content(modifier: Modifier) {
        Column(modifier = modifier.fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = ::onQueryChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Dimens.Spacing.SIZE_200)
                    .testTag("RENTAL_SEARCH_QUERY"),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.rental_search_hint)) }
            )
            error?.let {
                Text(
                    modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                    text = ErrorMessageUtils.getErrorMessage(this@RentalSearchActivity, it) ?: "",
                    color = CobaltTheme.colors.textError
                )
            }
            LazyColumn {
                items(results) { item ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { open(item) }
                            .padding(Dimens.Spacing.SIZE_200)
                    ) {
                        Text(text = item.title.orEmpty(), style = CobaltTheme.typography.bodyMedium)
                        item.subtitle?.let {
                            Text(text = it, style = CobaltTheme.typography.bodySmall, color = CobaltTheme.colors.textSubdued)
                        }
                    }
                    Divider()
                }
            }
        }
    }

    private fun onQueryChange(value: String) {
        query = value
        searchJob?.cancel()
        if (value.isBlank()) {
            results = emptyList()
            error = null
            return
        }
        // Waits for a pause in typing before asking the server.
        searchJob = lifecycleScope.launch {
            delay(SEARCH_DELAY_MS)
            runCatching { rentalRepository.searchRental(value.trim()) }
                .onSuccess {
                    results = it
                    error = null
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    Timber.e(it, "searchRental $value")
                    results = emptyList()
                    error = it
                }
        }
    }

    private fun open(item: SearchRentalItem) {
        val url = item.url
        if (url != null) {
            Router.open(this, url)
        } else {
            startActivity(RentalShowActivity.create(this, item.id))
        }
    }

    companion object {
        private const val SEARCH_DELAY_MS = 300L
    }
}
