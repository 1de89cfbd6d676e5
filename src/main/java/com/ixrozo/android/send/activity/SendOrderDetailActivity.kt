/*
 * Shows one send order's details, reloaded every time the activity resumes. The order id travels
 * from newIntent through an intent extra to SendViewModel.getOrderDetail, whose LiveData is
 * observed by the nested OrderDetailObserver. That observer toggles a loading overlay on cl_main,
 * fills the detail views and wires the actions for the order's status, or shows an error state
 * whose retry starts the load again. The track history opens in a bottom sheet built on demand
 * from the order's track list.
 */
package com.ixrozo.android.send.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.ext.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.ext.showMessage
import com.ixrozo.android.base.presentation.formatDate
import com.ixrozo.android.base.presentation.formatTrackDate
import com.ixrozo.android.recharge.util.setup
import com.ixrozo.android.send.SendViewModel
import com.ixrozo.android.send.model.OrderDetail
import com.ixrozo.android.send.model.TrackItem
import com.ixrozo.common.extension.setAmount
import common.core.app.order.status.OrderStatusStyle
import common.core.ui.util.showCopyDialog
import core.modules.common.ext.hide
import core.modules.common.ext.show
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel

class SendOrderDetailActivity : AppCompatActivity() {

  /**
   * Obtained through Koin's viewModel delegate, so it is tied to this activity's lifecycle.
   */
  private val viewModel: SendViewModel by viewModel()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_send_order_detail)
    setup()
  }

  /**
   * Each call fetches again and attaches a new observer bound to this activity's lifecycle; a
   * missing ORDER_ID extra passes null to the view model.
   */
  private fun loadOrderDetail() {
    viewModel.getOrderDetail(intent.getStringExtra(ORDER_ID))
      .observe(this, OrderDetailObserver(this))
  }

  /**
   * The toolbar home button acts as a back press and consumes the event; any other item goes to
   * the default handling.
   */
  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      android.R.id.home -> {
        onBackPressed()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * The load runs here rather than in onCreate so the details are fetched again whenever the user
   * returns, for example from the cancel or print screens this activity opens.
   */
  override fun onResume() {
    super.onResume()
    loadOrderDetail()
  }

  /**
   * Builds a new bottom sheet on every call and inflates one row per track item into ll_track;
   * with a null list the sheet shows ll_track exactly as inflated.
   */
  private fun showTrackDialog(item: List<TrackItem>?) {
    val bottomSheetDialog = BottomSheetDialog(this)
    val inflate =
      layoutInflater.inflate(R.layout.layout_send_track_dialog, null)
    bottomSheetDialog.setContentView(inflate)

    val llTrack = inflate.findViewById<LinearLayout>(R.id.ll_track)
    val tvLabel = inflate.findViewById<TextView>(R.id.tv_label_name)

    item?.let {
      // Drops any children defined in the layout so only the inflated track rows remain.
      llTrack.removeAllViews()
      it.forEachIndexed { index, track ->

        val trackView = layoutInflater.inflate(R.layout.view_holder_send_track, null)

        val tvTitle = trackView.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = track.title

        val tvDesc = trackView.findViewById<TextView>(R.id.tv_desc)
        tvDesc.text = track.description

        // formatTrackDate yields a date and time pair, which is joined as "date, time".
        val (date, time) = track.date.formatTrackDate(this)
        val tvDate = trackView.findViewById<TextView>(R.id.tv_date)
        tvDate.text = "$date, $time"

        // The first entry is the latest status and is highlighted
        if (index == 0) {
          val color = ContextCompat.getColor(this, R.color.green)

          with(tvTitle) {
            setTextColor(color)
            setCompoundDrawablesWithIntrinsicBounds(
              R.drawable.shape_green_oval,
              0,
              0,
              0
            )
          }

        }

        llTrack.addView(trackView)
      }
    }
    // Tapping the label closes the sheet.
    tvLabel?.setOnClickListener {
      bottomSheetDialog.dismiss()
    }
    bottomSheetDialog.show()
  }

  /**
   * Kept nested inside the activity so it can call the activity's private loadOrderDetail and
   * showTrackDialog. It holds the activity it was created with.
   */
  private class OrderDetailObserver(
    private val activity: SendOrderDetailActivity
  ) : Observer<Resource<OrderDetail>> {


    override fun onChanged(resource: Resource<OrderDetail>?) {
      onResult(resource)
    }

    private fun onResult(resource: Resource<OrderDetail>?) {
      // A null resource is ignored. Loading toggles the overlay, Success fills the screen and
      // Failure hands the error to handleError.
      when (resource) {
        null -> {}
        is Resource.Loading -> {
          val container = activity.findViewById<ConstraintLayout>(R.id.cl_main)
          // The same Loading type carries both the start and the end of loading, so a false flag
          // removes the overlay.
          if (resource.isLoading) {
            container.showLoading(R.layout.layout_loading_order_detail)
          } else {
            container.hideLoading()
          }
        }
        is Resource.Success -> {
          with(resource) {
            // A success carrying null data changes nothing on screen.
            data?.let { data ->
              activity.findViewById<TextView>(R.id.tv_order_id)?.let {
                it.text = "Order ID: ${data.orderId}"
              }
              activity.findViewById<TextView>(R.id.tv_order_date)?.let {
                val (date, time) = DateTime(data.createdAt).formatDate(activity)
                it.text = "$date $time"
              }
              // The label text and background both come from the same raw status value through
              // OrderStatusStyle.
              activity.findViewById<TextView>(R.id.tv_status)?.text = OrderStatusStyle.label(data.status)
              activity.findViewById<TextView>(R.id.tv_status)?.setBackgroundResource(
                OrderStatusStyle.backgroundRes(
                  data.status
                )
              )

              activity.findViewById<TextView>(R.id.tv_send_id)?.let {
                it.text = "SendFazz ID #SENDFZ${data.id}"
              }
              // Tapping copies exactly the text shown in the view and confirms with a short
              // message.
              activity.findViewById<TextView>(R.id.tv_send_id)?.let {
                it.setOnClickListener {
                  activity.showCopyDialog("SendFazz ID #SENDFZ${data.id}")
                  activity.showMessage("ID tersalin")
                }
              }

              // Without a receipt number, this view keeps its layout defaults, with no copy icon
              // and no click action.
              data.receiptNumber?.let { receiptNumber ->
                activity.findViewById<TextView>(R.id.tv_receipt_number)?.let {
                  it.text = "Nomor Resi: $receiptNumber"
                }

                // The copy icon sits in the right-hand drawable slot.
                activity.findViewById<TextView>(R.id.tv_receipt_number)
                  ?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_payment_copycode_color,
                    0
                  )

                activity.findViewById<TextView>(R.id.tv_receipt_number)?.setOnClickListener {
                  activity.showCopyDialog("Nomor Resi: $receiptNumber")
                  activity.showMessage("Nomor resi tersalin")
                }
              }

              activity.findViewById<TextView>(R.id.tv_courier_name)?.let {
                it.text = data.courierName
              }
              activity.findViewById<TextView>(R.id.tv_sender_name)?.let {
                it.text = data.senderName
              }
              activity.findViewById<TextView>(R.id.tv_sender_address)?.let {
                it.text = data.senderAddress
              }
              activity.findViewById<TextView>(R.id.tv_receiver_name)?.let {
                it.text = data.receiverName
              }
              activity.findViewById<TextView>(R.id.tv_receiver_address)?.let {
                it.text = data.receiverAddress
              }
              activity.findViewById<TextView>(R.id.tv_amount)?.let {
                it.setAmount(data.amount)
              }

              // Any status not handled here closes the screen
              when(data.status){
                "waiting" -> {
                  // Only the "waiting" status makes the cancel button visible; that button opens
                  // the cancel screen for data.id.
                  activity.findViewById<TextView>(R.id.tv_cancel_order)?.let {
                    it.show()
                  }
                  activity.findViewById<TextView>(R.id.tv_cancel_order)?.setOnClickListener {
                    activity.startActivity(
                      SendOrderCancelActivity.newIntent(
                        activity,
                        data.id
                      )
                    )
                  }
                  // The print entry point passes the order id converted with toInt to the print
                  // device screen.
                  activity.findViewById<ConstraintLayout>(R.id.cl_print)?.show()
                  activity.findViewById<ConstraintLayout>(R.id.cl_print)?.setOnClickListener{
                    activity.startActivity(
                      SendPrintDeviceActivity.createIntent(
                        activity,
                        data.id.toInt()
                      )
                    )
                  }
                  activity.findViewById<TextView>(R.id.tv_track)?.show()
                  activity.findViewById<TextView>(R.id.tv_track)?.setOnClickListener {
                    activity.showTrackDialog(data.tracks)
                  }
                  // Each handled status returns here so that the finish call after the when block
                  // is skipped.
                  return
                }

                "received" -> {
                  // "received" keeps print and tracking but hides cancel. It is otherwise the same
                  // as the "waiting" branch.
                  activity.findViewById<TextView>(R.id.tv_cancel_order)?.hide()
                  activity.findViewById<ConstraintLayout>(R.id.cl_print)?.show()
                  activity.findViewById<ConstraintLayout>(R.id.cl_print)?.setOnClickListener{
                    activity.startActivity(
                      SendPrintDeviceActivity.createIntent(
                        activity,
                        data.id.toInt()
                      )
                    )
                  }
                  activity.findViewById<TextView>(R.id.tv_track)?.show()
                  activity.findViewById<TextView>(R.id.tv_track)?.setOnClickListener {
                    activity.showTrackDialog(data.tracks)
                  }
                  return
                }

                "on_delivery" -> {
                  // "on_delivery" has the same behaviour as "received".
                  activity.findViewById<TextView>(R.id.tv_cancel_order)?.hide()
                  activity.findViewById<ConstraintLayout>(R.id.cl_print)?.show()
                  activity.findViewById<ConstraintLayout>(R.id.cl_print)?.setOnClickListener{
                    activity.startActivity(
                      SendPrintDeviceActivity.createIntent(
                        activity,
                        data.id.toInt()
                      )
                    )
                  }
                  activity.findViewById<TextView>(R.id.tv_track)?.show()
                  activity.findViewById<TextView>(R.id.tv_track)?.setOnClickListener {
                    activity.showTrackDialog(data.tracks)
                  }
                  return
                }

                "canceled" -> {
                  // A canceled order shows its reason and hides the cancel and track actions.
                  // cl_print is left untouched, so it keeps whatever visibility it already had.
                  activity.findViewById<LinearLayout>(R.id.ll_cancel_reason)?.show()
                  activity.findViewById<TextView>(R.id.tv_cancel_order)?.hide()
                  activity.findViewById<TextView>(R.id.tv_track)?.hide()
                  activity.findViewById<TextView>(R.id.tv_cancel_reason)?.let {
                    it.text = data.cancelReason
                  }
                  return
                }
              }
              // Reached only when the status matched none of the four branches, so the views are
              // filled and then the activity closes at once.
              activity.finish()
            }
          }
        }
        is Resource.Failure -> {
          with(resource) {
            // The lambda given to handleError puts an error state on cl_main. Its retry clears
            // that state and calls loadOrderDetail, which attaches a further observer.
            activity.handleError(resource.throwable, {
              activity.findViewById<ConstraintLayout>(R.id.cl_main).showError {
                onRetry {
                  activity.findViewById<ConstraintLayout>(R.id.cl_main).hideError()
                  activity.loadOrderDetail()
                }
              }
            })
          }
        }
      }
    }
  }

  companion object {

    /**
     * The extra key written by newIntent and read by loadOrderDetail; both must use this same
     * constant.
     */
    private const val ORDER_ID = "ORDER_ID"

    /**
     * The entry point for opening this screen, since it is what puts the order id under ORDER_ID.
     */
    fun newIntent(
      context: Context,
      orderId: String
    ) = Intent(context, SendOrderDetailActivity::class.java)
      .putExtra(ORDER_ID, orderId)
  }

}
