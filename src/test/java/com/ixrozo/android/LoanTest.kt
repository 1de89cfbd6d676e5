package com.ixrozo.android

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.loan.activity.LoanMutationActivity
import com.ixrozo.android.loan.activity.LoanMutationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The agent credit against the server stand-in. */
class LoanTest : ServerTest() {

    private fun Activity.rows(id: Int, rows: Int) = await { findViewById<RecyclerView>(id)?.children?.toList()?.takeIf { it.size >= rows } }

    @Test
    fun mutationsListAndTheirDetails() {
        signIn("081234567890", "rahasia123")
        val list = open<LoanMutationActivity>(LoanMutationActivity.createIntent(app))
        val rows = list.rows(R.id.rv_list, 2)
        assertEquals("- Rp 510.000", rows[1].findViewById<TextView>(R.id.tv_amount).text.toString())
        rows[1].findViewById<View>(R.id.tv_detail).performClick()
        val detail = open<LoanMutationDetailActivity>(started(list))
        val details = detail.rows(R.id.recycler_view, 2)
        assertEquals("Rp 10.000", details[1].findViewById<TextView>(R.id.tv_value).text.toString())
        val unknown = open<LoanMutationDetailActivity>(LoanMutationDetailActivity.createIntent(app, "MUT-9"))
        await { unknown.findViewById<View>(R.id.btn_state_retry) }
    }
}
