/*
 * Checks under Robolectric that the shared focus cursor view follows whichever registered view
 * holds focus. Two buttons of different sizes are registered with FocusHighlightHelper and focused
 * in turn. After the main looper runs for a simulated second, the cursor must be visible and take
 * the focused button's width, height and vertical window position.
 */
package com.melsavio.focuslib.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melsavio.focuslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusHighlightHelperTest {
    @Test
    public void cursorFollowsFocusAcrossTwoViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        Button first = new Button(activity);
        Button second = new Button(activity);
        layout.addView(first, new LinearLayout.LayoutParams(100, 50));
        layout.addView(second, new LinearLayout.LayoutParams(200, 80));
        activity.setContentView(layout);
        // The flag is static, so a value left by an earlier test in the same process would carry
        // over. Setting it here keeps the VISIBLE checks from depending on test order.
        FocusHighlightHelper.hideMetroCursorView = false;
        // With needsScale(false) the test expects the cursor to match each button's laid-out size
        // exactly: 100 wide for the first, 200 by 80 for the second.
        FocusHighlightOptions options = new FocusHighlightOptions.Builder().needsScale(false).build();
        FocusHighlightHelper.focusHighlightView(first, options);
        FocusHighlightHelper.focusHighlightView(second, options);
        shadowOf(Looper.getMainLooper()).idle();

        first.requestFocus();
        // idleFor runs every main-looper task due within one simulated second, including delayed
        // ones that a plain idle() would leave queued. The cursor is read only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View cursor = activity.findViewById(R.id.cz_focus_cursor_view);
        assertEquals(View.VISIBLE, cursor.getVisibility());
        assertEquals(100, cursor.getWidth());

        second.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        int[] cursorAt = new int[2];
        second.getLocationInWindow(at);
        cursor.getLocationInWindow(cursorAt);
        assertEquals(View.VISIBLE, cursor.getVisibility());
        assertEquals(200, cursor.getWidth());
        assertEquals(80, cursor.getHeight());
        // Only the vertical window position is compared with the second button's.
        assertEquals(at[1], cursorAt[1]);
    }
}
