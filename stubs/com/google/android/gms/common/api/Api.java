// Stand-in for Google Play services' Api handle: plain replacement, not the real library; only names an API.
package com.google.android.gms.common.api;

public class Api<O> {
}
