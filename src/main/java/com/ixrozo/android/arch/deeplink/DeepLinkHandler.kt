package com.ixrozo.android.arch.deeplink

import android.content.Context
import android.net.Uri

/**
 * Reads the link the app was opened with: its page (the link's host) and query parameters.
 */
class DeepLinkHandler private constructor() {

    fun handle(uri: Uri, onLink: (Map<String, String>) -> Unit, onNoLink: () -> Unit) {
        val page = uri.host
        if (page.isNullOrEmpty()) {
            onNoLink()
        } else {
            onLink(uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() } + ("page" to page))
        }
    }

    companion object {
        private val instance = DeepLinkHandler()

        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context) = instance
    }
}
