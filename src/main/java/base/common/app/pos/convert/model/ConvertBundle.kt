package base.common.app.pos.convert.model

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator

/**
 * A stock record being turned into another unit: what it holds ([stock] pieces of [unitName]),
 * the [units] it may become, and the chosen target.
 */
class ConvertBundle(
    val name: String = "",
    val stock: Int = 0,
    val unitName: String = "",
    val price: Double = 0.0,
    val units: List<ProductUnit> = emptyList(),
    var stockId: Int = 0,
    var quantity: Int = 0,
    var targetCode: String = "",
    var targetSellPrice: Double = 0.0,
    var targetCostPrice: Double = 0.0,
    var targetQuantity: Int = 0,
    var targetProductId: Int = 0,
    var targetUnitName: String = "",
    var targetUnitId: Int = 0
) : JsonParcelable() {

    companion object {
        @JvmField
        val CREATOR = jsonCreator<ConvertBundle>()
    }
}
