package com.netease.xyh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    @Test
    public void startLoadsTheGameUnderTheLaunchView() throws Exception {
        Page page = new Page();
        assertEquals("http://127.0.0.1:8080/index.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(page.webView, page.root.getChildAt(0));
        assertNotNull(page.client.getPlugin("Launch"));
        assertEquals("testxxxx", page.call("test"));
        assertEquals("", page.call("noSuchMethod"));
    }
}
