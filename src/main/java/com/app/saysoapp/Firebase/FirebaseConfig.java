package com.app.saysoapp.Firebase;

public class FirebaseConfig {
    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";

    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = (int) Math.round(Math.random() * 1000000000);
    /**
     * Both IDs are drawn once per process, between 0 and 1000000000, so they change on every app
     * start.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = (int) Math.round(Math.random() * 1000000000);

    public static final String SHARED_PREF = "ah_firebase";
}
