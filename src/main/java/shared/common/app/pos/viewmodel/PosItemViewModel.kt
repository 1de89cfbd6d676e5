/*
 * Backs an item form. It loads the unit options once when created, looks up product names for
 * typed text, and saves an item as new or as an update. All name lookups feed the single
 * nameSuggestions stream, and each search swaps in a fresh request behind it.
 */
package shared.common.app.pos.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.data.pos.PosApi
import shared.common.app.pos.data.entity.PosItemEntity
import shared.common.app.pos.data.entity.PosItemOption

/**
 * The item form: the units to choose from, names of known products for what is typed, and saving
 * the item into the catalogue.
 */
class PosItemViewModel(private val api: PosApi) : BaseViewModel() {

    val unitOptions: LiveData<Resource<List<PosItemOption>>> = compositeDisposable.call(api.getUnits())

    private val names = MutableLiveData<Resource<List<String>>>()

    private var nameSource: LiveData<Resource<List<String>>>? = null

    private val nameObserver = Observer<Resource<List<String>>> { names.value = it }

    val nameSuggestions: LiveData<Resource<List<String>>> = names

    fun searchName(text: String) {
        // Detaching the earlier request first means its late results can no longer overwrite a
        // newer search, and no observer stays on old sources.
        nameSource?.removeObserver(nameObserver)
        nameSource = compositeDisposable.call(api.getNames(text)).also { it.observeForever(nameObserver) }
    }

    fun saveItem(item: PosItemEntity, isNew: Boolean): LiveData<Resource<Unit>> {
        val request = PosApi.ItemRequest(item.name, item.price, item.priceBase, item.barcode, item.stock, item.minimumStock, item.unitId)
        // map { } discards the response body, so creating and updating both yield Unit.
        return compositeDisposable.call((if (isNew) api.createItem(request) else api.updateItem(item.id, request)).map { })
    }
}
