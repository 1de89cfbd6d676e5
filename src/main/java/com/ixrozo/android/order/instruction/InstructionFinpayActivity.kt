/*
 * Shows the payment instructions for a FinpayInstruction by hosting InstructionFinpayFragment. The
 * instruction object reaches the fragment as a Parcelable extra. newIntent packs it into a Bundle,
 * and onCreate reads it back under the same key and adds the fragment once.
 */
package com.ixrozo.android.order.instruction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2
import com.ixrozo.android.order.instruction.model.FinpayInstruction

class InstructionFinpayActivity : BaseActivity2() {

    companion object {

        private const val EXTRA_FINPAY_INSTRUCTION: String = "FINPAY_INSTRUCTION"

        private const val TAG_FINPAY_INSTRUCTION_FRAGMENT: String = "InstructionFinpayFragment"

        fun newIntent(context: Context, instruction: FinpayInstruction): Intent {
            // The Parcelable goes into a separate Bundle that putExtras then merges into the
            // Intent's extras, using the same key that onCreate reads.
            val bundle: Bundle = Bundle()
            return Intent(context, InstructionFinpayActivity::class.java).apply {
                bundle.putParcelable(EXTRA_FINPAY_INSTRUCTION, instruction)
                putExtras(bundle)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction_finpay)
        val supportFragmentManager: FragmentManager = supportFragmentManager
        // On recreation the fragment manager brings back the tagged fragment, so it is only added
        // when none exists yet; this avoids duplicates after rotation.
        if (supportFragmentManager.findFragmentByTag(
                TAG_FINPAY_INSTRUCTION_FRAGMENT) == null) {
            supportFragmentManager.beginTransaction().run {
                // The !! fails with an exception if the activity was started without the
                // instruction extra, so it must be launched through newIntent.
                add(R.id.parent_layout,
                    InstructionFinpayFragment.newInstance(
                        intent.getParcelableExtra<FinpayInstruction>(EXTRA_FINPAY_INSTRUCTION)!!),
                    TAG_FINPAY_INSTRUCTION_FRAGMENT)
                commit()
            }
        }
    }

    override fun getScreenName(): String {
        return "InstructionFinpayActivity"
    }

}
