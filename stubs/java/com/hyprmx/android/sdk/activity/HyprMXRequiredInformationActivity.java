// Stand-in for HyprMX's required-information activity (an ad SDK, not served), in the names the
// project's listeners use: a(activity) its Calendar, b(activity) the held date, b the wrapping
// date listener, and a(activity, items, view) keeping a clicked list item where a caller can read it.
package com.hyprmx.android.sdk.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.List;

public class HyprMXRequiredInformationActivity extends Activity
{
    public DatePickerDialog o;
    public List<?> m_clicked_items;
    public View m_clicked_view;
    private final Calendar m_calendar = Calendar.getInstance();
    private final c m_held_date = new c();

    public static Calendar a(HyprMXRequiredInformationActivity activity)
    {
        return activity.m_calendar;
    }

    public static c b(HyprMXRequiredInformationActivity activity)
    {
        return activity.m_held_date;
    }

    public static void a(HyprMXRequiredInformationActivity activity, List<?> items, View view)
    {
        activity.m_clicked_items = items;
        activity.m_clicked_view = view;
    }

    /**
     * The held date: year, zero-based month and day, today at first.
     */
    public static class c
    {
        public int a;
        public int b;
        public int c;

        c()
        {
            Calendar today = Calendar.getInstance();
            a = today.get(Calendar.YEAR);
            b = today.get(Calendar.MONTH);
            c = today.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * A date listener handing on to its delegate until a() lets go of it.
     */
    public static class b implements DatePickerDialog.OnDateSetListener
    {
        public static final Factory b = new Factory();
        private DatePickerDialog.OnDateSetListener m_delegate;

        b(DatePickerDialog.OnDateSetListener delegate)
        {
            m_delegate = delegate;
        }

        public void a()
        {
            m_delegate = null;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day_of_month)
        {
            if (m_delegate != null)
            {
                m_delegate.onDateSet(view, year, month, day_of_month);
            }
        }

        public static class Factory
        {
            public b a(DatePickerDialog.OnDateSetListener delegate)
            {
                return new b(delegate);
            }
        }
    }
}
