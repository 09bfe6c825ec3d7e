/*
 * Forwards each click to the activity's static a, passing the activity, the item list given at
 * construction and the clicked view.
 */
package app.activity.dialog

import android.view.View
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity

class ListItemClickListener(private val activity: HyprMXRequiredInformationActivity, private val items: MutableList<*>) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        HyprMXRequiredInformationActivity.a(activity, items, v)
    }
}
