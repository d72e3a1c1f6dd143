// Stand-in for Google Mobile Ads' MobileAds: plain replacement, not the real library; initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
