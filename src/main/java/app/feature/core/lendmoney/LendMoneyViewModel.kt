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

/**
 * Lending money to customers: the collateral types, the submissions made and one submission.
 */
class LendMoneyViewModel(private val api: LendMoneyApi) : BaseViewModel() {

    fun getCollateralTypes(): LiveData<Resource<List<CollateralType>>> = load(api.getCollateralTypes().map { it.body()!!.data })

    /** The submissions from [offset] on, one page. */
    fun getLoans(offset: Int): LiveData<Resource<List<LoanHistory>>> = load(api.getLoansHistory(offset).map { it.body()!!.data })

    fun getLoan(loanId: String): LiveData<Resource<LoanDetailResponse>> = load(api.getLoanDetail(loanId).map { it.body()!! })

    private fun <T> load(call: Observable<T>): LiveData<Resource<T>> =
        (compositeDisposable + call.compose(IoThreadScheduler())).endingLoading()
}
