package lib.core.data.local

import android.app.Application
import com.ixrozo.android.R
import javax.inject.Inject
import lib.core.api.ApiClient

/**
 * The environment the app runs against, read from the app's settings (res/values/config.xml).
 */
class StaticVariableHandler @Inject constructor(application: Application) {

    val config = ApiClient.Config(baseUrl = application.getString(R.string.api_base_url))
}
