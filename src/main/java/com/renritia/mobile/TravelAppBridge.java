/*
 * Handles three actions sent from the Cordova web layer: reading the SIM subscriber ID, storing a
 * UUID passed as the first argument, and reading then clearing a saved intent value. All three
 * share one private preferences store named by PREFS_NAME. Each action replies through the
 * callback, and execute returns true only when that action succeeded.
 */
package com.renritia.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class TravelAppBridge extends CordovaPlugin {
    public static final String PREFS_NAME = "TravelAppWidgetPrefs";


    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
        boolean goodcommand = false;

        // The editor is created on every call, even for unknown actions; only the branches that
        // change a value commit it.
        SharedPreferences settings = cordova.getActivity().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (action.equals("getIMSI")) {
            try {
                TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String imsi = tm.getSubscriberId();
                // getSubscriberId returns null when the ID is unavailable; that case sends an
                // error and leaves goodcommand false.
                if (imsi == null){
                    callbackContext.error("No IMSI Found");
                } else {

                    editor.putString("IMSI", imsi);
                    editor.commit();

                    callbackContext.success(imsi);
                    goodcommand = true;
                }

            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else if (action.equals("saveUUID")) {
            try {
                // args.getString(0) throws on an empty array, and the catch turns that into an
                // error callback.
                String infoStr = args.getString(0);
                editor.putString("UUID", infoStr);
                editor.commit();

                callbackContext.success(infoStr);

                goodcommand = true;
            } catch (Exception e) {

                callbackContext.error(e.getMessage());
            }
        } else if (action.equals("checkIntent")) {
            try {
                // The value is reported and then reset to "none", so a stored intent is delivered
                // once; later calls get "none" until the key is written again.
                String travelAppIntent = settings.getString("TravelAppIntent", "none");

                callbackContext.success(travelAppIntent);
                editor.putString("TravelAppIntent", "none");
                editor.commit();

                goodcommand = true;

            } catch (Exception e) {

                callbackContext.error(e.getMessage());
            }
        }

        // Unrecognised actions return false without sending any callback.
        return goodcommand;
    }

}
