/*
 * Loads data for the order tab: one page of the agent's orders, and a wallet view made of the
 * balance, a month's summary and that month's movements. Each call returns a fresh `LiveData` of
 * `Resource`, built from an Rx stream run through `IoThreadScheduler` and added to
 * `compositeDisposable`.
 */
package shared.core.app.order.list

import androidx.lifecycle.LiveData
import app.core.data.wallet.entity.history.WalletHistory
import app.core.data.wallet.entity.summary.WalletSummary
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.order.api.OrderApi
import com.ixrozo.data.wallet.api.NewWalletApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function3
import shared.data.entity.order.model.OrderList
import java.util.TimeZone

/** The order tab: the agent's orders, and the balance with its movements in a month. */
class OrderListViewModel(private val orderApi: OrderApi, private val walletApi: NewWalletApi) : BaseViewModel() {

    /** The balance, what came in and went out, and the movements of [month] (1-12) of [year]. */
    data class Wallet(val balance: Double, val summary: WalletSummary, val history: WalletHistory)

    /**
     * The first query argument is sent empty and the page number as a string; a response with no
     * body throws at `!!`.
     */
    fun getOrders(page: Int): LiveData<Resource<OrderList>> =
        compositeDisposable + orderApi.getOrderList("", page.toString()).map { it.body()!! }.compose(IoThreadScheduler())

    /**
     * `zip` waits for all three calls and emits one `Wallet`; if any call fails, no `Wallet` is
     * built. Only the first page of history is asked for.
     */
    fun getWallet(month: Int, year: Int): LiveData<Resource<Wallet>> {
        // The device's raw offset in whole hours: at UTC+7 the offset is 25,200,000 ms, and
        // dividing by 3,600,000 gives 7.
        val timezone = TimeZone.getDefault().rawOffset / 3_600_000
        return compositeDisposable + Observable.zip(
            walletApi.getBalance().map { it.body()!!.balance },
            walletApi.getWalletTransactionSummary(month, year, timezone).map { it.body()!! },
            walletApi.getWalletTransactionHistory(month, year, timezone, 1).map { it.body()!! },
            Function3 { balance: Double, summary: WalletSummary, history: WalletHistory -> Wallet(balance, summary, history) }
        ).compose(IoThreadScheduler())
    }
}
