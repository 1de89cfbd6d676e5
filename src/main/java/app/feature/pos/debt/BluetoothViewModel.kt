package app.feature.pos.debt

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.lifecycle.LiveData
import app.module.pos.debt.presentation.model.DebtEntity
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.data.pos.DebtApi
import core.modules.data.user.cache.UserPrefCache
import io.reactivex.rxjava3.core.Observable
import lib.core.api.ApiClient
import org.joda.time.DateTime
import shared.core.app.debt.data.model.DebtReport

/**
 * The debt book: its debtors with their balances and due dates, the entries of money given and
 * received, their receipts (as the printer's text, an image and a printable page) and the reports.
 */
class BluetoothViewModel(private val api: DebtApi, private val application: Application) : BaseViewModel() {

    fun getDebts(): LiveData<Resource<List<DebtEntity>>> = compositeDisposable.call(api.getDebts())

    /** What debtors owe the agent, and what the agent owes them. */
    fun getTotals(): LiveData<Resource<Pair<Double, Double>>> = compositeDisposable.call(api.getSummary().map { it.debtor to it.owner })

    /** How many debtors are due today or overdue. */
    fun getDueCount(): LiveData<Resource<Int>> = compositeDisposable.call(api.getSummary().map { it.dueCount })

    /** The debtors due by [filter] ("date<…", "date:…" or "date>…" and a day). */
    fun getDueDebts(filter: String): LiveData<Resource<List<DebtEntity>>> = compositeDisposable.call(api.getDebts(filter))

    fun getDebtorDetail(debtorId: Int): LiveData<Resource<DebtApi.DebtorDetail>> = compositeDisposable.call(api.getDebtor(debtorId))

    fun updateDebtor(id: Int, name: String, phone: String): LiveData<Resource<Unit>> =
        compositeDisposable.call(api.updateDebtor(id, DebtApi.DebtorRequest(name, phone)))

    fun deleteDebtor(id: Int): LiveData<Resource<Unit>> = compositeDisposable.call(api.deleteDebtor(id))

    fun createDueDate(debtorId: Int, date: String): LiveData<Resource<Unit>> =
        compositeDisposable.call(api.createDueDate(debtorId, mapOf("date" to date)))

    fun updateDueDate(dueDateId: Int, date: String): LiveData<Resource<Unit>> =
        compositeDisposable.call(api.updateDueDate(dueDateId, mapOf("date" to date)))

    fun deleteDueDate(id: Int): LiveData<Resource<Unit>> = compositeDisposable.call(api.deleteDueDate(id))

    /** Records money given ([type] "debt") or received; its id. */
    fun createDebt(note: String, amount: Double, contactId: Int, date: String, type: String): LiveData<Resource<Int>> =
        compositeDisposable.call(api.createDebt(DebtApi.EntryRequest(note, amount, contactId, date, type)).map { it.id })

    /** Records money given today to the debtor [debtorId] (known by [phone] and [name]); the entry's id as its orderId. */
    fun saveDebt(debtorId: Int, note: String, phone: String, name: String, amount: Double): LiveData<Resource<DebtApi.Created>> =
        compositeDisposable.call(api.createDebt(DebtApi.EntryRequest(note, amount, debtorId, DateTime().toString(), "debt")))

    fun receiveDebt(id: Int, note: String, amount: Double, contactId: Int, date: String, type: String): LiveData<Resource<Unit>> =
        compositeDisposable.call(api.updateDebt(id, DebtApi.EntryRequest(note, amount, contactId, date, type)))

    fun delete(id: Int): LiveData<Resource<Unit>> = compositeDisposable.call(api.deleteDebt(id))

    /** An entry's receipt as the printer's text. */
    fun getOrder(orderId: Int): LiveData<Resource<String>> = compositeDisposable.call(api.getReceipt(orderId).map { it.text })

    fun generateBitmap(id: Int): LiveData<Resource<Bitmap>> = compositeDisposable.call(receiptImage(id))

    fun getDebtReceipt(orderId: Int): LiveData<Resource<Bitmap>> = compositeDisposable.call(receiptImage(orderId))

    /** An entry's receipt as a PDF: the file's name, the header that authorizes the download, and its address. */
    fun getDebtPdf(orderId: Int): LiveData<Resource<Triple<String, Pair<String, String>, String>>> =
        compositeDisposable.call(Observable.fromCallable { Triple("struk-utang-$orderId.pdf", authorization(), url("v1/me/debts/$orderId/pdf")) })

    /** An entry's receipt as a page to print: the job's name, the header that authorizes it, and its address. */
    fun prepareReceipt(id: Int): LiveData<Resource<Triple<String, Pair<String, String>, String>>> =
        compositeDisposable.call(Observable.fromCallable { Triple("Struk UT-$id", authorization(), url("v1/me/debts/$id/receipt.html")) })

    fun getDebtReport(page: Int, filter: String, start: String, end: String): LiveData<Resource<DebtApi.Report>> =
        compositeDisposable.call(api.getReport(page, filter, start, end))

    fun fetchReport(debtorId: Int, filter: String, start: String, end: String): LiveData<Resource<DebtReport>> =
        compositeDisposable.call(api.getDebtorReport(debtorId, filter, start, end))

    private fun url(path: String) = ApiClient.getInstance().config.baseUrl + path

    private fun authorization() = "Authorization" to "Bearer ${UserPrefCache(application).authToken}"

    private fun receiptImage(id: Int): Observable<Bitmap> = api.getReceipt(id).map { render(it.text.lines()) }

    companion object {
    /** Draws the receipt's lines, without the printer's control codes, in black on white. */
    fun render(lines: List<String>): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 22f; typeface = Typeface.MONOSPACE }
        val bitmap = Bitmap.createBitmap(420, 40 + lines.size * 30, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        lines.forEachIndexed { i, line -> canvas.drawText(line.replace(Regex("[\\u0000-\\u001F]"), ""), 16f, 40f + i * 30, paint) }
        return bitmap
    }
}
}
