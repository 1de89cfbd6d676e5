/*
 * Holds the state of a debtor picker: the phone's contacts, filtered by a search text, and the
 * server's debtors, fetched page by page with that same text. Each list has its own LiveData for
 * data, loading and error, which the view observes through the getters. Text pushed into
 * searchQuery is filtered by a subscription made at construction, over the contacts read by
 * fetchContacts; until that read finishes, filtering sees an empty list. addDebtor posts a new
 * debtor and returns its result.
 */
package app.pos.core.debt

import android.app.Application
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.pos.core.debt.presentation.model.Contact
import app.pos.core.debt.presentation.model.Debtor
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.data.pos.DebtApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.TimeUnit

/**
 * The people a debt may be recorded for: the phone's contacts (searched by name or number) and the
 * debtors the server keeps (paged), and adding one as a debtor.
 */
class DebtorsViewModel(private val api: DebtApi, private val application: Application) : BaseViewModel() {

    /**
     * Starts as an empty string, which the server fetches use until the user types.
     */
    private val search = BehaviorSubject.createDefault("")
    /**
     * A snapshot of the last read; searches filter this list, not the device's contacts.
     */
    private var allContacts: List<Contact> = emptyList()

    private val contacts = MutableLiveData<List<Contact>>()
    private val filteredContacts = MutableLiveData<List<Contact>>()
    private val debtors = MutableLiveData<List<Contact>>()
    /**
     * Later pages land apart from the first page, so the view can append them instead of replacing
     * it.
     */
    private val moreDebtors = MutableLiveData<List<Contact>>()
    private val contactsLoading = MutableLiveData<Boolean>()
    private val contactsLoadingMore = MutableLiveData<Boolean>()
    private val debtorsLoading = MutableLiveData<Boolean>()
    private val moreDebtorsLoading = MutableLiveData<Boolean>()
    private val contactsError = MutableLiveData<Throwable>()
    private val debtorsError = MutableLiveData<Throwable>()
    private val moreDebtorsError = MutableLiveData<Throwable>()

    fun contacts(): LiveData<List<Contact>> = contacts
    fun filteredContacts(): LiveData<List<Contact>> = filteredContacts
    fun debtors(): LiveData<List<Contact>> = debtors
    fun moreDebtors(): LiveData<List<Contact>> = moreDebtors
    fun contactsLoading(): LiveData<Boolean> = contactsLoading
    fun contactsLoadingMore(): LiveData<Boolean> = contactsLoadingMore
    fun debtorsLoading(): LiveData<Boolean> = debtorsLoading
    fun moreDebtorsLoading(): LiveData<Boolean> = moreDebtorsLoading
    fun contactsError(): LiveData<Throwable> = contactsError
    fun debtorsError(): LiveData<Throwable> = debtorsError
    fun moreDebtorsError(): LiveData<Throwable> = moreDebtorsError

    /** The search text: each new one filters the contacts read. */
    fun searchQuery(): Subject<String> = search

    init {
        // skip(1) drops the initial empty value, so nothing is filtered before the user types.
        // debounce waits until typing has paused for 300 ms and uses only the latest text.
        // postValue is needed because debounce delivers on a background scheduler. Names match
        // ignoring case; phones match as a plain substring, so a query of 812 matches +628123.
        compositeDisposable.add(search.skip(1).debounce(300, TimeUnit.MILLISECONDS).subscribe { query ->
            filteredContacts.postValue(allContacts.filter { it.name.contains(query, true) || it.phone.contains(query) })
        })
    }

    /** Reads the phone's contacts that have a number, by name. */
    fun fetchContacts() {
        // The callbacks below use setValue, which LiveData allows only on the main thread.
        contactsLoading.value = true
        compositeDisposable.add(Observable.fromCallable { readContacts() }.compose(IoThreadScheduler()).subscribe({
            contactsLoading.value = false
            allContacts = it
            contacts.value = it
        }, {
            contactsLoading.value = false
            contactsError.value = it
        }))
    }

    /**
     * Loading and refreshing share the first-page LiveData, so both replace the list shown.
     */
    fun loadDebtors(page: Int) = fetchDebtors(page, debtors, debtorsLoading, debtorsError)

    fun refreshDebtors(page: Int) = fetchDebtors(page, debtors, debtorsLoading, debtorsError)

    fun loadMoreDebtors(page: Int) = fetchDebtors(page, moreDebtors, moreDebtorsLoading, moreDebtorsError)

    fun addDebtor(name: String, phone: String): LiveData<Resource<Debtor>> =
        compositeDisposable.call(api.addDebtor(DebtApi.DebtorRequest(name, phone)))

    private fun fetchDebtors(page: Int, into: MutableLiveData<List<Contact>>, loading: MutableLiveData<Boolean>, error: MutableLiveData<Throwable>) {
        loading.value = true
        // Each page is fetched with the current search text, and each debtor becomes a contact
        // with no photo.
        compositeDisposable.add(api.getDebtors(page, search.value.orEmpty()).compose(IoThreadScheduler()).subscribe({ list ->
            loading.value = false
            into.value = list.map { Contact(it.name, null, it.phone) }
        }, {
            loading.value = false
            error.value = it
        }))
    }

    /**
     * Does blocking I/O on the calling thread; fetchContacts runs it inside fromCallable.
     */
    private fun readContacts(): List<Contact> {
        val phone = ContactsContract.CommonDataKinds.Phone.NUMBER
        val name = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        val photo = ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
        // The projection order fixes the column indices used below: 0 name, 1 number, 2 photo.
        // Rows are sorted by name ascending, and a null cursor gives an empty list.
        val cursor = application.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(name, phone, photo), null, null, "$name ASC"
        ) ?: return emptyList()
        return cursor.use {
            // The number keeps only digits and '+', so '+62 812-3456' becomes '+628123456'. Each
            // phone number is its own row, so one person can appear several times.
            generateSequence { if (it.moveToNext()) Contact(it.getString(0).orEmpty(), it.getString(2), it.getString(1).orEmpty().replace(Regex("[^0-9+]"), "")) else null }
                .distinctBy { c -> c.name to c.phone }.toList()
        }
    }
}
