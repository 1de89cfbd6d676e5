package com.ixrozo.android.recharge.model

/**
 * A group of PPOB products (pulsa, data, electricity...), each with the operators that sell it.
 */
class ProductCategory(val title: String = "", val descriptionRes: String = "", val products: List<Product> = emptyList()) {

    class Product(val type: String = "", val name: String = "", val description: String = "", val options: List<Option> = emptyList())

    class Option(val code: String = "", val name: String = "", val price: Double = 0.0)
}
