package app.activity.dialog

import android.view.ViewTreeObserver
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity

/**
 * When the date dialog's window goes away, its wrapped date listener lets go of its delegate, so
 * the closed dialog keeps no hold on the activity.
 */
class WindowAttachListener(private val onDateSetListener: HyprMXRequiredInformationActivity.b) :
    ViewTreeObserver.OnWindowAttachListener {
    override fun onWindowAttached() {
    }

    override fun onWindowDetached() {
        onDateSetListener.a()
    }
}
