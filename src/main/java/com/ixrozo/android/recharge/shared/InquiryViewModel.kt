package com.ixrozo.android.recharge.shared

import android.app.Application
import androidx.lifecycle.LiveData
import app.core.data.recharge.entity.Inquiry
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.recharge.RechargeRepository
import com.ixrozo.common.extension.currencyFormat
import lib.mobile.app.feature.billing.presentation.model.BillingDetailItem
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem
import lib.mobile.app.feature.order.presentation.model.OrderDetailMeta

/**
 * A bill as the inquiry screen shows it: its lines and total ([items]), its header and its details
 * ([metaItems]), and the filters that its lines and details offer (the server's bills offer none).
 */
class InquiryData(
    val items: OrderDetailMeta, val headerData: List<MetaHeaderItem>, val metaItems: List<BillingDetailItem>,
    val categoryCode: String, val typeCode: String, val itemFilters: List<String> = emptyList(), val metaFilters: List<String> = emptyList()
)

/** The bill of an inquiry already made, read by its id. */
class InquiryViewModel(private val repository: RechargeRepository, private val application: Application) : BaseViewModel() {

    private var inquiryId = ""

    fun loadInquiry(inquiryId: String, categoryCode: String, typeCode: String, operatorCode: String): LiveData<Resource<InquiryData>> {
        this.inquiryId = inquiryId
        return compositeDisposable.call(repository.inquiryData(inquiryId).map { inquiry ->
            InquiryData(
                OrderDetailMeta(listOfNotNull(
                    MetaHeaderItem(inquiry.customerName, inquiry.amount.currencyFormat()),
                    inquiry.fee.takeIf { it > 0 }?.let { MetaHeaderItem(application.getString(R.string.label_order_fee), it.currencyFormat()) }
                ), inquiry.total),
                listOf(
                    MetaHeaderItem(application.getString(R.string.label_order_product), inquiry.productType),
                    MetaHeaderItem(application.getString(R.string.label_customer_number), inquiry.rechargeNo)
                ),
                inquiry.details.map { BillingDetailItem(it.label, it.value.text()) },
                categoryCode, typeCode
            )
        })
    }

    /** The same bill again, its details narrowed to the labels in [metaFilters] when given. */
    fun loadInquiryWithFilters(categoryCode: String, typeCode: String, itemFilters: List<String>?, metaFilters: List<String>?): LiveData<Resource<Inquiry>> =
        compositeDisposable.call(repository.inquiryData(inquiryId).map { inquiry ->
            metaFilters?.let { labels -> inquiry.copy(details = inquiry.details.filter { it.label in labels }) } ?: inquiry
        })
}
