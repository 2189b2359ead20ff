/*
 * Drives an owner's car-keys screen: it loads car key items from the cache and then from the
 * network into Compose state, filters them by plate number, and emits a lock/unlock event when a
 * tapped car has a stored token. After a network load it deletes stored tokens for cars no longer
 * listed, sets each item's token state, and refreshes missing, expired or API-flagged tokens. The
 * refresh uses a pool of coroutines that drain a shared channel. Each refresh creates a token and
 * polls it until it leaves "processing", while the sticky footer reports progress and errors. The
 * download coroutines run under a supervisor job that `onCleared` cancels.
 */
package com.syvafen.android.presentation.owner.carkeys

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.model.car.CarKeyItem
import com.syvafen.android.data.model.car.CarKeys
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.presentation.owner.carkeys.OwnerCarKeysViewState.StickyFooterState
import com.syvafen.android.utils.DRDispatchers
import com.raltatia.timber.Timber
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.spec.InvalidParameterSpecException
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.NoSuchPaddingException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class OwnerCarKeysViewModel(
    private val ownerCarsRepository: OwnerCarsRepository
) : ViewModel() {

    companion object {
        /**
         * At most this many workers pull from the channel at once; with fewer items, the extra
         * workers find the channel empty and exit at once.
         */
        private const val CAR_TOKEN_DOWNLOAD_POOL_SIZE = 10
        /**
         * Polls 0 to 4 of a token wait QUICK_ATTEMPT_DELAY (1 s) each, and every later poll waits
         * LOW_ATTEMPT_DELAY (5 s).
         */
        private const val MAX_QUICK_ATTEMPTS = 5
        private const val QUICK_ATTEMPT_DELAY = 1_000L
        private const val LOW_ATTEMPT_DELAY = 5_000L
    }

    /**
     * Written from IO coroutines as well as the main thread; token workers do their
     * read-copy-write inside a block synchronized on this ViewModel.
     */
    var uiState by mutableStateOf(OwnerCarKeysViewState())
        private set

    /**
     * Carries both the tapped item and its stored token, so the collector needs no further lookup.
     */
    class LockUnlockEvent(
        val carKeyItem: CarKeyItem,
        val carToken: CarToken
    )

    /**
     * Without replay, a collector that subscribes late does not receive an earlier lock/unlock event.
     * DROP_OLDEST means tryEmit never fails, because a new event replaces an unconsumed one.
     */
    private val mutableLockUnlockEventFlow = MutableSharedFlow<LockUnlockEvent>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val lockUnlockEventFlow: Flow<LockUnlockEvent> = mutableLockUnlockEventFlow.asSharedFlow()

    /**
     * Last unfiltered list that was loaded; `onFilter` always searches this list, not
     * `uiState.carKeyItems`.
     */
    private var carKeyItems = listOf<CarKeyItem>()
    /**
     * Given explicitly as the parent of the download workers, so `viewModelScope`'s job is not
     * their parent and `onCleared` must cancel it. As a supervisor, it keeps one failing worker
     * from cancelling its siblings.
     */
    private val tokenDownloadSupervisorJob = SupervisorJob()

    override fun onCleared() {
        tokenDownloadSupervisorJob.cancel()
        super.onCleared()
    }

    /**
     * The cache read and the network read run in order in one coroutine, so cached items can show,
     * with `isLoading` cleared, while the network call is still pending. A cache failure is only
     * logged; only a network failure sets `error`.
     */
    fun load() {
        uiState = uiState.copy(
            isLoading = true,
            stickyFooterState = OwnerCarKeysViewState.StickyFooterState.Unknown
        )
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { requireCarKeyItems(ownerCarsRepository.getCarTokensInCache()) }
                .onSuccess { onCarTokensSuccess(it, isFromCache = true) }
                .onFailure { Timber.w(it, "No CarTokens in cache") }

            runCatching { requireCarKeyItems(ownerCarsRepository.getCarTokens()) }
                .onSuccess { onCarTokensSuccess(it, isFromCache = false) }
                .onFailure { onCarTokensFailure(it) }
        }
    }

    /**
     * Throws IllegalArgumentException for a payload without `carKeyItems`, which sends it to the
     * `onFailure` branch of the caller's `runCatching`.
     */
    private fun requireCarKeyItems(carKeys: CarKeys) = carKeys.also {
        require(it.carKeyItems != null) { "Legacy payload doesn't contains carKeyItems" }
    }

    private fun onCarTokensSuccess(carKeys: CarKeys, isFromCache: Boolean) {
        Timber.d("onCarTokensSuccess isFromCache=$isFromCache")
        // The search menu shows only when at least one item exists, so an empty or null list hides
        // it.
        val ownerCarKeysViewState = uiState.copy(
            isLoading = false,
            error = null,
            title = carKeys.title,
            carKeyItems = carKeys.carKeyItems?.toMutableStateList(),
            carKeySearchMenuVisible = !carKeys.carKeyItems.isNullOrEmpty()
        )
        uiState = ownerCarKeysViewState

        // The shown list, cached or from the network, is the one that onFilter searches; only the
        // network result triggers the token check.
        val currentCarKeyItems = carKeys.carKeyItems ?: emptyList()
        carKeyItems = currentCarKeyItems
        if (!isFromCache) {
            viewModelScope.launch(Dispatchers.IO) {
                checkForExpiredCarTokens(currentCarKeyItems)
            }
        }
    }

    /**
     * Keeps whatever items are already shown, for example from the cache, and keeps the search
     * menu visible when there are any.
     */
    private fun onCarTokensFailure(throwable: Throwable) {
        Timber.e(throwable, "Can't load Owner Car Keys")
        uiState = uiState.copy(
            isLoading = false,
            error = throwable,
            carKeySearchMenuVisible = !uiState.carKeyItems.isNullOrEmpty()
        )
    }

    fun onCarKeyItemClick(carKeyItem: CarKeyItem) {
        Timber.i("onCarKeyItemClick $carKeyItem")
        // With no stored token for the car, no event is emitted and the expired-key dialog opens
        // instead.
        ownerCarsRepository.getStoredCarToken(carKeyItem.carId)?.let { carToken ->
            mutableLockUnlockEventFlow.tryEmit(LockUnlockEvent(carKeyItem, carToken))
        } ?: run { uiState = uiState.copy(expiredCarKeyDialogVisible = true) }
    }

    fun onExpiredCarKeyDialogPositiveClick() {
        Timber.i("onExpiredCarKeyDialogPositiveClick")
        uiState = uiState.copy(expiredCarKeyDialogVisible = false)
        // Reloading runs the network path again, which re-checks tokens and refreshes those that
        // are missing or expired.
        load()
    }

    fun onExpiredCarKeyDialogNegativeClick() {
        Timber.i("onExpiredCarKeyDialogNegativeClick")
        uiState = uiState.copy(expiredCarKeyDialogVisible = false)
    }

    /**
     * Example: query "ab" matches plate "XAB-123" regardless of case; an item with a null plate
     * never matches a non-empty query, and a null or empty query restores the full list.
     */
    fun onFilter(query: String?) {
        Timber.i("onFilter '$query'")
        uiState = when {
            // Filtering always starts from the last loaded list, not from the currently filtered
            // one.
            query.isNullOrEmpty() -> uiState.copy(carKeyItems = carKeyItems)
            else -> {
                uiState.copy(carKeyItems = carKeyItems.filter {
                    it.plateNumber.orEmpty().contains(query, ignoreCase = true)
                })
            }
        }
    }

    /**
     * Example: stored tokens for cars 1 (valid), 2 (valid) and 3 (expired); listed cars 2, 3 and
     * 4, with 2 flagged `expiredToken`. Car 1 is deleted and the valid set is {1, 2}, so cars 3
     * and 4 plus flagged 2 are refreshed.
     */
    private fun checkForExpiredCarTokens(currentCarKeyItems: List<CarKeyItem>) {
        Timber.v("checkForExpiredCarTokens")
        val currentCarIds = currentCarKeyItems.map { it.carId }.toSet()

        val storedCarIdToTokensMap = ownerCarsRepository.getStoredCarIdToTokensMap()
        // The stored map was read before these deletions, so obsolete ids can still be in
        // `validHardwareCarIds`; the subtraction from `currentCarIds` below ignores them.
        val obsoleteCarIds = storedCarIdToTokensMap.keys - currentCarIds
        obsoleteCarIds.forEach { carId ->
            ownerCarsRepository.deleteCarToken(carId)
        }

        // `== false` counts a null `isExpired()` result as not valid, so such a car is refreshed.
        val validHardwareCarIds = storedCarIdToTokensMap.filterValues { it.isExpired() == false }.keys.toSet()
        val expiredApiCarIds = currentCarKeyItems.filter { it.expiredToken }.map { it.carId }.toSet()

        // An item that is valid locally but flagged by the API starts as SUCCESS here; its worker
        // switches it to PENDING when it picks it up.
        initCarTokenStates(currentCarKeyItems, validHardwareCarIds)

        val carIdsToRefresh = (currentCarIds - validHardwareCarIds) union expiredApiCarIds
        val carKeyItemsToRefresh = currentCarKeyItems.filter { it.carId in carIdsToRefresh }
        updateCarTokens(carKeyItemsToRefresh)
    }

    private fun initCarTokenStates(
        currentCarKeyItems: List<CarKeyItem>,
        validHardwareCarIds: Set<Long>
    ) {
        currentCarKeyItems.forEach {
            it.carTokenState = when (it.carId) {
                in validHardwareCarIds -> CarKeyItem.CarTokenState.SUCCESS
                else -> CarKeyItem.CarTokenState.PENDING
            }
        }
    }

    private fun updateCarTokens(carKeyItemsToRefresh: List<CarKeyItem>) {
        Timber.i("Update Car Tokens (${carKeyItemsToRefresh.size})")
        if (carKeyItemsToRefresh.isEmpty()) return

        // The footer shows Loading(remaining, total), starting at total/total and counting down as
        // each item finishes.
        uiState = uiState.copy(
            stickyFooterState = StickyFooterState.Loading(
                carKeyItemsToRefresh.size, carKeyItemsToRefresh.size
            )
        )
        // Stops workers left over from a previous batch, so two refreshes do not run at once; the
        // supervisor job itself stays usable.
        tokenDownloadSupervisorJob.cancelChildren()
        val carKeyItemsSize = carKeyItemsToRefresh.size
        val refreshProgressCounter = AtomicInteger(carKeyItemsSize)
        // The capacity equals the item count, so every `trySend` below succeeds without
        // suspending.
        val carKeyItemsChannel = Channel<CarKeyItem>(capacity = carKeyItemsSize)
        carKeyItemsToRefresh.forEach { carKeyItemsChannel.trySend(it) }
        repeat(CAR_TOKEN_DOWNLOAD_POOL_SIZE) {
            viewModelScope.launch(DRDispatchers.IO + tokenDownloadSupervisorJob) {
                while (true) {
                    // `tryReceive` never suspends, so a worker exits as soon as the queue is
                    // empty.
                    val carKeyItem = carKeyItemsChannel.tryReceive().getOrNull() ?: break
                    carKeyItem.carTokenState = CarKeyItem.CarTokenState.PENDING
                    try {
                        ownerCarsRepository.deleteCarToken(carKeyItem.carId)
                        fetchCarTokenForCar(carKeyItem.carId)
                        carKeyItem.carTokenState = CarKeyItem.CarTokenState.SUCCESS
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (throwable: Throwable) {
                        carKeyItem.carTokenState = CarKeyItem.CarTokenState.ERROR
                        Timber.e(throwable, "Car Token Download error for $carKeyItem")
                    } finally {
                        // The `finally` block runs for success, failure and cancellation, so the
                        // counter drops once for each item taken. Because each later item writes
                        // Loading and then checks again, the footer ends as Error after the last
                        // item if any item failed.
                        synchronized(this@OwnerCarKeysViewModel) {
                            uiState = uiState.copy(
                                stickyFooterState = StickyFooterState.Loading(
                                    refreshProgressCounter.decrementAndGet(), carKeyItemsSize
                                )
                            )
                            if (carKeyItemsChannel.isEmpty && carKeyItemsToRefresh.any {
                                    it.carTokenState == CarKeyItem.CarTokenState.ERROR
                                }) {
                                uiState = uiState.copy(stickyFooterState = StickyFooterState.Error)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a Car Token for the car and polls its status as long as the API returns it as 'processing'
     */
    @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class, InvalidParameterSpecException::class, NoSuchPaddingException::class)
    private suspend fun fetchCarTokenForCar(carId: Long) {
        Timber.v("fetchCarTokenForCar carId=$carId")
        // Only the first status check comes right after creation; inside the loop each poll is
        // followed by a delay, even when it returns a final status.
        val carToken = ownerCarsRepository.createCarToken(carId)
        var carTokenApiStatus = ownerCarsRepository.getCarToken(carId, carToken.tokenId).also {
            Timber.v("> $it")
        }
        var currentAttempt = 0
        // There is no attempt cap; the loop ends only on a non-"processing" status, an exception,
        // or cancellation.
        while (carTokenApiStatus.status == "processing") {
            carTokenApiStatus = ownerCarsRepository.getCarToken(carId, carToken.tokenId).also {
                Timber.v("> $it ($currentAttempt)")
            }
            delay(getDelayDuration(currentAttempt))
            currentAttempt++
        }
        when (carTokenApiStatus.status) {
            "completed" -> ownerCarsRepository.storeCarToken(carId, carTokenApiStatus)
            "failed" -> throw Exception("Can't fetch Car Token for Car $carId")
        }

    }

    /**
     * Example: attempt 4 waits 1 000 ms, and attempt 5 and every later one waits 5 000 ms.
     */
    private fun getDelayDuration(attempt: Int) = when {
        attempt < MAX_QUICK_ATTEMPTS -> QUICK_ATTEMPT_DELAY
        else -> LOW_ATTEMPT_DELAY
    }

    /**
     * Every `create` call builds a new ViewModel with this factory's repository; the unchecked
     * cast to T is what the annotation suppresses.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(
        savedStateRegistryOwner: SavedStateRegistryOwner,
        private val ownerCarsRepository: OwnerCarsRepository,
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T = OwnerCarKeysViewModel(
            ownerCarsRepository = ownerCarsRepository
        ) as T
    }

}
