// Stand-in for Google Play services' GoogleApiClient: plain replacement, not the real library; an auto-managed client connects on the main thread after build(); as in the real one, an activity
// auto-manages one client (id 0) until stopAutoManage, and a second enableAutoManage throws.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GoogleApiClient {
    private static final Set<FragmentActivity> managed = Collections.newSetFromMap(new WeakHashMap<FragmentActivity, Boolean>());

    public void stopAutoManage(FragmentActivity activity) {
        managed.remove(activity);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private boolean autoManage;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            if (!managed.add(activity)) throw new IllegalStateException("Already managing a GoogleApiClient with id 0");
            autoManage = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * Unlike the real client, no connection is attempted: onConnected is posted with a null
         * bundle, and the failure listener given to enableAutoManage is never called.
         */
        public GoogleApiClient build() {
            final ConnectionCallbacks cb = callbacks;
            if (autoManage && cb != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onConnected(null);
                    }
                });
            }
            return new GoogleApiClient();
        }
    }
}
