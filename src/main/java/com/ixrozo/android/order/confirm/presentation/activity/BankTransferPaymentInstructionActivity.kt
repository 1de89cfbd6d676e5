/*
 * Shows the payment instructions for one bank transfer. The screen is opened with an intent from
 * createIntent, which carries an InstructionData parcel. onCreate reads that parcel back under the
 * same key. It then shows the bank name, loads the bank logo with Glide and fills a vertical,
 * divided list of instruction steps through one shared InstructionAdapter.
 */
package com.ixrozo.android.order.confirm.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.bumptech.glide.Glide
import com.ixrozo.android.recharge.util.setupToolbar
import n.j.b.w.i.InstructionAdapter
import core.shared.app.order.instruction.presentation.model.InstructionData

class BankTransferPaymentInstructionActivity : AppCompatActivity() {

    /**
     * Built on first use with an empty list, so every getAdapter call returns the same instance
     * that is attached to the RecyclerView.
     */
    private val adapterLazy by lazy { InstructionAdapter(ArrayList()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_transfer_payment_instruction)
        setupToolbar()
        // The key must match the one used in createIntent.
        val instruction = intent.getParcelableExtra<InstructionData>(INSTRUCTION_DATA)
        
        findViewById<TextView>(R.id.tv_bank_name).setText(instruction.bankName)
        
        Glide.with(this)
                .load(instruction.imageUrl)
                .into(findViewById<ImageView>(R.id.iv_bank_logo))

        findViewById<RecyclerView>(R.id.rv_instruction).run {
            layoutManager = LinearLayoutManager(this@BankTransferPaymentInstructionActivity)
            addItemDecoration(DividerItemDecoration(this@BankTransferPaymentInstructionActivity, LinearLayoutManager.VERTICAL))
            setHasFixedSize(true)
            adapter = this@BankTransferPaymentInstructionActivity.getAdapter()
            this@BankTransferPaymentInstructionActivity.getAdapter().clear()
            this@BankTransferPaymentInstructionActivity.getAdapter().setItems(instruction.instructions)
            // The items are set after the adapter is attached, so this notify is needed for the
            // list to redraw with them.
            this@BankTransferPaymentInstructionActivity.getAdapter().notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun getAdapter() = adapterLazy

    companion object Companion {

        private const val INSTRUCTION_DATA = "INSTRUCTION_DATA"

        /**
         * Puts the instruction in a Bundle under INSTRUCTION_DATA, the key onCreate reads.
         */
        fun createIntent(context: Context, instruction: InstructionData) =
                Intent(context, BankTransferPaymentInstructionActivity::class.java).apply {
                    val bundle = Bundle()
                    bundle.putParcelable(INSTRUCTION_DATA, instruction)
                    putExtras(bundle)
                }
    }
}
