/*
 * Runs one plugin call by hand: system properties pick the action, its JSON arguments and an
 * optional subscriber id, and each result, execute's return value and the plugin's stored
 * preferences are printed.
 */
package com.renritia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as the Android host: starts MainActivity, takes the plugin that Cordova
 * made from config.xml and sends it one action as Cordova's PluginManager does.
 * mvn -q test -Dtest=StartApp -Daction=saveUUID -Dargs='["abc"]' [-Dimsi=310150123456789]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String imsi = System.getProperty("imsi");
        // Without -Dimsi the shadow's subscriber id is left as Robolectric has it, so getIMSI can
        // be tried both ways.
        if (imsi != null) {
            shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
        }
        // The view with id 100 is cast to Cordova's engine view to reach the CordovaWebView and
        // its plugin manager.
        CordovaWebView webView = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
        CordovaPlugin plugin = webView.getPluginManager().getPlugin("TravelAppBridge");
        // Overriding sendPluginResult sends each result to standard output instead of the web
        // view.
        CallbackContext callbackContext = new CallbackContext("start", webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                System.out.println(PluginResult.StatusMessages[result.getStatus()] + ": " + result.getMessage());
            }
        };
        // With no properties this runs checkIntent with an empty argument array.
        boolean returned = plugin.execute(System.getProperty("action", "checkIntent"), System.getProperty("args", "[]"), callbackContext);
        System.out.println("execute returned " + returned);
        System.out.println(TravelAppBridge.PREFS_NAME + ": " + activity.getSharedPreferences(TravelAppBridge.PREFS_NAME, Context.MODE_PRIVATE).getAll());
    }
}
