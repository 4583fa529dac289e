/*
 * Checks that bridge calls reach SdkMgr and that its answers come back to the page as events. It
 * reads SdkMgr's messages from the log under its tag and the events from Page.
 */
package com.netease.xyh5;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UniSdkTest {
    private final Page page = new Page();

    /**
     * Collects the message of each SdkMgr log line, oldest first.
     */
    private static List<String> sdkLog() {
        return ShadowLog.getLogsForTag("SdkMgr").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void loginBringsTheAnswerThenTheChannels() throws Exception {
        // ntLogin stores the uid as "guest-" plus the device id and answers code 0. The page then
        // also gets its login channel, guest.
        page.call("loginRequest");
        JSONObject login = new JSONObject(Page.last("loginDone"));
        assertEquals(0, login.getInt("code"));
        assertTrue(login.getString("uid").startsWith("guest-"));
        assertEquals("guest", new JSONObject(Page.last("setOnlyAppChannel")).getString("loginChannel"));
        List<String> sent = Page.sent();
        // setOnlyAppChannel is the very last event sent, so it follows loginDone.
        assertTrue(sent.get(sent.size() - 1).contains("setOnlyAppChannel"));

        page.call("tryLogout");
        assertEquals("{\"code\":0}", Page.last("logoutDone"));
    }

    @Test
    public void paymentsAnswerUnpaidWithTheProduct() throws Exception {
        // The order returns with its product and count and with paid set to false by ntCheckOrder.
        page.call("paymentRequest", "gold_60", 2);
        JSONObject order = new JSONObject(Page.last("orderCheckDone"));
        assertEquals("gold_60", order.getString("productId"));
        assertEquals(2, order.getInt("count"));
        assertFalse(order.getBoolean("paid"));
        // The cart string passes through unparsed, as the order's goodscart field.
        page.call("payByGoodscart", "pack_1", 1, "[{\"id\":3}]");
        order = new JSONObject(Page.last("orderCheckDone"));
        assertEquals("pack_1", order.getString("productId"));
        assertEquals("[{\"id\":3}]", order.getString("goodscart"));
        assertFalse(order.getBoolean("paid"));
    }

    @Test
    public void propsGiveBackWhatWasSetOrTheDefault() throws Exception {
        page.call("setPropStr", "SERVER", "s1");
        assertEquals("s1", page.call("getPropStr", "SERVER"));
        assertEquals("s1", page.call("getPropStr", "SERVER", "none"));
        assertEquals("none", page.call("getPropStr", "NO_SUCH_PROP", "none"));
        page.call("setPropInt", "LEVEL", 12);
        // The bridge answers as a string, so 12 comes back as "12". A missing key parses the
        // default, which gives 5.
        assertEquals("12", page.call("getPropInt", "LEVEL", 0));
        assertEquals("5", page.call("getPropInt", "NO_SUCH_INT", 5));
        // The chosen language is stored as the LANGUAGE_CODE property.
        page.call("setSDKLang", "vi");
        assertEquals("vi", page.call("getPropStr", "LANGUAGE_CODE"));
    }

    @Test
    public void appInfoCarriesDeviceDisplayCutoutAndPermission() throws Exception {
        page.call("getAppInfo");
        JSONObject info = new JSONObject(Page.last("setAppInfo"));
        // os_name is SdkMgr.getPlatform's value.
        assertEquals("ad", info.getString("os_name"));
        assertTrue(info.getInt("w") > 0 && info.getInt("h") > 0);
        assertEquals(0, info.getInt("hasCutout"));
        assertEquals(0, info.getInt("phone_st_per"));
        assertTrue(new JSONObject(Page.last("setAppChannel")).getBoolean("isFirstLogin"));
    }

    @Test
    public void viewsAndDataCallsReachTheSdk() throws Exception {
        // Each view call becomes an ntOpenView log line. An empty parameter leaves "compact : ",
        // and array arguments arrive as JSON text.
        page.call("userCompactRequestWithVal", 1);
        page.call("openQRCodeScanner", "scan");
        page.call("openCustomerServiceView", "faq");
        page.call("ntOpenWebView", "http://127.0.0.1/notice");
        page.call("uploadUserInfo", "{\"role\":\"hero\"}");
        // sendUpdateResLog is logged as the custom event updateRes with the count as its
        // parameter.
        page.call("sendUpdateResLog", 3);
        page.call("exceSdkExtendFunc", "x", "{\"methodId\":\"share\"}");
        page.call("querySkuDetails", "gold_60");
        List<String> log = sdkLog();
        assertTrue(log.contains("open view compact : no screen here"));
        assertTrue(log.contains("open view qrCodeScanner [\"scan\"]: no screen here"));
        assertTrue(log.contains("open view customerService [\"faq\"]: no screen here"));
        assertTrue(log.contains("open view webView http://127.0.0.1/notice: no screen here"));
        assertTrue(log.contains("user info [\"{\\\"role\\\":\\\"hero\\\"}\"]"));
        assertTrue(log.contains("event updateRes 3"));
        assertTrue(log.contains("extend {\"methodId\":\"share\"}"));
        assertTrue(log.stream().anyMatch(l -> l.startsWith("extend") && l.contains("gold_60")));
    }
}
