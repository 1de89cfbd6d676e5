package shared.common.app.pos.data.entity

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator

/**
 * An item of the catalogue (or one being made), as the item form edits it; [catalogId] is the
 * product's id, which the stock records hang on.
 */
data class PosItemEntity(
    val id: Int = 0,
    val catalogId: Int = 0,
    val name: String = "",
    val quantity: Int = 0,
    val minimumStock: Int = 0,
    val price: Double = 0.0,
    val priceBase: Double = 0.0,
    val barCode: String = "",
    val hasStock: Boolean = false,
    val stock: Int = 0,
    val unitName: String = "",
    val unitId: Int = 0
) : JsonParcelable() {

    val productId: Int get() = catalogId

    val barcode: String get() = barCode

    companion object {
        @JvmField
        val CREATOR = jsonCreator<PosItemEntity>()
    }
}
