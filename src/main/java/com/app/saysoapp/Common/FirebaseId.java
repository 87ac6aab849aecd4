/*
 * Gives the current Firebase Instance ID token, or null before one is available.
 */
package com.app.saysoapp.Common;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseId {

    public static String firebaseID() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
