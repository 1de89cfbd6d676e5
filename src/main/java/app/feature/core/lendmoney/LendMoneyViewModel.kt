/*
 * Turns each lend-money API call into LiveData of Resource for the screens. Each public getter
 * picks the endpoint and unwraps the response body down to what the screen shows. It then hands
 * the stream to load, which adds it to compositeDisposable and applies IoThreadScheduler and
 * endingLoading. Nothing is kept between calls, so each call makes a new request.
 */
package app.feature.core.lendmoney

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.lendmoney.api.LendMoneyApi
import io.reactivex.rxjava3.core.Observable
import shared.data.entity.lendmoney.model.CollateralType
import shared.data.entity.lendmoney.model.LoanDetailResponse
import shared.data.entity.lendmoney.model.LoanHistory
import shared.data.entity.lendmoney.model.LoanOffer
import shared.data.entity.lendmoney.model.Region
import shared.data.entity.lendmoney.model.Tenor
import shared.data.entity.lendmoney.model.TermsAndConditions

/**
 * Lending money to customers: the collateral types, the submissions made and one submission; for a
 * new application the tenors, the providers' offers, the terms and the regions of an address.
 */
class LendMoneyViewModel(private val api: LendMoneyApi) : BaseViewModel() {

    /**
     * body()!! throws when a response has no body. Inside map, that throw ends the stream with an
     * error instead of a value.
     */
    fun getCollateralTypes(): LiveData<Resource<List<CollateralType>>> = load(api.getCollateralTypes().map { it.body()!!.data })

    /** The submissions from [offset] on, one page. */
    fun getLoans(offset: Int): LiveData<Resource<List<LoanHistory>>> = load(api.getLoansHistory(offset).map { it.body()!!.data })

    fun getLoan(loanId: String): LiveData<Resource<LoanDetailResponse>> = load(api.getLoanDetail(loanId).map { it.body()!! })

    fun getTenors(collateralTypeId: String): LiveData<Resource<List<Tenor>>> = load(api.getTenorsUniqueMonth(collateralTypeId).map { it.body()!!.data })

    /**
     * The nominal is cut to whole units before it is sent as text: 1500000.75 becomes "1500000".
     */
    fun getOffers(collateralTypeId: String, nominal: Double, months: Int): LiveData<Resource<List<LoanOffer>>> =
        load(api.getLoansProviders(collateralTypeId, nominal.toLong().toString(), months).map { it.body()!!.data })

    fun getTerms(): LiveData<Resource<TermsAndConditions>> = load(api.getTermsAndConditions().map { it.body()!!.data })

    /** The regions of [level] (0 provinces, 1 cities, 2 districts, 3 villages) inside [parentId]. */
    fun getRegions(level: Int, parentId: String): LiveData<Resource<List<Region>>> = load(
        when (level) {
            // Any level other than 0, 1 or 2 falls to the villages call, including negative levels
            // and levels above 3. At level 0, parentId is not used.
            0 -> api.getProvinces()
            1 -> api.getCities(parentId)
            2 -> api.getDistricts(parentId)
            else -> api.getSubDistricts(parentId)
        }.map { it.body()!!.data }
    )

    /**
     * All seven getters share this, so a change here alters the loading of every lend-money list.
     */
    private fun <T> load(call: Observable<T>): LiveData<Resource<T>> =
        (compositeDisposable + call.compose(IoThreadScheduler())).endingLoading()
}
