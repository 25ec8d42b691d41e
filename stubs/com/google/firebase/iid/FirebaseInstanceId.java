/*
 * Stand-in for Firebase's FirebaseInstanceId, the push service's SDK that hands out this
 * device's push token. The real one gets the token from the push service; this one makes a
 * random token once per process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike Firebase, which gives null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
