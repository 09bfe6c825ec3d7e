// Stand-in for HyprMX's closeable web view contract (an ad SDK, not served), in the names the
// project's view uses: b is the view, a its presenter, whose b() closes it.
package com.hyprmx.android.sdk.webview

interface CloseableWebViewContract {
    interface a {
        fun b()
    }

    interface b {
        var presenter: a
    }
}
