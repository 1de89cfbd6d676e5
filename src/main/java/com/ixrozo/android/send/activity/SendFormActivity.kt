/*
 * Hosts the multi-step shipping form, starting with the address-form fragment in the window
 * content. It holds the FormRequest being filled in, which only this class can replace. Back pops
 * fragment steps first and asks for confirmation before leaving from the first step. Activity
 * results are passed to ActivityLauncher.
 */
package com.ixrozo.android.send.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.DialogParams
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.send.data.FormRequest
import com.ixrozo.android.send.ui.FormAddressFragmentFactory

class SendFormActivity : AppCompatActivity() {

    /**
     * Public so hosted fragments can read or change the form. The setter is private, so the
     * instance itself is only replaced here.
     */
    var form = FormRequest()
        private set

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, and ActivityLauncher decides which request codes it handles.
        ActivityLauncher.handleResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * With one or more entries on the back stack, back pops a step as usual. At the root, a dialog
     * asks first, and only KELUAR calls finish, which drops the filled data. BATAL keeps the user
     * on the form.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0)
            super.onBackPressed()
        else {
            val dialogParams = DialogParams(
                title = "Keluar dari Kirim Barang",
                description = "Keluar dari Kirim Barang membuat data yang telah terisi akan dihapus.",
                positiveText = "KELUAR",
                positiveAction = {
                    finish()
                },
                negativeText = "BATAL"
            )
            DialogHelper.create(this, dialogParams).show()
        }
    }

    companion object {
        fun createIntent(context: Context) =
            Intent(context, SendFormActivity::class.java)
    }

    /**
     * No setContentView is called; the fragment goes straight into android.R.id.content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setup(this)
        supportFragmentManager.apply {
            // On recreation the restored FragmentManager already holds the tagged fragment, so
            // this check keeps a second copy from being added and keeps the restored back stack.
            if (findFragmentByTag("SendFormAddressFragment") == null) {
                popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val ft = beginTransaction()
                    .replace(
                        android.R.id.content, FormAddressFragmentFactory.create(),
                        "SendFormAddressFragment"
                    )
                ft.commit()
            }
        }
    }
}
