/*
 * Reads and writes string settings in one private SharedPreferences file named go7, which is
 * fetched anew on every call.
 */
package com.zenvavia.go7.constants;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilityMethods {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("go7", Context.MODE_PRIVATE);
    }

    /** A key never saved reads "", so callers can compare it with equals. */
    public static String GetPreferencesString(String key, Context context) {
        return preferences(context).getString(key, "");
    }

    public static void SavePreferencesString(String key, String value, Context context) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // GetPreferencesString called right after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }
}
