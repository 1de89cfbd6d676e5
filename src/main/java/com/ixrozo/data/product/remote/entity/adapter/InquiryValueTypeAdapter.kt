/*
 * Gson hands each InquiryValue element to deserialize, which picks a tag from the element's JSON
 * shape and stores a matching Kotlin value beside it: a String, a Number or a List of String.
 */
package com.ixrozo.data.product.remote.entity.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.ixrozo.data.product.remote.model.InquiryValue

import java.lang.reflect.Type

// Tags an inquiry value as "string", "number" or "array" depending on its JSON shape.
class InquiryValueTypeAdapter : JsonDeserializer<InquiryValue> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): InquiryValue? {
        return if (json != null) when {
            json.isJsonPrimitive -> json.asJsonPrimitive.run {
                // Strings are checked before numbers, so "42" stays a string. A boolean matches
                // neither and is stored as its text under the string tag, so true becomes "true".
                when {
                    isString -> InquiryValue(
                        type = "string",
                        value = asString
                    )
                    isNumber -> InquiryValue(
                        type = "number",
                        value = asNumber
                    )
                    else -> InquiryValue(
                        type = "string",
                        value = json.asString
                    )
                }
            }
            json.isJsonArray -> {
                val listType = object : TypeToken<List<String>>() {}.type
                // Gson's String adapter also accepts numbers and booleans, so [1, "a"] yields
                // ["1", "a"]. If context is null, result is null and an empty list is stored.
                val result = context?.deserialize(json, listType) as? ArrayList<String>
                InquiryValue(
                    type = "array",
                    value = (result ?: arrayListOf()).toList()
                )
            }
            else -> InquiryValue(
                type = "string",
                value = json.asString
            )
        } else null
    }
}
