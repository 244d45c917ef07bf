/*
 * Reads and writes string, int and boolean values in one private SharedPreferences file named by
 * SP_NAME. With a null context, reads return their default and writes return false. Writes use
 * commit, which blocks until the value is written to disk and returns whether it succeeded.
 * getStringOrNull and getBooleanOrFalse are shortcuts whose defaults are null and false.
 */
package lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    private static final String SP_NAME = "vipcComponent";

    public static String getStringOrNull(Context context, String key) {
        return getString(context, key, null);
    }

    public static boolean getBooleanOrFalse(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean putString(Context context, String key, String value) {
        if (null == context) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null value removes the key, so a later getString returns the caller's default.
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        if (null == context) {
            return defValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        if (null == context) {
            return defValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A key stored as another type is not converted. Reading it here throws ClassCastException
        // instead of returning the default.
        return preferences.getInt(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        if (null == context) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (null == context) {
            return defValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // For example, a key written with putString("k", "true") makes this call throw rather than
        // return true.
        return preferences.getBoolean(key, defValue);
    }



}
