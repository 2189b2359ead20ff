/*
 * Shows one message thread, for a rental or a match, as a section list with a text box and a send
 * button. onViewCreated reads the fragment arguments, creates the repository and wires the input
 * before calling the superclass, and getGenericSectionList loads the thread from those values.
 * While the fragment is resumed, a Timer calls loadGenericSectionListSilently every ten seconds;
 * onPause cancels it. Sending posts the text, then reloads through getSectionListFlow and scrolls
 * to the newest item, and puts the text back if the post fails.
 */
package com.syvafen.android.presentation.messenger

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.MessengerRepository
import com.syvafen.android.presentation.common.SectionFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.consume
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.view.FlashView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.appbar.MaterialToolbar
import java.util.Timer
import java.util.TimerTask

class MessengerFragment : SectionFragment() {

    private val toolbar: MaterialToolbar by bind(R.id.toolbar)
    internal val editText: EditText by bind(R.id.edit_text_messages)
    internal val btnSend: ImageButton by bind(R.id.button_messages_send)
    private val vgBottomBar: ViewGroup by bind(R.id.vg_bottom_bar)

    private var repository: MessengerRepository? = null
    private var messengerType: MessengerType? = null
    private var refreshTimer: Timer? = null
    /**
     * Set in onPause so the next onResume reloads at once instead of waiting a full period; it
     * starts false, so the first reload waits ten seconds.
     */
    private var isPaused: Boolean = false
    private var rentalId: Long? = null
    private var readOnly: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_messenger, container, false)
        applyImeInsets(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbar()

        requireArguments().apply {
            readOnly = getBoolean(ARG_READ_ONLY, false)

            // getLong returns 0 when the key is absent, so rentalId is never null after this line.
            rentalId = getLong(ARG_RENTAL_ID)
            // as? yields null for a missing or wrong value; the return then leaves onViewCreated
            // entirely, so the superclass callback and the input wiring are skipped.
            messengerType = getSerializable(ARG_TYPE) as? MessengerType

            if (messengerType == null || rentalId == null) {
                Timber.e("messengerType = $messengerType rentalId = $rentalId but should not be null")
                activity?.finish()
                return
            }

            Timber.i("MessengerFragment $rentalId $messengerType", mapOf("rental_id" to rentalId, "type" to messengerType))
        }

        repository = MessengerRepository(requireContext())

        if (readOnly) {
            vgBottomBar.visibility = View.GONE
        } else {
            vgBottomBar.visibility = View.VISIBLE
        }

        editText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Blank text such as three spaces keeps the button disabled.
                    btnSend.isEnabled = editText.text?.isNotBlank() ?: false
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        )
        btnSend.setOnClickListener { sendMessage() }
        // Starts disabled because the field starts empty and the watcher has not fired yet.
        btnSend.isEnabled = false

        sendAnalyticsEvent()
        // By this point the arguments and repository are set, and getGenericSectionList reads
        // both.
        super.onViewCreated(view, savedInstanceState)
        // onLoadingSuccess casts this manager to LinearLayoutManager, so it must stay one.
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun onResume() {
        super.onResume()

        // A new Timer is made on each resume because a cancelled java.util.Timer cannot be
        // scheduled again. Its task runs on the timer's own thread, not the main thread.
        refreshTimer = Timer().apply {
            scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        loadGenericSectionListSilently(false)
                    }
                },
                if (isPaused) 0 else PAGE_RELOAD_DELAY,
                PAGE_RELOAD_DELAY
            )
        }

        isPaused = false
    }

    override fun onPause() {
        // Stops future runs; a reload already running is not interrupted.
        refreshTimer?.cancel()
        isPaused = true
        super.onPause()
    }

    override fun onLoadingComplete() {
        super.onLoadingComplete()
        editText.isEnabled = true
    }

    override suspend fun getGenericSectionList(): SectionList? {
        val messengerType = messengerType ?: return null
        // requireNotNull throws if rentalId is null; a missing type or repository gives null
        // instead.
        return repository?.getMessages(messengerType.type, requireNotNull(rentalId))
    }

    override fun onError() {
        // do nothing
    }

    override fun onReload() {
        // do nothing
    }

    override fun onLoadingSuccess(sectionList: SectionList, isFromCache: Boolean) {
        super.onLoadingSuccess(sectionList, isFromCache)
        // Posted so the check runs after the new items are laid out. With 30 items and 8 child
        // views the list overflows, so it stacks from the end; with 3 items and 3 children a short
        // thread stays at the top.
        recyclerView.post {
            (recyclerView.layoutManager as LinearLayoutManager).stackFromEnd =
                recyclerView.childCount != componentRecyclerAdapter.itemCount
        }
    }

    private fun applyImeInsets(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.window?.setDecorFitsSystemWindows(false)
            // On API 30 and above the window draws behind the keyboard, so the root view is padded
            // by the IME height: an 800px keyboard gives 800px bottom padding, which keeps the
            // bottom bar visible. The insets are returned unconsumed.
            view.setOnApplyWindowInsetsListener { v, insets ->
                val imeInsets = insets.getInsets(WindowInsets.Type.ime())
                v.setPadding(0, 0, 0, imeInsets.bottom)
                insets
            }
        } else {
            // Older versions: let the window resize when the keyboard shows
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    private fun sendMessage() {
        // Read before the field is cleared, so it can be restored if the post fails.
        val message = editText.text.toString()
        val messengerType = messengerType ?: return
        val type = messengerType.type
        val rentalId = rentalId ?: return

        if (message.isBlank()) return

        Timber.i("Sending message $rentalId $type $message", mapOf("rental_id" to rentalId, "type" to type, "message" to message))
        // Clearing fires the watcher, which disables the send button.
        editText.text?.clear()

        // Hidden while posting so the same message cannot be sent twice.
        btnSend.visibility = View.INVISIBLE

        execute(
            {
                repository?.postMessage(type, rentalId, message)
                consume(
                    getSectionListFlow(),
                    { _, value -> onLoadingSuccess(value, false) },
                    ::onLoadingError,
                    {
                        onLoadingComplete()
                        // Scrolls to the last index: with 12 items that is position 11.
                        recyclerView.scrollToPosition(componentRecyclerAdapter.itemCount - 1)
                    }
                )
            },
            { btnSend.visibility = View.VISIBLE },
            {
                // The error block restores the text and puts the cursor at its end, so the user
                // can send again.
                Timber.e(it, "Error while sending message", mapOf("rental_id" to rentalId, "type" to type, "message" to message))
                showError(it)
                editText.setText(message)
                editText.setSelection(message.length)
                btnSend.visibility = View.VISIBLE
            }
        )
    }

    internal fun showError(error: Throwable?) {
        val message = ErrorMessageUtils.getErrorMessage(requireContext(), error)
        FlashView(requireContext()).showFlash(message!!, FlashItem.Status.ERROR)
    }

    private fun setupToolbar() {

        (activity as AppCompatActivity).run {
            setSupportActionBar(toolbar)
            // Requires the host to be an AppCompatActivity; the up arrow finishes the whole
            // activity.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

            toolbar.setNavigationOnClickListener { finish() }
        }
    }

    private fun sendAnalyticsEvent() {
        // MATCH_DRIVER and a null type both fall through to the last branch.
        val page = when (messengerType) {
            MessengerType.RENTAL -> "/rental/show/messages"
            MessengerType.MATCH_OWNER -> "/dashboard/match/show_owner/messages"
            else -> "/dashboard/match/show_driver/messages"
        }

        AnalyticsUtils.sendViewWithObjectId(page, rentalId)
    }

    companion object {
        const val ARG_RENTAL_ID: String = "MessengerFragment.RENTAL_ID"
        const val ARG_TYPE: String = "MessengerFragment.TYPE"
        const val ARG_READ_ONLY: String = "MessengerFragment.READ_ONLY"
        /**
         * Milliseconds, so the thread reloads every 10 seconds.
         */
        private const val PAGE_RELOAD_DELAY = 10000L
    }

    /**
     * MATCH_OWNER and MATCH_DRIVER send the same value to the repository, so only the analytics
     * page differs between them.
     */
    enum class MessengerType(val type: String) {
        RENTAL("rentals"),
        MATCH_OWNER("matches"),
        MATCH_DRIVER("matches")
    }
}
