/*
 * Opens the item form for a new item that is not in the catalogue. When the form returns OK, it
 * adds the item's name and prices to the cart of the shared BluetoothViewModel. The line has
 * productId 0, hasStock false and stock 0, the same values a failed barcode lookup uses in
 * ChooseItemFragment.
 */
package lib.core.main.pos.feature.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ixrozo.android.R
import com.ixrozo.android.pos.form.activity.POSFormItemActivity
import lib.core.main.pos.BluetoothViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import shared.common.app.pos.data.entity.PosItemEntity

/**
 * The cashier's second tab: an item that is not in the catalogue, typed into the item form, goes
 * into the cart as a line of its own.
 */
class ManualInputFragment : Fragment(R.layout.fragment_pos_manual_input) {

    private val viewModel: BluetoothViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_manual_add).setOnClickListener {
            // An empty PosItemEntity with isNew true opens a blank form.
            startActivityForResult(POSFormItemActivity.createIntent(it.context, PosItemEntity(), isCatalog = false, isNew = true), REQ_MANUAL)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQ_MANUAL || resultCode != Activity.RESULT_OK || data == null) return
        // Missing extras become "" for the name and 0.0 for each price.
        viewModel.addToCart(0, data.getStringExtra("name").orEmpty(), data.getDoubleExtra("price", 0.0), data.getDoubleExtra("priceBase", 0.0), false, 0)
    }

    companion object {
        private const val REQ_MANUAL = 10005

        fun newInstance() = ManualInputFragment()
    }
}
