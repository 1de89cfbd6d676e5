package com.ixrozo.android.send.data

/**
 * A shipment being filled in, step by step: the receiver and the district it goes to, the parcel,
 * and the courier's service chosen for it.
 */
class FormRequest {
    var receiverName: String = ""
    var receiverPhone: String = ""
    var receiverAddress: String = ""
    var coverageId: String = ""
    var coverageName: String = ""
    var itemName: String = ""
    var weight: Double = 0.0
    var length: Double = 0.0
    var width: Double = 0.0
    var height: Double = 0.0
    var weightUnitId: Int = 0
    var volumeUnitId: Int = 0
    var rateId: String = ""
}
