/*
 * Stores a signed-in account, then sends two status pushes for call 41, first with NT "0" and then
 * with NT "1", checking after each that the call's history row holds that status. It then checks
 * that the last notification has the push's title and text and opens MainActivity with the stored
 * account. status() requires a single row, so the second push must update the first push's row,
 * not add another.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Common.DatabaseHelper;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J15: a status push shows a notification that opens the home list and sets the call's status. */
@RunWith(RobolectricTestRunner.class)
public class StatusPushTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void statusPushNotifiesAndSetsTheCallStatus() throws Exception {
        // The stored id, number and country code are what the notification's intent must carry.
        Host.app().getSharedPreferences("myloginapp", 0).edit().putString("mobile", "447700900001")
                .putString("0", "7").putString("CountryCode", "44").apply();
        push("Call Scheduled", "Your voice call to Bea is scheduled", "0");
        assertEquals("0", status());

        push("Call Accepted", "Bea accepted your voice call", "1");
        assertEquals("1", status());
        List<Notification> all = shadowOf((NotificationManager) Host.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The most recent notification is the last in the list.
        Notification n = all.get(all.size() - 1);
        assertEquals("Call Accepted", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Bea accepted your voice call", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("cmUID"));
        assertEquals("447700900001", open.getStringExtra("cmMB"));
        assertEquals("44", open.getStringExtra("countryCode"));
    }

    private static void push(String title, String message, String nt) throws Exception {
        // The call is keyed "getCallID", the key whose value the history row is written under,
        // with senderId 7 and userId 8.
        JSONObject payload = new JSONObject().put("getCallID", "41").put("senderId", "7").put("groupId", "0")
                .put("userId", "8").put("filename", "v41.3gp").put("calldatetime", "2030-01-31 09:15:00")
                .put("callType", "p").put("NT", nt);
        Host.deliverPush(new JSONObject().put("title", title).put("message", message)
                .put("payload", payload.toString()).toString());
    }

    /** The call's status as the sender's history reads it. */
    private static String status() {
        // Arguments go receiver first, then sender, as in the record test, and exactly one row
        // must exist.
        try (Cursor c = new DatabaseHelper(Host.app()).getParticularCalls("8", "7")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Column 4 holds the call's status.
            return c.getString(4);
        }
    }
}
