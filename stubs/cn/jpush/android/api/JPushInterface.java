// Stand-in for the JPush push SDK (cn.jpush.android.api), which no package registry here serves: it only registers this install.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Only the members the app calls. init registers this install once with a random id kept in the
 * stand-in's own preferences; no push message is ever received.
 */
public class JPushInterface {

    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registrationId";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains(KEY_ID)) {
            sp.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        if (debugMode)
            Log.d("JPushInterface", "registrationId " + sp.getString(KEY_ID, ""));
    }

    /**
     * The id that init registered, or "" before init.
     */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }
}
