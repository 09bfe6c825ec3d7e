/*
 * Implements the view side of CloseableWebViewContract over a container's WebView and close
 * button. Init turns on JavaScript, DOM storage and wide-viewport layout for the WebView, and
 * sends close-button clicks to presenter.b(). loadUrl can ask for the history to be wiped, and the
 * WebViewClient acts on that request when a page finishes loading.
 */
package app.activity.webview

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.hyprmx.android.R
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.webview.CloseableWebViewContract

class CloseableWebViewView(webViewContainer: LinearLayout) : CloseableWebViewContract.b {

    /**
     * lateinit, so it must be assigned before the close button is clicked, or reading it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: CloseableWebViewContract.a
    /**
     * Set by loadUrl and reset by the next onPageFinished call, so each request clears the history
     * once.
     */
    private var clearHistoryPending = false
    internal val webView: WebView
    internal val container: LinearLayout = webViewContainer

    init {
        webView = container.findViewById(R.id.hyprmx_webview)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                if (clearHistoryPending) {
                    clearHistoryPending = false
                    webView.clearHistory()
                }
                super.onPageFinished(view, url)
            }
        }

        container.findViewById<ImageView>(R.id.hyprmx_close_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                HyprMXLog.d("Closing new window.")
                presenter.b()
            }
        })
    }

    fun loadUrl(url: String, clearHistoryAfterPageLoad: Boolean) {
        clearHistoryPending = clearHistoryAfterPageLoad
        webView.loadUrl(url)
    }
}
