/*
 * Static wrapper around the app's default SharedPreferences, keyed by SpConstant names. initPrefs
 * must run first, because every other method reads the prefs field and that field stays null until
 * then.
 */
package cn.lannevo.baba.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

public class PreferenceHelper {

    /**
     * volatile so that the instance stored by initPrefs is visible to threads that call the
     * getters later.
     */
    private static volatile SharedPreferences prefs = null;

    public static SharedPreferences initPrefs(@NonNull Context context) {
        // The application context is used so that the stored prefs do not keep a passed-in
        // Activity alive.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs;
    }

    public static void putString(@NonNull SpConstant key, String str) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().putString(key.getName(), str).apply();
    }

    public static void putBoolean(@NonNull SpConstant key, boolean value) {
        prefs.edit().putBoolean(key.getName(), value).apply();
    }

    public static String getString(@NonNull SpConstant key) {
        // A key that was never written reads as an empty string.
        return prefs.getString(key.getName(), "");
    }

    public static boolean getBoolean(@NonNull SpConstant key, boolean df) {
        return prefs.getBoolean(key.getName(), df);
    }

}
