/*
 * Opens a date picker on click and writes the chosen day into dateText as yyyy-MM-dd. onClick
 * seeds the dialog from the year, month and day held on b(activity) and keeps the dialog in
 * activity.o. DateSetListener writes the picked values back there, so the next opening starts on
 * the last chosen day.
 */
package app.activity.dialog

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import app.activity.model.DatePickerTitleProvider
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import java.text.SimpleDateFormat
import java.util.Locale

class DatePickerClickListener(
    private val activity: HyprMXRequiredInformationActivity,
    private val dateText: EditText,
    private val titleProvider: DatePickerTitleProvider
) : View.OnClickListener {

    inner class DateSetListener : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            // Locale.US keeps the formatted digits and separators fixed whatever the device locale
            // is.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            HyprMXRequiredInformationActivity.a(activity).clear()
            HyprMXRequiredInformationActivity.a(activity).set(year, month, dayOfMonth)
            val date = HyprMXRequiredInformationActivity.a(activity).time
            dateText.setText(sdf.format(date))
            // The month arrives zero-based, as DatePicker reports it, and is stored unchanged
            // because onClick passes it straight back to the DatePickerDialog constructor.
            HyprMXRequiredInformationActivity.b(activity).a = year
            HyprMXRequiredInformationActivity.b(activity).b = month
            HyprMXRequiredInformationActivity.b(activity).c = dayOfMonth
        }
    }

    override fun onClick(v: View?) {
        // The same wrapped listener object goes to both the dialog and the WindowAttachListener
        // below.
        val onDateSetListener: HyprMXRequiredInformationActivity.b = HyprMXRequiredInformationActivity.b.b.a(DateSetListener())
        activity.o = DatePickerDialog(
            activity, onDateSetListener, HyprMXRequiredInformationActivity.b(activity).a, HyprMXRequiredInformationActivity.b(activity).b, HyprMXRequiredInformationActivity.b(activity).c
        )
        activity.o!!.setTitle(titleProvider.title())
        if (!activity.isFinishing) {
            activity.o!!.show()
        }
        // The listener gets notified when the dialog window attaches or detaches
        activity.o!!.window!!.decorView.viewTreeObserver.addOnWindowAttachListener(
            WindowAttachListener(onDateSetListener)
        )
    }
}
