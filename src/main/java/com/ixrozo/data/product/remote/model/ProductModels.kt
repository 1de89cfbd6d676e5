package com.ixrozo.data.product.remote.model

import app.core.main.product.entity.BsaRegisterData
import com.google.gson.annotations.JsonAdapter
import com.ixrozo.data.product.remote.entity.adapter.InquiryValueTypeAdapter

/** A group of products (prepaid, postpaid) with its product types. */
data class Category(val code: String, val name: String, val types: List<ProductType> = emptyList())

data class ProductType(val code: String, val name: String)

/**
 * A provider of a product type, with the number prefixes that belong to it (mobile operators) and
 * its plans.
 */
data class Operator(
    val code: String,
    val name: String,
    val image: String? = null,
    val prefixes: List<String> = emptyList(),
    val plans: List<Plan> = emptyList(),
    /** A branchless-banking product's schemas, biller and pages (app.core.main.product.BSARegisterViewModel). */
    val items: List<BsaRegisterData.Item>? = null,
    val billerName: String? = null,
    val links: List<BsaRegisterData.Link>? = null
)

data class Plan(
    val code: String, val name: String, val price: Double, val description: String? = null,
    val imageUrl: String? = null, val terms: String? = null, val value: Double? = null
)

/** A value of an inquiry's detail, as its JSON shape tells: "string", "number" or "array" (of strings). */
@JsonAdapter(InquiryValueTypeAdapter::class)
data class InquiryValue(val type: String, val value: Any) {

    fun text(): String = when (value) {
        is List<*> -> value.joinToString("\n")
        is Number -> if (value.toDouble() % 1 == 0.0) value.toLong().toString() else value.toString()
        else -> value.toString()
    }
}
