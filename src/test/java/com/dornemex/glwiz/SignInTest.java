/*
 * Checks sign-in against the local test server, whose calls are recorded in server.calls. A new
 * device is registered, its record goes to mfdevsystem and its two 36-character tokens to
 * mfksystem and mfpsystem. Its ad settings are copied into Common, and the page is told through
 * onAuthResult. A stored device starts without the server for six hours and then checks its
 * tokens, and server errors or an absent server are handled as shown. Smaller tests cover the
 * page's JSON calls, building request JSON, and the FileHandler storage the other tests read.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class SignInTest extends AppHost {

    /**
     * Values that differ from one another, so each can be traced into its own Common field.
     */
    @Override
    protected JSONObject settings() throws Exception {
        return super.settings().put("useDFPBanner", 0).put("interstitialSkipSeconds", 45)
                .put("videoPrerollRatio", 0.5).put("shouldSkipFirstPreroll", "YES");
    }

    private static String file(String name) {
        // A missing file reads as an empty string, as the FileHandler test checks.
        return new FileHandler(name, RuntimeEnvironment.getApplication()).read();
    }

    @Test
    public void newDeviceIsRegisteredStoredAndSynced() throws Exception {
        signIn();
        // A new device makes exactly these three calls, in this order.
        assertEquals(Arrays.asList("getURL", "getKeys", "checkNewDevice"), server.calls);
        JSONObject stored = new JSONObject(file("mfdevsystem")).getJSONObject("resp");
        assertEquals("101", stored.getJSONObject("devicebox").getString("deviceID"));
        assertTrue(stored.getString("DevStored").length() > 0);
        assertEquals(36, file("mfksystem").length());
        assertEquals(36, file("mfpsystem").length());
        assertEquals(0, Common.useDFPBanner);
        assertEquals(45, Common.interstitialSkipSeconds);
        assertEquals(0.5, Common.videoPrerollRatio, 0);
        assertEquals("YES", Common.shouldSkipFirstPreroll);
        assertNotNull(activity.oBanner);
        assertNotNull(activity.mInterstitial);
        String result = lastPageCall("javascript:onAuthResult(");
        // The page gets the device record but no tokens.
        assertTrue(result, result.contains("\"deviceID\":\"101\"") && !result.contains("token"));
    }

    @Test
    public void storedDeviceStartsWithoutLoginForSixHoursThenChecksItsTokens() {
        signIn();
        // One minute short of six hours, the stored device starts on getURL alone; two more
        // minutes pass the limit, and checkTokens follows.
        idle(6 * 3600 * 1000 - 60000);
        signIn();
        assertEquals(Arrays.asList("getURL"), server.calls);

        idle(2 * 60000);
        signIn();
        assertEquals(Arrays.asList("getURL", "checkTokens"), server.calls);
        assertTrue(lastPageCall("javascript:onAuthResult(").contains("\"deviceID\":\"101\""));
    }

    @Test
    public void serverErrorsReachThePage() {
        // Wrong keys are refused; the server's error text reaches the page, and no device record
        // is stored.
        Common.pk = "wrong";
        Common.ps = "wrong";
        signIn();
        assertTrue(lastPageCall("javascript:onAuthResult(").contains("\"Error\":\"Wrong API keys\""));
        assertEquals("", file("mfdevsystem"));

        // With pk empty and unknown tokens stored, the keys are fetched, and then checkTokens
        // rejects the token.
        Common.pk = "";
        new FileHandler("mfksystem", activity).write("unknown");
        new FileHandler("mfpsystem", activity).write("unknown");
        signIn();
        assertEquals(Arrays.asList("getURL", "getKeys", "checkTokens"), server.calls);
        assertTrue(lastPageCall("javascript:onAuthResult(").contains("\"Error\":\"Unknown token\""));
    }

    @Test
    public void withNoServerTheStoredDeviceStartsAfterThreeTries() {
        signIn();
        // With the server stopped and the keys cleared, the device stored by the first sign-in is
        // still reported to the page.
        server.stop();
        Common.pk = "";
        Common.ps = "";
        signIn();
        assertTrue(lastPageCall("javascript:onAuthResult(").contains("\"deviceID\":\"101\""));
    }

    @Test
    public void pageCallsReachTheServer() throws Exception {
        launch();
        auth.tryAuth();
        waitFor("onAuthResult", () -> pageGot("javascript:onAuthResult("));
        assertTrue(auth.getDevice().contains("\"deviceID\":\"101\""));
        auth.setDevice("{}");
        assertEquals("{}", auth.getDevice());

        // jsonCall hands the server's answer to the named success or error function on the page.
        auth.jsonCall("?f=getCurrentIP", "ok", "err");
        waitFor("ok", () -> pageGot("javascript:ok("));
        assertTrue(lastPageCall("javascript:ok(").contains("127.0.0.1"));

        auth.jsonCall("?f=getGuide&channel=7", "ok", "err");
        waitFor("err", () -> pageGot("javascript:err("));
        assertTrue(lastPageCall("javascript:err(").contains("Unknown action getGuide"));

        auth.jsonCall("?f=get%41", "ok", "err2");
        waitFor("err2", () -> pageGot("javascript:err2("));
        assertTrue("the WebView decodes the URL", Uri.decode(lastPageCall("javascript:err2(")).contains("Unknown action get%41"));
    }

    @Test
    public void addAPIKeysOverwritesTheKeysInTheSameObject() throws Exception {
        Common.pk = "key";
        JSONObject json = new JSONObject().put("action", "old").put("other", 1);
        // addAPIKeys changes and returns the same object: action is replaced, APIKey is added, and
        // other fields stay.
        assertSame(json, Common.addAPIKeys(json, "new"));
        assertEquals("new", json.getString("action"));
        assertEquals("key", json.getString("APIKey"));
        assertEquals(1, json.getInt("other"));
    }

    @Test
    public void queryPairsBecomeJsonWithTheKeysAndStoredTokens() throws Exception {
        launch();
        new FileHandler("mfksystem", activity).write("tok");
        new FileHandler("mfpsystem", activity).write("pass");
        // Each query pair becomes a field: f is stored as action, and a pair with no = gets an
        // empty value. The stored tokens are added as token and pw.
        JSONObject json = auth.getJSONFromQuery("page.aspx?f=getGuide&empty&id=3");
        assertEquals("getGuide", json.getString("action"));
        assertEquals("", json.getString("empty"));
        assertEquals("3", json.getString("id"));
        assertEquals("tok", json.getString("token"));
        assertEquals("pass", json.getString("pw"));
    }

    @Test
    public void fileHandlerWritesReadsAndDeletes() {
        FileHandler handler = new FileHandler("somefile", RuntimeEnvironment.getApplication());
        // A missing file reads as empty and cannot be deleted; each write replaces the content,
        // and non-ASCII text survives the round trip.
        assertEquals("", handler.read());
        assertFalse(handler.delete());
        assertTrue(handler.write("first"));
        assertTrue(handler.write("second"));
        assertEquals("second", handler.read());
        assertTrue(handler.write("Grüße, 日本"));
        assertEquals("Grüße, 日本", handler.read());
        assertTrue(handler.delete());
        assertEquals("", handler.read());
    }
}
