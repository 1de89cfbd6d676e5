/*
 * Reuses the card list as a picker by overriding the card click. Instead of opening the detail
 * screen, it shows a dialog. The left button opens the card's detail screen. The right button
 * returns the card's id and label to the caller with RESULT_OK and closes this screen.
 */
package com.ixrozo.android.recharge.oneklik.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixrozo.android.R
import com.ixrozo.android.recharge.debit.dialog.CardDialogs

class OneKlikChooseCardActivity: OneKlikCardsActivity() {
    companion object {
        fun newIntent(context: Context) = Intent(context, OneKlikChooseCardActivity::class.java)
    }

    override fun startCardDetail(xcoId: String, name: String, description: String, fee: Double) {
        CardDialogs.instance.create(
            this, CardDialogs.DialogParams(
                message = getString(R.string.label_continue_transaction),
                description = getString(R.string.label_continue_transaction_description),
                leftButton = getString(R.string.label_setting_card) to {
                    startActivity(OneKlikCardDetailActivity.createIntent(this, xcoId, fee))
                },
                rightButton = getString(R.string.button_continue) to {
                    val returnIntent = Intent().apply {
                        putExtra("CARD_XCO_ID", xcoId)
                        // The label joins name and description, so name "A" and description "B"
                        // give "A - B".
                        putExtra("CARD_XCO_NAME", "$name - $description")
                    }
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            )
        ).show()
    }
}
