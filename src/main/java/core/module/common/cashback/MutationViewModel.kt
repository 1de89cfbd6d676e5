package core.module.common.cashback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.cashback.CashbackApi
import com.ixrozo.data.cashback.model.CashbackItem
import core.module.common.cashback.mutation.StatusType
import io.reactivex.rxjava3.core.Observable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The agent's cashbacks of each status, with their total, in the month that the filter picks:
 * -1 for all months, 0 for this month, 1 for last month, 2 for the month before.
 */
class MutationViewModel(private val cashbackApi: CashbackApi) : BaseViewModel() {

    private val monthFilter = MutableLiveData(-1)

    fun monthFilter(): MutableLiveData<Int> = monthFilter

    fun mutations(status: StatusType): LiveData<Resource<Pair<Double, List<CashbackItem>>>> =
        Transformations.switchMap(monthFilter) { month ->
            val (from, to) = period(month)
            (compositeDisposable + Observable.zip(
                cashbackApi.getCashbackMutationSummary(status.value, from, to),
                cashbackApi.getCashbackMutation(status.value, from, to, 1)
            ) { summary, list -> summary.body()!!.total to list.body()!! }.compose(IoThreadScheduler())).endingLoading()
        }

    /** The first and last day (yyyy-MM-dd) of the month [month] months ago; empty for all months. */
    private fun period(month: Int): Pair<String, String> {
        if (month < 0) return "" to ""
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val day = Calendar.getInstance().apply {
            add(Calendar.MONTH, -month)
            set(Calendar.DAY_OF_MONTH, 1)
        }
        val from = format.format(day.time)
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH))
        return from to format.format(day.time)
    }
}
