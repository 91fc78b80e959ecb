/*
 * Checks that a new InvisibleView starts INVISIBLE and measures to its minimum size, bounded or
 * replaced by the measure specs.
 */
package view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvisibleViewTest {
    @Test
    public void measuresItsMinimumOrTheExactSpecAndStartsInvisible() {
        InvisibleView view = new InvisibleView(RuntimeEnvironment.getApplication());
        assertEquals(View.INVISIBLE, view.getVisibility());

        view.setMinimumWidth(48);
        view.setMinimumHeight(30);
        // AT_MOST 300 leaves the 48 minimum width as it is, while EXACTLY 120 replaces the 30
        // minimum height.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY));
        assertEquals(48, view.getMeasuredWidth());
        assertEquals(120, view.getMeasuredHeight());

        // AT_MOST 20 cuts the 48 minimum width down to 20, and UNSPECIFIED leaves the height at
        // its 30 minimum.
        view.measure(MeasureSpec.makeMeasureSpec(20, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(20, view.getMeasuredWidth());
        assertEquals(30, view.getMeasuredHeight());
    }
}
