package com.ralretec.kittvoice;

import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Process-wide state shared by every screen.
 */
public class GlobalDetails {
    public static String myname = "buddy"; // the nickname kitt speaks
    public static String server = "kitt"; // root node of the app's data
    public static String email; // signed-up address with '.' as '_', null when not signed up
    public static String user_name;
    public static Map<String, ResolveInfo> appset = new HashMap<>(); // launchable apps by label
    public static boolean vip_user;
    public static boolean eng = true;
    public static TreeSet<String> kset;
    public static TreeMap<String, Double> rates;
    public static String last_ct;
    public static boolean inapp;
    public static String cid = "";
    public static String news;
    public static boolean RKV;
    public static String os_kitt;

    public static int getRand(int a, int b) {
        return a + new Random().nextInt(b - a + 1);
    }
}
