// Stand-in for Firebase Realtime Database (ServerValue): in-memory replacement, not the real SDK.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    // Placeholder the tree replaces with the current time in ms when it is written.
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
