package app.core.feature.data.model

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator

/**
 * A premium reward as a prize ([type] "item") or as balance ("balance"): its worth in rupiah, the
 * referred premium agents it takes ([recruitCount]), its icon's name and where the agent stands
 * ([status]: "achieved", "ongoing", "next" or "claimed").
 */
data class PrizeItem(
    val id: Int = 0, val name: String = "", val type: String = "", val price: Double = 0.0,
    val recruitCount: Int = 0, val iconType: String = "", val status: String = ""
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<PrizeItem>()
    }
}
