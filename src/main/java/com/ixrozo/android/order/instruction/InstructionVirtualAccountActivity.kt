/*
 * Shows the payment instructions for a VirtualAccountInstruction by hosting
 * InstructionVirtualAccountFragment in the activity layout. newIntent stores the instruction as a
 * Parcelable extra, and onCreate reads it back under the same key and hands it to the fragment on
 * first creation.
 */
package com.ixrozo.android.order.instruction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2
import com.ixrozo.android.order.instruction.model.VirtualAccountInstruction

class InstructionVirtualAccountActivity : BaseActivity2() {

    companion object {

        private const val EXTRA_VA_INSTRUCTION: String = "VA_INSTRUCTION"

        private const val TAG_VA_INSTRUCTION_FRAGMENT: String = "InstructionVirtualAccountFragment"

        fun newIntent(context: Context, instructionVa: VirtualAccountInstruction): Intent {
            // The instruction is put into its own Bundle, which putExtras copies into the Intent
            // under EXTRA_VA_INSTRUCTION.
            val bundle: Bundle = Bundle()
            return Intent(context, InstructionVirtualAccountActivity::class.java).apply {
                bundle.putParcelable(EXTRA_VA_INSTRUCTION, instructionVa)
                putExtras(bundle)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction_virtual_account)
        val supportFragmentManager: FragmentManager = supportFragmentManager
        // The fragment is only added when none with this tag exists; after recreation the fragment
        // manager restores it, and adding again would stack a duplicate.
        if (supportFragmentManager.findFragmentByTag(
                TAG_VA_INSTRUCTION_FRAGMENT) == null) {
            supportFragmentManager.beginTransaction().run {
                // Without the extra the !! throws, so this activity depends on being started
                // through newIntent.
                add(R.id.parent_layout, InstructionVirtualAccountFragment.newInstance(
                    intent.getParcelableExtra<VirtualAccountInstruction>(EXTRA_VA_INSTRUCTION)!!),
                    TAG_VA_INSTRUCTION_FRAGMENT)
                commit()
            }
        }
    }

    override fun getScreenName(): String {
        return "InstructionVirtualAccountActivity"
    }

}
