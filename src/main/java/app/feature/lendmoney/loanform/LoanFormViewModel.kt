package app.feature.lendmoney.loanform

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.feature.core.lendmoney.model.LoanWarrantyDetails
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.lendmoney.api.LendMoneyApi
import shared.data.entity.lendmoney.model.LoanOffer
import shared.data.entity.lendmoney.model.LoanSubmitBody
import shared.data.entity.lendmoney.model.Region
import shared.data.entity.lendmoney.model.submit.LoanSubmitResponse
import java.util.concurrent.ConcurrentHashMap

/** A customer's application as it is filled, step by step, until it is sent: the offer taken, the customer, the address, the collateral. */
class LoanForm(val offer: LoanOffer, val nominal: Double) {
    var name = ""
    var nik = ""
    var phoneNumber = ""
    var email = ""
    var occupation = ""
    /** The address's province, city, district and village, as far as they are picked. */
    val regions = arrayOfNulls<Region>(4)
    var street = ""
    var warrantyType = ""
    var warrantyYear: String? = null

    val isVehicle get() = offer.collateralType != HOUSE

    val isComplete
        get() = listOf(name, nik, phoneNumber, email, occupation, street, warrantyType).none { it.isBlank() } &&
            regions.all { it != null } && (!isVehicle || !warrantyYear.isNullOrBlank())

    companion object {
        const val HOUSE = "Sertifikat Rumah"
    }
}

/** The applications being filled, by the id of their offer's tenor (one for the app, in Koin). */
class LoanForms : ConcurrentHashMap<String, LoanForm>()

/** How far the address is filled: the ids of its regions, blank where not picked yet. */
data class LoanFormStatus(val province: String, val city: String, val district: String, val village: String)

/**
 * The new application's form, kept on this device by tenor id (the server takes it whole, at the
 * end): its steps read and fill it, and [submit] sends it.
 */
class LoanFormViewModel(private val api: LendMoneyApi, private val forms: LoanForms) : BaseViewModel() {

    /** Begins the application on [offer] for [nominal]. */
    fun start(offer: LoanOffer, nominal: Double) {
        forms[offer.tenorId] = LoanForm(offer, nominal)
    }

    fun form(tenorId: String?): LoanForm = tenorId?.let { forms[it] } ?: throw IllegalStateException("no application on tenor $tenorId")

    fun getLoanFormStatus(tenorId: String): LiveData<Resource<LoanFormStatus>> = now {
        form(tenorId).regions.map { it?.id.orEmpty() }.let { LoanFormStatus(it[0], it[1], it[2], it[3]) }
    }

    /** Picks the region of [level]; the levels below it are picked again. */
    fun setRegion(tenorId: String?, level: Int, region: Region) = form(tenorId).regions.let {
        it[level] = region
        it.fill(null, level + 1)
    }

    /** Back from the address's [page]: the level picked on the page before is picked again (page 0 leaves). */
    fun goBack(page: Int, tenorId: String): LiveData<Resource<Unit>> = now {
        if (page > 0) form(tenorId).regions.fill(null, page - 1)
    }

    fun getWarrantyDetails(tenorId: String): LiveData<Resource<LoanWarrantyDetails>> = now {
        form(tenorId).let { LoanWarrantyDetails(it.warrantyType, it.warrantyYear.orEmpty()) }
    }

    fun updateWarrantyType(tenorId: String?, type: String): LiveData<Resource<Unit>> = now { form(tenorId).warrantyType = type }

    fun updateWarrantyYear(tenorId: String?, year: String?): LiveData<Resource<Unit>> = now { form(tenorId).warrantyYear = year }

    /** Sends the application; once the server has it, it is no longer kept here. */
    fun submit(tenorId: String?): LiveData<Resource<LoanSubmitResponse>> {
        val form = form(tenorId)
        val body = with(form) {
            LoanSubmitBody(
                offer.tenorId, nominal.toLong().toString(), name, nik, phoneNumber, email, occupation,
                regions[0]?.id.orEmpty(), regions[1]?.id.orEmpty(), regions[2]?.id.orEmpty(), regions[3]?.id.orEmpty(),
                street, warrantyType, warrantyYear
            )
        }
        return (compositeDisposable + api.submitLoan(body).map { it.body()!! }.doOnNext { forms.remove(form.offer.tenorId) }.compose(IoThreadScheduler()))
            .endingLoading()
    }

    private fun <T> now(block: () -> T): LiveData<Resource<T>> =
        MutableLiveData<Resource<T>>(runCatching(block).fold({ Resource.Success(it) }, { Resource.Failure(it) }))
}
