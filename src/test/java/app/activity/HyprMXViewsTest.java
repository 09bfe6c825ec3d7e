/*
 * Checks three HyprMX pieces against a real HyprMXRequiredInformationActivity built by
 * Robolectric. The date tests click a field, work the dialog the activity holds, and read back the
 * field's text and the next dialog's date. The list test checks that a click hands the clicked
 * view and the item list over unchanged. The web view test drives the shadow's page-finished
 * events to see when history is cleared, then clicks the close button to reach the presenter.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.activity.dialog.DatePickerClickListener;
import app.activity.dialog.ListItemClickListener;
import app.activity.webview.CloseableWebViewView;

import com.hyprmx.android.R;
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HyprMXViewsTest
{
    private HyprMXRequiredInformationActivity m_activity;

    @Before
    public void set_up()
    {
        m_activity = Robolectric.buildActivity(HyprMXRequiredInformationActivity.class).setup().get();
    }

    @Test
    public void picked_date_is_written_and_the_next_dialog_opens_at_it()
    {
        EditText date_field = new EditText(m_activity);
        // The lambda serves as the DatePickerTitleProvider, and its text becomes the dialog's
        // title.
        date_field.setOnClickListener(new DatePickerClickListener(m_activity, date_field, () -> "Date of birth"));
        // The first dialog opens at the values set in these three lines, as the year and month
        // checks below confirm: 2001 and 6.
        HyprMXRequiredInformationActivity.b(m_activity).a = 2001;
        HyprMXRequiredInformationActivity.b(m_activity).b = 6;
        HyprMXRequiredInformationActivity.b(m_activity).c = 14;

        date_field.performClick();
        DatePickerDialog dialog = m_activity.o;
        assertTrue(dialog.isShowing());
        assertEquals("Date of birth", shadowOf(dialog).getTitle());
        assertEquals(2001, dialog.getDatePicker().getYear());
        assertEquals(6, dialog.getDatePicker().getMonth());

        // DatePicker months count from zero, so month 2 is March, and the field is expected to
        // read "2024-03-05".
        dialog.updateDate(2024, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted work on the main looper finish before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", date_field.getText().toString());

        // A second click opens a fresh dialog, and it starts at the date picked last, 2024 / 2 /
        // 5, not at the values set before the first click.
        date_field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2024, m_activity.o.getDatePicker().getYear());
        assertEquals(2, m_activity.o.getDatePicker().getMonth());
        assertEquals(5, m_activity.o.getDatePicker().getDayOfMonth());

        // Once the dialog's window has gone, its date listener no longer reaches the activity.
        m_activity.o.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Had the listener still reached the field, these calls would write 1999-01-01; the
        // unchanged text shows they do not.
        m_activity.o.onDateChanged(m_activity.o.getDatePicker(), 1999, 0, 1);
        m_activity.o.onClick(m_activity.o, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024-03-05", date_field.getText().toString());
    }

    @Test
    public void list_click_hands_the_view_and_items_to_the_activity()
    {
        // assertSame below proves the listener hands over this very list, not a copy.
        List<String> items = new ArrayList<>(List.of("Male", "Female"));
        View clicked = new View(m_activity);
        clicked.setOnClickListener(new ListItemClickListener(m_activity, items));

        clicked.performClick();

        assertSame(items, m_activity.m_clicked_items);
        assertSame(clicked, m_activity.m_clicked_view);
    }

    @Test
    public void web_view_clears_history_only_when_asked_and_close_tells_the_presenter()
    {
        LinearLayout container = (LinearLayout) LayoutInflater.from(m_activity).inflate(R.layout.hyprmx_closeable_web_view, null);
        CloseableWebViewView view = new CloseableWebViewView(container);
        List<String> closes = new ArrayList<>();
        // Each close appends one entry, so a double call would show up as two.
        view.setPresenter(() -> closes.add("closed"));
        WebView web_view = container.findViewById(R.id.hyprmx_webview);
        assertTrue(web_view.getSettings().getJavaScriptEnabled());

        // With false, even a finished page leaves the history alone.
        view.loadUrl("https://example.com/terms", false);
        shadowOf(web_view).getWebViewClient().onPageFinished(web_view, "https://example.com/terms");
        assertFalse(shadowOf(web_view).wasClearHistoryCalled());

        view.loadUrl("https://example.com/privacy", true);
        // With true, the URL loads at once, but clearing waits for the page to finish.
        assertEquals("https://example.com/privacy", shadowOf(web_view).getLastLoadedUrl());
        assertFalse(shadowOf(web_view).wasClearHistoryCalled());
        shadowOf(web_view).getWebViewClient().onPageFinished(web_view, "https://example.com/privacy");
        assertTrue(shadowOf(web_view).wasClearHistoryCalled());

        container.findViewById(R.id.hyprmx_close_button).performClick();
        assertEquals(List.of("closed"), closes);
    }
}
