/*
 * Loads a URL into an off-screen WebView with the given request headers. Once the page finishes,
 * it sends the page to the system print service as a job named jobName.
 */
package lib.common.pos.print

import android.content.Context
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Prints a page of the app's server (a receipt or a record, fetched with [print]'s headers)
 * through the device's print service.
 */
class HtmlPrinter(private val context: Context) {

    companion object {
        /**
         * Strong references keep each loading WebView alive until onPageFinished removes it.
         */
        private val webViews = mutableSetOf<WebView>()
    }

    fun print(context: Context, jobName: String, header: Map<String, String>, content: String) {
        WebView(context).also { webViews.add(it) }.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                    printManager.print(jobName, view.createPrintDocumentAdapter(jobName), null)
                    webViews.remove(view)
                }
            }
            // content is loaded as a URL, not as HTML markup.
            loadUrl(content, header)
        }
    }

    fun show(context: Context, jobName: String, header: Map<String, String>, content: String) = print(context, jobName, header, content)
}
