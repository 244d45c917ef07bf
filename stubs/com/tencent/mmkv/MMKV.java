/*
 * Replacement for MMKV (Tencent's key-value store): the members the app calls, over
 * the application's SharedPreferences file "mmkv", so values persist across calls
 * and restarts.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Unlike MMKV, whose defaultMMKV throws IllegalStateException until MMKV.initialize has run,
     * this stub needs no initialize call and reaches the application through ActivityThread.
     */
    public static MMKV defaultMMKV() {
        return new MMKV(currentApplication().getSharedPreferences("mmkv", Context.MODE_PRIVATE));
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("MMKV: no application", e);
        }
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public long decodeLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public int decodeInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean decodeBool(String key) {
        return prefs.getBoolean(key, false);
    }
}
