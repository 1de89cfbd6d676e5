package app.core.main.product

import androidx.lifecycle.LiveData
import app.core.data.recharge.entity.prepaid.PrepaidInquiry
import app.core.main.product.entity.BsaRegisterData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.product.exception.PrefixNotFoundException
import com.ixrozo.data.order.api.NewOrderApi
import com.ixrozo.data.product.remote.ProductApi
import com.ixrozo.data.product.remote.ProductBNIApi
import com.ixrozo.data.product.remote.model.Operator
import com.ixrozo.data.recharge.api.RechargeApi
import lib.core.data.config.ApiConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import shared.data.entity.order.model.request.BsaRegisterBody
import java.io.File
import java.net.URI

/**
 * Branchless banking (a bank's agent): the operators of a product type, a product's registration
 * data, the customer's photos, opening an account and paying into one, as orders.
 */
class BSARegisterViewModel(
    private val productApi: ProductApi,
    private val bniApi: ProductBNIApi,
    private val orderApi: NewOrderApi,
    private val rechargeApi: RechargeApi
) : BaseViewModel() {

    fun getOperators(categoryCode: String?, typeCode: String?): LiveData<Resource<List<Operator>>> =
        compositeDisposable.call(productApi.getOperators(categoryCode.orEmpty(), typeCode.orEmpty()).map { it.body()!! })

    /** The operator whose number prefixes [phone] starts with; a PrefixNotFoundException where none does. */
    fun getOperatorByPhone(categoryCode: String, typeCode: String, phone: String): LiveData<Resource<Operator>> =
        compositeDisposable.call(productApi.getOperators(categoryCode, typeCode).map { response ->
            response.body()!!.find { operator -> operator.prefixes.any { phone.startsWith(it) } } ?: throw PrefixNotFoundException()
        })

    /** The operator's schemas and biller, its pages' addresses made whole against the server's. */
    fun getRegisterData(categoryCode: String?, typeCode: String?, operatorCode: String?): LiveData<Resource<BsaRegisterData>> =
        compositeDisposable.call(productApi.getOperator(categoryCode.orEmpty(), typeCode.orEmpty(), operatorCode.orEmpty()).map { response ->
            val operator = response.body()!!
            BsaRegisterData(operator.items.orEmpty(), operator.billerName.orEmpty(),
                operator.links.orEmpty().map { BsaRegisterData.Link(URI(ApiConfig().baseUrl).resolve(it.url).toString()) })
        })

    fun loadRegisterData(categoryCode: String, typeCode: String, operatorCode: String) = getRegisterData(categoryCode, typeCode, operatorCode)

    /** Sends the photo at [path] of the customer [name], as its [type] ("idcard_photo", "profile_photo"). */
    fun uploadPhoto(path: String, name: String, type: String?): LiveData<Resource<Unit>> {
        val file = File(path)
        val text = "text/plain".toMediaType()
        return compositeDisposable.call(bniApi.uploadPhoto(
            MultipartBody.Part.createFormData("photo", file.name, file.asRequestBody("image/jpeg".toMediaType())),
            name.toRequestBody(text), type.orEmpty().toRequestBody(text)
        ).map { Unit })
    }

    /** Opens the account as an order; its id. */
    fun register(body: BsaRegisterBody): LiveData<Resource<String>> = compositeDisposable.call(orderApi.createOrderBSARegister(body).map { it.body()!!.id })

    /** The account [accountNo] at [operatorCode] checked for a deposit of [typeCode] (the operator's plan). */
    fun depositInquiry(categoryCode: String, typeCode: String, operatorCode: String, accountNo: String): LiveData<Resource<PrepaidInquiry>> =
        compositeDisposable.call(productApi.getOperator(categoryCode, typeCode, operatorCode)
            .flatMap { rechargeApi.createPrepaidInquiry(typeCode, operatorCode, accountNo, it.body()!!.plans.first().code) }
            .map { it.body()!! })

    /** The checked deposit of [amount] as an order; its id. */
    fun deposit(typeCode: String, inquiryId: String, amount: Double): LiveData<Resource<String>> =
        compositeDisposable.call(orderApi.createOrderBSADeposit(typeCode, inquiryId, amount.toLong().toString()).map { it.body()!!.id })
}
