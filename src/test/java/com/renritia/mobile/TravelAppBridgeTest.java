/*
 * Checks the TravelAppBridge actions through the plugin Cordova builds for a Robolectric-started
 * MainActivity. Each test gets a fresh activity from startApp, then checks execute's return value,
 * the single result sent and what reached the plugin's preference file.
 */
package com.renritia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TravelAppBridgeTest {
    /**
     * Filled by the callback context's sendPluginResult; emptied at the start of every execute
     * call.
     */
    private final List<PluginResult> results = new ArrayList<>();
    private MainActivity activity;
    private CordovaPlugin plugin;
    private CallbackContext callbackContext;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView webView = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
        plugin = webView.getPluginManager().getPlugin("TravelAppBridge");
        // Captures results in memory rather than forwarding them to the web view, so tests can
        // inspect them.
        callbackContext = new CallbackContext("test", webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
    }

    private boolean execute(String action, String args) throws Exception {
        results.clear();
        return plugin.execute(action, args, callbackContext);
    }

    /**
     * Exactly one result must have been sent; getStatus returns an int, hence the ordinal, and a
     * null message skips the text check.
     */
    private void assertResult(PluginResult.Status status, String message) {
        assertEquals(1, results.size());
        assertEquals(status.ordinal(), results.get(0).getStatus());
        if (message != null) {
            assertEquals(message, results.get(0).getStrMessage());
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(TravelAppBridge.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void getImsiSendsAndStoresTheSubscriberIdOrAnError() throws Exception {
        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        // A fresh shadow has no subscriber id, so the call fails with this error and stores
        // nothing.
        assertFalse(execute("getIMSI", "[]"));
        assertResult(PluginResult.Status.ERROR, "No IMSI Found");
        assertFalse(prefs().contains("IMSI"));

        telephony.setSubscriberId("310150123456789");
        // With an id set but the permission withheld, an error is still sent, its text unchecked,
        // and nothing stored.
        telephony.setReadPhoneStatePermission(false);
        assertFalse(execute("getIMSI", "[]"));
        assertResult(PluginResult.Status.ERROR, null);
        assertFalse(prefs().contains("IMSI"));

        telephony.setReadPhoneStatePermission(true);
        // Only with both an id and the permission does the call succeed and keep the id under
        // IMSI.
        assertTrue(execute("getIMSI", "[]"));
        assertResult(PluginResult.Status.OK, "310150123456789");
        assertEquals("310150123456789", prefs().getString("IMSI", null));
    }

    @Test
    public void saveUuidStoresTheArgumentOrReportsItMissing() throws Exception {
        assertTrue(execute("saveUUID", "[\"abc-123\"]"));
        assertResult(PluginResult.Status.OK, "abc-123");
        assertEquals("abc-123", prefs().getString("UUID", null));

        // An empty argument array sends an error and leaves the earlier UUID in place.
        assertFalse(execute("saveUUID", "[]"));
        assertResult(PluginResult.Status.ERROR, null);
        assertEquals("abc-123", prefs().getString("UUID", null));
    }

    @Test
    public void checkIntentSendsTheStoredIntentOnce() throws Exception {
        assertTrue(execute("checkIntent", "[]"));
        assertResult(PluginResult.Status.OK, "none");

        // commit writes synchronously, so the value is there before the next call reads it.
        prefs().edit().putString("TravelAppIntent", "open-trip").commit();
        assertTrue(execute("checkIntent", "[]"));
        assertResult(PluginResult.Status.OK, "open-trip");
        // A second call reports none, so a stored intent is handed out once.
        assertTrue(execute("checkIntent", "[]"));
        assertResult(PluginResult.Status.OK, "none");
    }

    @Test
    public void unknownActionReturnsFalseAndSendsNothing() throws Exception {
        // An unknown action returns false and sends no result at all.
        assertFalse(execute("deleteEverything", "[]"));
        assertTrue(results.isEmpty());
    }
}
