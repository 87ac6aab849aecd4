/*
 * Sends a broadcast to AlarmReceiver, lets the main looper deliver it and reads the notification
 * posted under id 0. The test checks its title and text, then unpacks the intents saved in the
 * notification's PendingIntent. The first intent must be SplashScreenActivity and the last
 * PlayReminderActivity, and that last intent must be able to build a screen containing open_btn.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.app.saysoapp.Activity.PlayReminderActivity;
import com.app.saysoapp.Activity.SplashScreenActivity;
import com.app.saysoapp.LocalNotification.AlarmReceiver;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19: a broadcast to AlarmReceiver shows a notification that opens PlayReminderActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void alarmShowsANotificationOpeningThePlayScreen() {
        Host.app().sendBroadcast(new Intent(Host.app(), AlarmReceiver.class));
        // Broadcasts run on the main looper in Robolectric; without this idle the receiver never
        // runs and no notification exists.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf((NotificationManager) Host.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Demo App Notification", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("New Notification From Demo App..", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The PendingIntent was built from an array of intents, so index 0 is the bottom of the
        // back stack and the last entry is the screen that opens.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(SplashScreenActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent play = stack[stack.length - 1];
        assertEquals(PlayReminderActivity.class.getName(), play.getComponent().getClassName());
        // Building the activity from the saved intent proves the intent alone is enough to open
        // the play screen with its layout.
        assertNotNull(Robolectric.buildActivity(PlayReminderActivity.class, play).setup().get()
                .findViewById(R.id.open_btn));
    }
}
