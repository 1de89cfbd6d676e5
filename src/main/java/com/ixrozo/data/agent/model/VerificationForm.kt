package com.ixrozo.data.agent.model

import com.google.gson.JsonObject

/**
 * A verification's form: its documents ([groups]), each a group of fields to fill.
 */
data class VerificationForm(val groups: List<Group> = emptyList()) {

    data class Group(val id: Int, val title: String, val fields: List<Field> = emptyList())

    /**
     * One field: [type] is "nik", "photo", "address" or "text"; an address names its [parts]
     * (province, city, district, village, postalCode, address, map), each with its "label"; a
 * "dropdown" names the [url] that lists its options.
     */
    data class Field(
        val id: Int,
        val type: String,
        val label: String,
        val description: String = "",
        val isRequired: Boolean = true,
        val parts: JsonObject? = null,
        val url: String? = null
    )
}
