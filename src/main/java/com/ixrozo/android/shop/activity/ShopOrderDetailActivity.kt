/*
 * Shows one shop order's details. createIntent stores the order id under ORDER_ID, and onStart
 * reads it back and asks ShopViewModel for the order. The observer in loadOrderDetail switches a
 * loading layout on and off, sends failures to an error view, or passes the OrderDetail and
 * DeliveryTracking pair to bindOrderDetail. bindOrderDetail fills the header, warehouse,
 * recipient, item list, payment, refund, tracking and contact views, and wires the PDF menu entry,
 * the new-order button and the tracking bottom sheet. The order's status string decides which
 * sections show, and every view lookup depends on onCreate having set the layout first.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import n.j.a.Analytics
import n.j.c.c.BackConfirmDialog as ClipboardUtils
import n.j.c.c.ViewUtils
import com.ixrozo.design.model.BottomMenuItem
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import app.core.main.order.status.OrderStatusStyle
import app.core.main.pdf.PdfDownloader
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideErrorView
import com.ixrozo.android.arch.extension.hideLoading as hideLoadingView
import com.ixrozo.android.arch.extension.showErrorView
import com.ixrozo.android.arch.extension.showLoading as showLoadingView
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.DateFormatter
import com.ixrozo.android.base.presentation.ItemDividerDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.base.widget.list.metadata.MetadataAdapter
import com.ixrozo.android.base.widget.list.metadata.MetadataItem
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.adapter.OrderItemAdapter
import com.ixrozo.android.shop.model.DeliveryTracking
import com.ixrozo.android.shop.model.OrderDetail
import com.ixrozo.android.shop.model.TrackingHistory
import com.ixrozo.design.atom.card.OrderItemsCardCustomView
import com.ixrozo.design.component.OrderHeaderComponent
import com.ixrozo.design.component.StaticBottomMenuComponent
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopOrderDetailActivity : AppCompatActivity() {
    /**
     * Passed to OrderItemAdapter when the adapter is first built and again through setItems;
     * bindOrderDetail appends product rows and a payment summary row to it on each successful
     * load.
     */
    private val orderItems = mutableListOf<MetaItem>()
    private val orderAdapter by lazy {
        OrderItemAdapter(orderItems)
    }
    /**
     * A LoadingDialog built on first use; only the PDF request's Loading state touches it.
     */
    private val headerView by lazy {
        LoadingDialog(this)
    }
    /**
     * Resolved through Koin's viewModel delegate, so the same ShopViewModel instance is kept for
     * this activity.
     */
    private val viewModel by viewModel<ShopViewModel>()
    /**
     * Status of the last bound order, empty until the first successful load; it decides whether
     * the tracking link shows.
     */
    private var currentStatus = ""

    companion object {
        /**
         * The ORDER_ID key written here must match the key onStart reads.
         */
        fun createIntent(context: Context, orderId: String): Intent {
            val intent = Intent(context, ShopOrderDetailActivity::class.java)
            intent.putExtra("ORDER_ID", orderId)
            return intent
        }
    }

    /**
     * Tracking-related views show only for on_delivery, returned, delivered and done; any other
     * status, including an empty or unknown one, hides them. Used for both the tracking link and
     * rv_metadata.
     */
    private fun getTrackingVisibility(status: String): Int = when (status) {
        "on_delivery" -> View.VISIBLE
        "returned" -> View.VISIBLE
        "delivered" -> View.VISIBLE
        "done" -> View.VISIBLE
        else -> View.GONE
    }

    /**
     * Only the done status shows the done-info block; every other value hides it.
     */
    private fun getDoneVisibility(status: String): Int = when (status) {
        "done" -> View.VISIBLE
        else -> View.GONE
    }

    /**
     * Expects progress sorted with the wanted first row at the head, because only the entry at
     * index 0 gets the green title, the oval icon and the shipper line. A null list leaves
     * ll_track as inflated; an empty list clears it and adds no rows.
     */
    private fun showTrackingSheet(
        shipperName: String,
        progress: List<TrackingHistory>?
    ) {
        val bottomSheetDialog = BottomSheetDialog(this)
        val view =
            layoutInflater.inflate(R.layout.layout_send_track_dialog, null)
        bottomSheetDialog.setContentView(view)
        val trackingLayout: LinearLayout = view.findViewById(R.id.ll_track)
        val closeBottomSheet: TextView = view.findViewById(R.id.tv_label_name)
        // Counts rows so that only the first one gets the highlight styling.
        var index = 0

        progress?.let {
            trackingLayout.removeAllViews()
            for (item in progress) {
                // Inflated without a parent, so the row root's layout_ attributes are not applied;
                // addView then gives it the container's default params.
                val viewTracking = layoutInflater.inflate(R.layout.view_holder_shop_track, null)
                val titleTracking = viewTracking.findViewById<TextView>(R.id.tv_title)
                val shipperTracking: TextView = viewTracking.findViewById(R.id.tv_shipper)
                titleTracking.text = item.title
                val dateTracking: TextView = viewTracking.findViewById(R.id.tv_date)
                // splitDateTime returns a pair, shown as "first, second" on one line.
                val dateTime = ActivityUtils.splitDateTime(item.date, this)
                dateTracking.text = "${dateTime.first}, ${dateTime.second}"
                if (index == 0) {
                    shipperTracking.visibility = View.VISIBLE
                    shipperTracking.text =
                        getString(R.string.label_shop_cart_delivered_by, shipperName)
                    titleTracking.setTextColor(ContextCompat.getColor(this, R.color.green))
                    titleTracking.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.shape_green_oval,
                        0,
                        0,
                        0
                    )
                }
                trackingLayout.addView(viewTracking)
                index++
            }
        }

        // Tapping tv_label_name only dismisses the sheet; nothing else is reset.
        closeBottomSheet.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    private fun loadOrderDetail(orderId: String) {
        // Each call adds a new observer tied to this activity's lifecycle, and null emissions are
        // skipped.
        viewModel.getOrderDetail(orderId).observe(this, Observer {
            it ?: return@Observer
            when (it) {
                is Resource.Loading -> {
                    val no_internect =
                        findViewById<ConstraintLayout>(R.id.cl_parent_content)
                    // The loading placeholder is laid over cl_parent_content while isLoading is
                    // true and removed when it turns false.
                    if (it.isLoading) no_internect.showLoadingView(R.layout.layout_loading_order_detail) else no_internect.hideLoadingView()
                }
                is Resource.Success -> {
                    // first is the OrderDetail and second the DeliveryTracking, in the order
                    // bindOrderDetail takes them.
                    it.data.let { data ->
                        bindOrderDetail(data.first, data.second)
                    }
                }
                is Resource.Failure -> handleError(it.error, this::onFailedGetOrderDetail)
            }
        })
    }

    /**
     * The error view's action hides it and shows the error's message; a null message is shown as
     * the text "null". The order is not requested again here, only on the next onStart.
     */
    private fun onFailedGetOrderDetail(error: Throwable) {
        val no_internect = findViewById<ConstraintLayout>(R.id.cl_parent_content)
        no_internect.showErrorView {
            onAction {
                no_internect.hideErrorView()
                showMessage(error.message.toString())
            }
        }
    }

    private fun bindOrderDetail(
        data: OrderDetail,
        delivery: DeliveryTracking
    ) {
        val orderStatus = data.status
        // Stored before any view work so that the tracking-link check further down reads this
        // order's status.
        currentStatus = orderStatus
        val totalPrice = data.totalPrice

        val orderHeader = findViewById<OrderHeaderComponent>(R.id.order_header)
        orderHeader.setOrderId(data.id.toString())
        orderHeader.setOrderCreatedDate(DateFormatter.format(data.createdAt, this@ShopOrderDetailActivity))
        // The visible label comes from statusLabel, while the style is derived from the raw status
        // code.
        orderHeader.setStatus(
            data.statusLabel,
            OrderStatusStyle.from(data.status)
        )

        // Hands the order id string to ClipboardUtils.copy, then confirms with the copy_order_id
        // message.
        orderHeader.setCopyClickListener {
            ClipboardUtils.copy(this@ShopOrderDetailActivity, data.id.toString())
            showMessage(getString(R.string.copy_order_id))
        }

        val purchaseDate = findViewById<TextView>(R.id.tv_warehouse)
        purchaseDate.text = data.warehouseName

        val referenceId = findViewById<TextView>(R.id.tv_warehouse_location)
        referenceId.text = data.warehouseAddress

        // The recipient card is made visible only when both name and phone are non-empty; no
        // branch hides it, so otherwise it keeps its current visibility.
        if (data.receiverName.isNotEmpty() && data.receiverPhone.isNotEmpty()) {
            val guestNameLayout = findViewById<FrameLayout>(R.id.cv_recipient_info)
            guestNameLayout.visibility = View.VISIBLE

            val guestName = findViewById<TextView>(R.id.tv_receiver_name)
            guestName.text = data.receiverName

            val guestPhone = findViewById<TextView>(R.id.tv_receiver_phone)
            guestPhone.text = data.receiverPhone
        }

        /**
         * OrderItemsCardCustomView
         */
        val orderCard = findViewById<OrderItemsCardCustomView>(R.id.cv_order_items)

        orderCard.apply {
            // Replaces the card's list params with full width, wrap-content height and zero
            // margins on every bind.
            recyclerView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, 0, 0)
            }
            // The card gets the shared adapter and one divider decoration that uses the
            // transparent line drawable.
            setup(orderAdapter, listOf(
                ItemDividerDecoration(
                    this@ShopOrderDetailActivity,
                    1,
                    R.drawable.order_items_line_divider_transparent
                )
            ))
            setLabelTotalText(getString(R.string.label_total_payment))
            setTotalOrderText(data.totalPaymentText)
        }

        //populate order products
        orderAdapter.clearItems()
        orderAdapter.setItems(orderItems)
        orderAdapter.refresh()
        // Rows are appended in a fixed order: one OrderProductItem for each entry in
        // data.products, then one PaymentSummaryItem at the end.
        orderItems.apply {
            data.products.forEach {
                add(
                    com.ixrozo.android.shop.adapter.OrderProductItem(
                        it.name,
                        it.imageUrl,
                        it.quantity,
                        it.unit,
                        it.price,
                        it.totalPrice,
                        it.note
                    )
                )
            }
            // The delivery label prefers the tracking shipper name, then the order's shipping
            // shipper name, then the own-delivery label or the generic shipper label; the fee is
            // always data.deliveryFee. Example: an empty delivery.shipperName with
            // shipping.shipperName "X" gives label_shop_cart_delivery_by filled with "X".
            add(
                com.ixrozo.android.shop.adapter.summary.PaymentSummaryItem(
                    totalPrice,
                    if (delivery.shipperName.isNotEmpty()) {
                        Pair(
                            getString(
                                R.string.label_shop_cart_delivery_by,
                                delivery.shipperName
                            ), data.deliveryFee
                        )
                    } else if (data.shipping.shipperName.isNotEmpty()) {
                        Pair(
                            getString(
                                R.string.label_shop_cart_delivery_by,
                                data.shipping.shipperName
                            ), data.deliveryFee
                        )
                    } else {
                        if (data.isOwnDelivery)
                            Pair(
                                getString(
                                    R.string.label_shop_cart_delivery
                                ), data.deliveryFee
                            )
                        else
                            Pair(
                                getString(
                                    R.string.label_shop_cart_delivery_shipper
                                ), data.deliveryFee
                            )
                    },
                    Pair(data.discountLabel, data.discountAmount),
                    data.subtotal,
                    data.grandTotal
                )
            )
        }

        val paymentMethod = findViewById<TextView>(R.id.tv_payment_with)
        paymentMethod.text = data.paymentMethod

        // Two metadata rows: the tracking number, which has a copy callback, and the courier
        // service. A null value becomes an empty string. This list's visibility is set later by
        // getTrackingVisibility.
        val receiverContainer = findViewById<RecyclerView>(R.id.rv_metadata)
        receiverContainer.layoutManager = LinearLayoutManager(this@ShopOrderDetailActivity)
        findViewById<RecyclerView>(R.id.rv_metadata).adapter = MetadataAdapter(
            listOf(
                MetadataItem(
                    getString(R.string.label_shipping_tracking_id),
                    data.shipping.trackingNumber ?: "",
                    "",
                    callback = {
                        ClipboardUtils.copy(this@ShopOrderDetailActivity, it)
                        showMessage(getString(R.string.copy_shipping_tracking_id))
                    }
                ),
                MetadataItem(
                    getString(R.string.label_shipping),
                    data.shipping.courierService ?: "",
                    ""
                )
            )
        )

        // The refund card shows only for returned orders not paid by cash_on_delivery; returned
        // plus cash_on_delivery, or any other status, hides it.
        if (orderStatus == "returned" && (data.paymentType != "cash_on_delivery")) {
            ViewUtils.show(findViewById<CardView>(R.id.cv_refund_info))

            findViewById<TextView>(R.id.tv_payment_id).text =
                "ID Pembayaran #${data.paymentId}"


            // isRefunded chooses between the success text with a checklist icon and the in-process
            // text with a warning icon. Both icons sit at the end (right) position of the
            // TextView.
            if (data.isRefunded) {
                findViewById<TextView>(R.id.tv_refund_info).apply {
                    text = getString(R.string.label_shop_refund_success)
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_checklist_circle,
                        0
                    )
                }
            } else {
                findViewById<TextView>(R.id.tv_refund_info).apply {
                    text = getString(R.string.label_shop_refund_process)
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_warning_circle,
                        0
                    )
                }
            }
        } else {
            ViewUtils.hide(findViewById<CardView>(R.id.cv_refund_info))
        }

        // The warning block shows for the four in-progress statuses; done, returned or any other
        // value hides it.
        when (orderStatus) {
            "on_packing", "on_progress", "on_delivery", "delivered" -> {
                ViewUtils.show(findViewById<ConstraintLayout>(R.id.cl_warning))
            }
            else -> ViewUtils.hide(findViewById<ConstraintLayout>(R.id.cl_warning))
        }


        /**
         * Menu Bottom Bar
         */
        findViewById<StaticBottomMenuComponent>(R.id.bottom_menu).apply {
            // The menu holds a single PDF entry. Each tap requests the PDF again and adds another
            // observer for that request.
            setMenuItems(
                arrayOf(
                    BottomMenuItem(
                        title = getString(R.string.label_cetak_pdf),
                        iconResId = R.drawable.ic_payment_printpdf_color,
                        onClick = {
                            viewModel.getOrderPdf(data.id.toString()).observe(this@ShopOrderDetailActivity, Observer {
                                when (it) {
                                    is Resource.Loading -> {
                                        // Loading emissions only switch the LoadingDialog on or
                                        // off.
                                        headerView.setLoading(it.isLoading)
                                    }
                                    is Resource.Success -> {
                                        // The success pair is passed to PdfDownloader.download as
                                        // is, first then second.
                                        it.data.let { data ->
                                            PdfDownloader(this@ShopOrderDetailActivity).download(
                                                this@ShopOrderDetailActivity,
                                                data.first,
                                                data.second
                                            )
                                        }
                                    }
                                    is Resource.Failure -> {
                                        // Failures show the error's message when it has one, or
                                        // the default showMessage() text when it does not.
                                        handleError(it.error) { error ->
                                            val message = error.message
                                            if (message != null) {
                                                showMessage(message)
                                            } else {
                                                showMessage()
                                            }
                                        }
                                    }
                                }
                            })
                        }
                    )
                )
            )
        }


        // Builds a RechargeViewModel through ViewModelFactory, starts the intent from its
        // getNewOrderIntent and then finishes this screen, so back does not return here.
        findViewById<Button>(R.id.btn_bottom).run {
            text = getString(R.string.label_create_new_order)
            setOnClickListener {
                startActivity(
                    ViewModelFactory(application)
                        .create(RechargeViewModel::class.java)
                        .getNewOrderIntent(context)
                )
                finish()
            }
        }

        //checker connote
        val showHideTrack = (findViewById<TextView>(R.id.tv_track_shipping))
        // The tracking link shows only when there is tracking history and currentStatus is in the
        // tracking set. Example: delivered with an empty history list gives GONE.
        showHideTrack?.run {
            visibility =
                if (delivery.histories.isNotEmpty()) {
                    getTrackingVisibility(currentStatus)
                } else {
                    View.GONE
                }
        }
        // Logs the analytics event, then opens the sheet with the history sorted by date in
        // descending order, so the greatest date becomes the highlighted first row.
        findViewById<TextView>(R.id.tv_track_shipping).setOnClickListener {
            Analytics.logEvent("grosir track shipping")
            showTrackingSheet(
                delivery.shipperName, delivery.histories.sortedWith(
                    compareByDescending { it.date }
                )
            )
        }

        (findViewById<RecyclerView>(R.id.rv_metadata))?.run {
            // rv_metadata follows the order status alone, whether or not the tracking history is
            // empty.
            visibility =
                getTrackingVisibility(data.status)
        }

        (findViewById<ConstraintLayout>(R.id.cl_done_info))?.run {
            // Shown only for done orders.
            visibility = getDoneVisibility(data.status)
        }


        val shopLogistic = data.contact
        // The contact block shows only when contact.type is non-empty; tv_type gets the type,
        // tv_name the name and tv_phone the phone. Nothing hides the block when type is empty.
        if (shopLogistic.type.isNotEmpty()) {
            val shippingLayout = findViewById<LinearLayout>(R.id.ll_info)
            ViewUtils.show(shippingLayout)
            val name = findViewById<TextView>(R.id.tv_type)
            name.text = shopLogistic.type
            val phone = findViewById<TextView>(R.id.tv_name)
            phone.text = shopLogistic.name
            val address = findViewById<TextView>(R.id.tv_phone)
            address.text = shopLogistic.phone
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById in the load and bind paths.
        setContentView(R.layout.activity_shop_order_detail)

        setupToolbar()
    }

    /**
     * The toolbar's home button behaves like the back button; every other item goes to the default
     * handling.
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
     * The order is fetched and bound again each time the activity starts, including when returning
     * from another screen. A missing extra is sent as an empty id.
     */
    override fun onStart() {
        super.onStart()

        val orderId = intent.getStringExtra("ORDER_ID")
        loadOrderDetail(orderId.orEmpty())
    }
}
