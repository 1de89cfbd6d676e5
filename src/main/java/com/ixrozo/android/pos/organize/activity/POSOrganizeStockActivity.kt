/*
 * Shows the stock records of one product, whose id arrives as the "PRODUCT_ID" extra, and lets the
 * user add, edit, delete or unit-convert a record and set the product's minimum stock. Each
 * onStart fetches page 1 through the view model, fills the header texts and replaces the list.
 * Tapping a row opens a bottom sheet whose actions either start another screen or call the view
 * model. Delete and minimum-stock updates reload page 1 on success, so the header and list match
 * the server again. Every view-model call returns an observed result that is handled as Loading,
 * Success or Failure.
 */
package com.ixrozo.android.pos.organize.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.handleErrorMessage
import com.ixrozo.android.arch.extension.hideLoadingState
import com.ixrozo.android.arch.extension.showLoadingState
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogData
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.widget.dialog.InputDialog
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.HttpNotFoundError
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel
import pos.shop.core.stock.BluetoothViewModel

class POSOrganizeStockActivity : AppCompatActivity() {

  /**
   * Koin supplies the view model; every fetch and update on this screen goes through it.
   */
  private val viewModel: BluetoothViewModel by viewModel()

  /**
   * Lazy, so the adapter and loading dialog are built on first use, when the activity can serve as
   * their context.
   */
  private val adapter by lazy { StockAdapter() }
  private val loadingHelper by lazy { LoadingDialog(this) }

  companion object {
    /**
     * Every lookup of the extra falls back to product id 0 when it is missing, so callers should
     * always start this screen through this intent.
     */
    fun createIntent(context: Context, productId: Int): Intent {
      return Intent(context, POSOrganizeStockActivity::class.java).apply {
        putExtra("PRODUCT_ID", productId)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_pos_organize_stock)
    setupToolbar()
    // The ?. calls make a view missing from the layout skip its setup rather than throw.
    findViewById<RecyclerView>(R.id.rv_stock)?.adapter = adapter
    findViewById<RecyclerView>(R.id.rv_stock)?.addItemDecoration(DividerItemDecoration(this, 1))
    adapter.setEmptyState(EmptyStateModel(
      R.drawable.il_still_emptystock,
      R.string.label_error_empty_stock_record,
      R.string.label_error_empty_stock_record_desc
    ))

    findViewById<TextView>(R.id.tv_min_stock_action)?.setOnClickListener {
      showMinStockInput()
    }
  }

  /**
   * The toolbar's up arrow behaves like the back button.
   */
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
   * Loading here rather than in onCreate refetches whenever the screen becomes visible again, for
   * example after the add, edit or convert screens started from here close.
   */
  override fun onStart() {
    super.onStart()
    loadStock(1)
  }

  /**
   * Both the close icon and the confirm text only close the sheet; no other action follows.
   */
  private fun showErrorDialog(title: String, desc: String) {
    val dialog = BottomSheetDialog(this)
    val view = layoutInflater.inflate(R.layout.layout_pos_convert_error_dialog, null)
    dialog.setContentView(view)


    val titleTV: TextView? = view.findViewById(R.id.tv_title)
    val descTV: TextView? = view.findViewById(R.id.tv_desc)
    val okeTV: TextView? = view.findViewById(R.id.tv_agree)
    val closeIV: ImageView? = view.findViewById(R.id.iv_close)

    titleTV?.text = title
    descTV?.text = desc

    closeIV?.setOnClickListener {
      dialog.dismiss()
    }

    okeTV?.setOnClickListener {
      dialog.dismiss()
    }

    dialog.show()
  }

  /**
   * The price parameter is the product's selling price from the last load, and priceBase is the
   * tapped record's own price.
   */
  private fun showStockDialog(stockId: Int, createdAt: String, price: Double, qty: Double, priceBase: Double) {
    val view = layoutInflater.inflate(R.layout.item_pos_organize_stock_dialog, null)
    val dialog = BottomSheetDialog(this)
    dialog.setContentView(view)

    val titleTV: TextView? = view.findViewById(R.id.tv_title)
    val editTV: TextView = view.findViewById(R.id.tv_edit)
    val deleteTV: TextView = view.findViewById(R.id.tv_delete)
    val organizeTV: TextView = view.findViewById(R.id.tv_organize_stock)
    val closeIV: ImageView = view.findViewById(R.id.iv_close)

    // DateTime(createdAt) parses an ISO-8601 string, so a createdAt in another form throws here.
    titleTV?.text = ActivityUtils.dateFormatter(DateTime(createdAt), this).format()

    editTV.setOnClickListener {
      val poId = intent.getIntExtra("PRODUCT_ID", 0)
      // toInt truncates the quantity toward zero, so a qty of 2.7 is passed as 2.
      startActivity(
          POSOrganizeAddStockActivity.createIntent(
              this,
              productId = poId,
              price = price,
              stockId = stockId,
              quantity = qty.toInt(),
              priceBase = priceBase,
              date = createdAt
          )
      )
      dialog.dismiss()
    }

    organizeTV.setOnClickListener {
      convertUnit(stockId)
      dialog.dismiss()
    }

    closeIV.setOnClickListener {
      dialog.dismiss()
    }

    // The sheet closes at once; the delete runs only if the user picks the yes button in the
    // confirmation.
    deleteTV.setOnClickListener {
      ConfirmationDialog.create(this, ConfirmationDialogData(
        title = "Hapus Stok",
        message = "Apakah Anda yakin akan menghapus stok ini?",
        btnNo = "TIDAK",
        btnYes = "HAPUS",
        onYes = {
          observeStockUpdate(stockId)
        }
      )).show()
      dialog.dismiss()
    }

    dialog.show()
  }

  /**
   * The dialog's value is converted to an Int before updateMinStock sends it.
   */
  private fun showMinStockInput() {
    val dialog = InputDialog(
        this,
        InputDialog.Params(
            title = "Atur Minimum Stok",
            label = "Minimum Stok",
            hint = "Contoh: 5",
            callback = {
              updateMinStock(it.toInt())
            }
        )
    )
    dialog.show()
  }

  /**
   * Deletes the stock record with this id; on success it reloads page 1 so the total and list drop
   * the record. Loading toggles the shared loading dialog.
   */
  private fun observeStockUpdate(stockId: Int) {
    viewModel.deleteStock(stockId).observe(this, Observer {
      when (it) {
        is Resource.Loading -> loadingHelper.setLoading(it.isLoading)

        is Resource.Success -> {
          loadStock(1)
        }

        is Resource.Failure -> handleError(it.throwable)
      }
    })
  }

  /**
   * Fetches the unit-conversion bundle for one record. The lambda supplies this activity's
   * lifecycle, so observation follows the screen like the other calls. A not-found error shows an
   * explanatory sheet, a bad request shows the server's message, and any other error shows a
   * generic message.
   */
  private fun convertUnit(stockId: Int) {
    viewModel.getConvertBundle(stockId).observe({ lifecycle }, Observer {
      when (it) {
        is Resource.Loading -> loadingHelper.setLoading(it.isLoading)
        is Resource.Success -> {
          val data = it.data
          // An empty unit list means the product is already in its smallest unit
          if (data.units.isNotEmpty()) {
            // The bundle is given the record id here so the convert screen knows which record to
            // convert.
            data.stockId = stockId
            val intent = POSConvertUnitActivity.createIntent(this, data)
            startActivity(intent)

          } else {
            showErrorDialog("Tidak Dapat Ubah Satuan",
                "Anda tidak dapat mengubah satuan jual, karena barang ini dalam satuan unit terkecil.")
          }
        }
        is Resource.Failure -> handleError(it.throwable, { err ->
          when (err) {
            is HttpNotFoundError -> showErrorDialog("Fitur Tidak Tersedia",
                "Fitur ini hanya dapat digunakan pada barang yang dibeli di Pasarindo")

            is BadRequestError -> handleErrorMessage(err.errorMessage)

            else -> handleErrorMessage()

          }
        })

      }
    })
  }

  /**
   * While loading, cl_main shows a placeholder list layout, which is removed when loading ends. On
   * success the header texts, the list and both click handlers are refreshed from the same
   * response. Every caller here passes page 1.
   */
  private fun loadStock(page: Int) {
    viewModel.getStocks(productId = intent.getIntExtra("PRODUCT_ID", 0), page = page).observe(this, Observer {
      when (it) {
        is Resource.Loading -> {
          if (it.isLoading) {
            findViewById<ConstraintLayout>(R.id.cl_main).showLoadingState(R.layout.layout_loading_default_list)
          } else {
            findViewById<ConstraintLayout>(R.id.cl_main).hideLoadingState()
          }
        }
        is Resource.Success -> {
          val data = it.data
          findViewById<TextView>(R.id.tv_product_name)?.text = data.name
          findViewById<TextView>(R.id.tv_total_stock)?.text = "Total Stok : ${data.totalStock} ${data.unit}"
          findViewById<TextView>(R.id.tv_min_stock)?.text = "Minimum Stok : ${data.minStock}"

          // A minimum of 5 labels the action "UBAH" (change); a minimum of 0 or less labels it
          // "ATUR" (set).
          if (data.minStock > 0) {
            findViewById<TextView>(R.id.tv_min_stock_action)?.text = "UBAH"
          } else {
            findViewById<TextView>(R.id.tv_min_stock_action)?.text = "ATUR"
          }

          adapter.apply {
            // Clearing first makes a reload replace the rows instead of appending duplicates.
            clearItems()
            addItems(data.stocks)
            // Re-registered on each load so the dialog gets this response's selling price, alongside
            // the tapped row's own qty and cost price.
            setOnItemClickListener { stock ->
              showStockDialog(
                  stockId = stock.id,
                  createdAt = stock.createdAt,
                  price = data.price,
                  qty = stock.qty,
                  priceBase = stock.price
              )
            }
          }

          // Re-bound on every successful load so the add screen always receives the latest
          // selling price.
          findViewById<TextView>(R.id.tv_add_stock)?.setOnClickListener {
            startActivity(
                POSOrganizeAddStockActivity.createIntent(
                    this,
                    productId = intent.getIntExtra("PRODUCT_ID", 0),
                    price = data.price
                )
            )
          }
        }
        is Resource.Failure -> handleError(it.throwable)
      }
    })
  }

  /**
   * Sends the new minimum for this product; on success it reloads page 1 so the header shows the
   * new value and the action label.
   */
  private fun updateMinStock(qty: Int) {
    viewModel.updateMinStock(
        productId = intent.getIntExtra("PRODUCT_ID", 0),
        qty = qty
    ).observe(this, Observer {
      when (it) {
        is Resource.Loading -> loadingHelper.setLoading(it.isLoading)
        is Resource.Success -> loadStock(1)
        is Resource.Failure -> handleError(it.throwable)
      }
    })
  }
}
