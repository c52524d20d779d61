/*
 * Reads one string from the app-private "config" SharedPreferences file, returning defValue when
 * the key is missing.
 */
package com.obmemex.fuelguard.bluetooth;

import android.content.Context;

/**
 * Reads the app's saved settings.
 */
public class PrefUtils {

    public static String getString(String key, String defValue, Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, defValue);
    }
}
