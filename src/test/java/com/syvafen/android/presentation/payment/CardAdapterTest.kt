/*
 * Binds CardAdapter rows under Robolectric and checks what they show and which callback their taps
 * reach. newAdapter records callback positions in two lists, and bind creates and binds one
 * holder. Each test then asserts on the row's views and on those lists.
 */
package com.syvafen.android.presentation.payment

import android.app.Application
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.data.model.payment.CreditCard
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application hosts the list.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardAdapterTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Index 0 is the default, valid card and index 1 the expired, non-default one; the tests bind
     * by these positions.
     */
    private val cards = arrayListOf(
        CreditCard(brand = "VISA", title = "Visa •••• 4242", subtitle = "12/30", isExpired = false, holderName = "A", id = 1, isDefault = true),
        CreditCard(brand = "MasterCard", title = "Mastercard •••• 4444", subtitle = "01/20", isExpired = true, holderName = "A", id = 2, isDefault = false)
    )
    /**
     * JUnit builds a new instance for each test, so both lists start empty in each test.
     */
    private val deleted = mutableListOf<Int>()
    private val madeDefault = mutableListOf<Int>()

    /**
     * Creates a holder with a bare FrameLayout as parent and view type 0, then binds the given
     * position.
     */
    private fun bind(adapter: CardAdapter, position: Int): CardAdapter.ViewHolder {
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, position)
        return holder
    }

    private fun newAdapter() = CardAdapter(context, cards).apply {
        onCardActionCallback = object : CardAdapter.OnCardActionCallback {
            override fun onDeleteCardClick(position: Int) { deleted += position }
            override fun onSetAsDefaultCardClick(position: Int) { madeDefault += position }
        }
    }

    @Test
    fun aRowChoosesTheDefaultCardAndAnExpiredCardShowsItsDateInRed() {
        val adapter = newAdapter()
        val expired = bind(adapter, 1)

        assertEquals(ContextCompat.getColor(context, R.color.orange_red), expired.infoView.currentTextColor)
        expired.itemView.performClick()
        expired.drawableRightView.performClick()
        // Two taps yet one recorded position: outside edit mode there is exactly one
        // set-as-default call and no delete.
        assertEquals(listOf(1), madeDefault)
        assertEquals(emptyList<Int>(), deleted)
    }

    @Test
    fun inEditModeOnlyTheBinDeletesTheCard() {
        val adapter = newAdapter().apply { editMode = true }
        val row = bind(adapter, 0)

        // In edit mode the row itself has no click listener, and the right drawable deletes
        // instead.
        assertFalse(row.itemView.hasOnClickListeners())
        row.drawableRightView.performClick()
        assertEquals(listOf(0), deleted)
        assertEquals(emptyList<Int>(), madeDefault)
    }
}
