/*
 * Displays a bank account's logo, name and number, and wires a copy action that puts the account's
 * digits on the clipboard. The views are looked up once after inflation and are public, so callers
 * can also reach them directly.
 */
package com.ixrozo.design.component

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import n.j.c.c.BackConfirmDialog
import n.j.c.c.ViewUtils
import n.j.f.R

class BankAccountNumberComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        ViewUtils.inflate(this, R.layout.bank_account_number_component, true)
    }

    val tvBankAccountName: TextView = findViewById(R.id.tv_bank_account_name)
    val tvBankAccountNo: TextView = findViewById(R.id.tv_bank_account_no)
    val ivBankAccount: ImageView = findViewById(R.id.iv_bank_account)
    val tvCopy: TextView = findViewById(R.id.tv_copy)

    /**
     * Glide fetches the image from the url asynchronously into the logo view.
     */
    fun setBankAccountImage(url: String) {
        Glide
            .with(context)
            .load(url)
            .into(ivBankAccount)
    }

    fun setBankAccountName(bankAccountName : String){
        tvBankAccountName.text = bankAccountName
    }

    fun setBankAccountNo(bankAccountNo : String){
        tvBankAccountNo.text = bankAccountNo
    }

    fun setOnClickCopyBankNo(onClick: () -> Unit) {
        // Each call replaces any earlier listener. The copy happens before the caller's callback,
        // so "123-456 789" is copied as "123456789".
        tvCopy.setOnClickListener {
            // Copies only the digits of the account number
            BackConfirmDialog.copyToClipboard(
                context,
                tvBankAccountNo.text.toString().replace("[^0-9]".toRegex(), "")
            )
            onClick()
        }
    }


}
