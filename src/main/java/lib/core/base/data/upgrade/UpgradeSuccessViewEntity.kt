package lib.core.base.data.upgrade

import com.ixrozo.android.pos.data.JsonParcelable
import com.ixrozo.android.pos.data.jsonCreator

/**
 * What the success screen of an upgrade to [level] says.
 */
data class UpgradeSuccessViewEntity(val level: String, val title: String, val description: String, val buttonText: String) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<UpgradeSuccessViewEntity>()
    }
}
