/*
 * Two fragments share one layout and show payment steps. Each reads its instruction from the
 * arguments that newInstance sets, writes a header, and hands a list of InstructionItem to
 * showSteps, which fills the RecyclerView. The arguments must hold a parcel under the fragment's
 * own key, or requireArguments or the !! throws.
 */
package com.ixrozo.android.order.instruction

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.order.instruction.model.FinpayInstruction
import com.ixrozo.android.order.instruction.model.VirtualAccountInstruction
import core.shared.app.order.instruction.presentation.model.InstructionItem
import n.j.b.w.i.InstructionAdapter

/** The steps of paying with a pay code, each with the value to give there. */
class InstructionFinpayFragment : Fragment(R.layout.fragment_instruction) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val instruction = requireArguments().getParcelable<FinpayInstruction>(KEY)!!
        view.findViewById<TextView>(R.id.tv_instruction_header).text = getString(R.string.title_payment_instruction)
        view.showSteps(instruction.items.map { item ->
            InstructionItem(item.title.orEmpty(), listOfNotNull(item.subtitle, item.value))
        })
    }

    companion object {
        private const val KEY = "FINPAY_INSTRUCTION"

        fun newInstance(instruction: FinpayInstruction) = InstructionFinpayFragment().apply { arguments = bundleOf(KEY to instruction) }
    }
}

/** The steps of paying to a virtual account, under its bank and number. */
class InstructionVirtualAccountFragment : Fragment(R.layout.fragment_instruction) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val instruction = requireArguments().getParcelable<VirtualAccountInstruction>(KEY)!!
        view.findViewById<TextView>(R.id.tv_instruction_header).text =
            getString(R.string.label_virtual_account_header, instruction.bankName, instruction.accountNumber)
        // All the steps go under one item titled with the bank name, so the list always has
        // exactly one entry.
        view.showSteps(listOf(InstructionItem(instruction.bankName, instruction.steps)))
    }

    companion object {
        private const val KEY = "VA_INSTRUCTION"

        fun newInstance(instruction: VirtualAccountInstruction) = InstructionVirtualAccountFragment().apply { arguments = bundleOf(KEY to instruction) }
    }
}

/**
 * Sets a fresh vertical layout manager and adapter on each call, and the adapter gets its own
 * mutable copy of the items.
 */
private fun View.showSteps(items: List<InstructionItem>) = findViewById<RecyclerView>(R.id.rv_instruction).run {
    layoutManager = LinearLayoutManager(context)
    adapter = InstructionAdapter(items.toMutableList())
}
