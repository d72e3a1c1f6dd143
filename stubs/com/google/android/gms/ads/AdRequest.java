// Stand-in for Google Mobile Ads' AdRequest: plain replacement, not the real library; carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
