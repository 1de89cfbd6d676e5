package lib.core.data.config

import lib.core.api.ApiClient

/**
 * Where the app's server is (res/values/config.xml's api_base_url), for addresses the app builds itself.
 */
class ApiConfig {
    val baseUrl: String get() = ApiClient.getInstance().config.baseUrl
}
