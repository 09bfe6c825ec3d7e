package com.drarotra;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Places ad views in one RelativeLayout laid over the game's view.
 */
public class AdvertisingUtilities
{
    public enum ViewPosition
    {
        Top,
        Bottom
    }

    private static RelativeLayout s_activity_layout = null;

    /**
     * Makes the overlay on first use and empties it.
     */
    public static RelativeLayout get_cleaned_activity_layout()
    {
        RelativeLayout layout = get_layout();
        layout.removeAllViews();
        return layout;
    }

    /**
     * Adds the layout to the activity's content, once.
     */
    public static void add_layout_to_unity(RelativeLayout layout)
    {
        if (layout.getParent() != null)
        {
            return;
        }

        NativeUtilities.get_activity().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the overlay's content at the top or bottom of the screen, centred.
     */
    public static void set_layout_position(ViewPosition position)
    {
        int vertical_gravity = (position == ViewPosition.Top) ? Gravity.TOP : Gravity.BOTTOM;
        get_layout().setGravity(Gravity.CENTER_HORIZONTAL | vertical_gravity);
    }

    public static void set_activity_layout_visible(boolean visible)
    {
        get_layout().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes the view out of the overlay.
     */
    public static void reset_activity_layout(View view)
    {
        get_layout().removeView(view);
    }

    private static RelativeLayout get_layout()
    {
        if (s_activity_layout == null)
        {
            s_activity_layout = new RelativeLayout(NativeUtilities.get_activity());
        }

        return s_activity_layout;
    }
}
