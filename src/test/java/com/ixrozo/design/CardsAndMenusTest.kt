/*
 * Checks three design views in isolation, each built on the themed context. The order card is
 * given an adapter of three 40 px rows and is measured and laid out by hand, so its rows, their
 * dividers and the formatted total can be read. The bottom menu gets two items with click lambdas;
 * the test taps one and checks its label and callback. The timeline prize is set to ACHIEVED and
 * its status text and line colours are read.
 */
package com.ixrozo.design

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.design.atom.card.OrderItemsCardCustomView
import com.ixrozo.design.component.PrizeComponent.PrizeStatusType
import com.ixrozo.design.component.PrizeComponentWithTimeLine
import com.ixrozo.design.component.StaticBottomMenuComponent
import com.ixrozo.design.model.BottomMenuItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardsAndMenusTest {
    private val context = themedContext()

    @Test
    fun orderCardListsItemsWithDividersAndShowsTheTotal() {
        val card = OrderItemsCardCustomView(context, null)
        // Three empty rows, each at least 40 px high, are enough to see the dividers between them.
        card.setAdapterAndDecorations(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 3
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply { minimumHeight = 40 }) {}
        })
        // The total is given as a double and shown with dot grouping and no decimals: 150000.0
        // becomes "150.000".
        card.setTotalOrderText(150000.0)
        // Zero specs are UNSPECIFIED in both directions, so the card takes its natural height.
        card.measure(0, 0)
        // Laid out 400 px wide at that height, so all three rows become children of the
        // RecyclerView.
        card.layout(0, 0, 400, card.measuredHeight)

        val items = card.recyclerView
        assertEquals(3, items.childCount)
        // The gap of one pixel between the first row's bottom and the second row's top is the
        // divider decoration.
        assertEquals(items.getChildAt(0).bottom + 1, items.getChildAt(1).top)
        assertEquals("150.000", card.textViewTotalOrder.text.toString())
    }

    @Test
    fun bottomMenuShowsItsItemsAndRunsTheTappedOne() {
        var tapped = ""
        val menu = StaticBottomMenuComponent(context)
        menu.setMenuItems(arrayOf(
            BottomMenuItem("Cetak PDF", R.drawable.ic_close) { tapped = "pdf" },
            BottomMenuItem("Cetak Bluetooth", R.drawable.ic_close) { tapped = "bluetooth" }))
        assertEquals(View.VISIBLE, menu.visibility)
        // Tapping the second child runs only that item's lambda, which sets tapped to "bluetooth".
        menu.getChildAt(1).performClick()
        assertEquals("Cetak Bluetooth", menu.getChildAt(1).findViewById<TextView>(R.id.tv).text.toString())
        assertEquals("bluetooth", tapped)
    }

    @Test
    fun prizeOnTheTimelineTakesTheColoursOfItsStatus() {
        val prize = PrizeComponentWithTimeLine(context, null)
        // ACHIEVED sets the "Tercapai" label, paints the top line in secondary_color_new and makes
        // the bottom line INVISIBLE.
        prize.setPrizeTypeHideSecondary(PrizeStatusType.ACHIEVED)
        val achieved = ContextCompat.getColor(context, R.color.secondary_color_new)
        assertEquals("Tercapai", prize.findViewById<TextView>(R.id.tv_prize_status).text.toString())
        assertEquals(achieved, (prize.findViewById<View>(R.id.viewTopLine).background as ColorDrawable).color)
        assertEquals(View.INVISIBLE, prize.findViewById<View>(R.id.viewBottomLine).visibility)
    }
}
