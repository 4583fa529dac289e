/*
 * Drives the on-screen input box through the openKeyboard and closeKeyboard bridge calls and
 * checks its placement, text and lift.
 */
package com.netease.xyh5;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputViewTest {
    private final Page page = new Page();

    /**
     * closeKeyboard only hides the box, so it stays a child of rootLayout. The AssertionError
     * means openKeyboard was never called.
     */
    private Xyqh5InputView box() {
        for (int i = 0; i < page.root.getChildCount(); i++) {
            if (page.root.getChildAt(i) instanceof Xyqh5InputView) {
                return (Xyqh5InputView) page.root.getChildAt(i);
            }
        }
        throw new AssertionError("no input view in rootLayout");
    }

    @Test
    public void openKeyboardShowsTheBoxAndTypingReachesThePage() throws Exception {
        // The order is text, type, left, top, width and height, then text size. The last 8 caps
        // the text: "hi" plus ten typed letters comes back as "hiabcdef".
        page.call("openKeyboard", "hi", "text", 10, 900, 300, 80, 24, 0, false, 8);
        Xyqh5InputView box = box();
        assertEquals(View.VISIBLE, box.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertArrayEquals(new int[]{10, 900, 300, 80}, new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});
        assertEquals(24f, box.getTextSize(), 0.01);
        box.getText().append("abcdefghij");
        assertEquals("{\"text\":\"hiabcdef\"}", Page.last("nativeInputChange"));
        page.call("closeKeyboard");
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void adjustLocationLiftsABoxBelowTheVisibleBottomOnly() throws Exception {
        page.call("openKeyboard", "", "password", 0, 900, 300, 80, 24, 0, false, 0);
        // The box spans from 900 to 980. A visible bottom of 700 needs a lift of 980 - 700 = 280,
        // while 1000 needs none. A hidden box returns 0.
        assertEquals(280, box().adjustLocation(700));
        assertEquals(0, box().adjustLocation(1000));
        page.call("closeKeyboard");
        assertEquals(0, box().adjustLocation(700));
    }
}
