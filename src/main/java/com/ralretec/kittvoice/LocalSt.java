/*
 * Gives the app one private preferences file named "kitt": getSP reads it, and getEd returns an
 * editor whose changes take effect only once applied or committed.
 */
package com.ralretec.kittvoice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved preferences.
 */
public class LocalSt {
    public static SharedPreferences getSP(Context c) {
        return c.getSharedPreferences("kitt", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEd(Context c) {
        return getSP(c).edit();
    }
}
