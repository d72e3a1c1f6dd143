// Stand-in for Google Sign-In's Auth entry point: plain replacement, not the real library; signing out always succeeds.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>(Status.RESULT_SUCCESS);
        }
    }
}
