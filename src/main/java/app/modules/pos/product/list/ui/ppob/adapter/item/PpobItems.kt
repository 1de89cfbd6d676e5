package app.modules.pos.product.list.ui.ppob.adapter.item

import android.view.View
import androidx.annotation.DrawableRes

/**
 * A section of the PPOB product list.
 */
class PpobCategoryItem(val title: String, val description: String, @DrawableRes val productIcon: Int, val operators: List<PpobProductItem>)

/**
 * A product of a section; a tap offers its operators.
 */
class PpobProductItem(
    val productType: String, val productName: String, val description: String, val providers: List<PpobOperatorItem>,
    val onClick: (View) -> Unit
)

/**
 * An operator that sells a product, from [price].
 */
class PpobOperatorItem(val code: String, val name: String, val price: Double)

/**
 * A plan of an operator with the agent's selling [price].
 */
class OperatorPriceItem(
    val productType: String?, val operatorCode: String?, val code: String, val name: String, val description: String,
    val originalPrice: Double, var price: Double, val imageUrl: String?
)
