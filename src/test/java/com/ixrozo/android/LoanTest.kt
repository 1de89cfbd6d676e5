package com.ixrozo.android

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.loan.activity.LoanConfirmationActivity
import com.ixrozo.android.loan.activity.LoanDashboardActivity
import com.ixrozo.android.loan.activity.LoanLandingActivity
import com.ixrozo.android.loan.activity.LoanMutationActivity
import com.ixrozo.android.loan.activity.LoanMutationDetailActivity
import com.ixrozo.android.loan.activity.LoanProviderChooserActivity
import com.ixrozo.android.loan.activity.LoanTenorAndNominalActivity
import com.ixrozo.android.loan.activity.LoanTermsAndConditionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.LoanRoutes

/** The agent credit: its dashboard, applying, its texts and its mutations, against the server stand-in. */
class LoanTest : ServerTest() {

    private fun Activity.rows(id: Int, rows: Int) = await { findViewById<RecyclerView>(id)?.children?.toList()?.takeIf { it.size >= rows } }

    private fun Activity.options() = await { findViewById<LinearLayout>(R.id.ll_options)?.children?.toList()?.ifEmpty { null } }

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
