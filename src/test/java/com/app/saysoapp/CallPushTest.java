/*
 * Follows a call from sender to receiver on the receiver's phone. The voice file must be
 * downloaded, a local row stored and an alarm set to fire MyScheduledReceiver. Firing the alarm
 * opens CallActivity ringing with the sender's name, and accepting, rejecting or ignoring the call
 * must give the same status on the server and in the stored row. The accepted status is "1",
 * unanswered "2" and rejected "3". Alarms, pushes and the app database are shared through Host, so
 * each scenario first empties the outboxes it relies on.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.app.saysoapp.Activity.CallActivity;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.Firebase.MyScheduledReceiver;
import com.app.saysoapp.R;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12 and J13: the call push on the receiver's phone, its alarm and the incoming-call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallPushTest {

    private static final String RINGTONE = Settings.System.DEFAULT_RINGTONE_URI.toString();
    /**
     * Tomorrow at 09:30 keeps every alarm in the future and makes its trigger time exact enough to
     * compare.
     */
    private final LocalDateTime when = LocalDate.now().plusDays(1).atTime(9, 30);
    private String ann;
    private String bob;
    /**
     * The players watched here are what Host.plays checks for the ringtone or a call file.
     */
    private List<MediaPlayer> speaker;

    @Before
    public void setUp() {
        Host.start();
        speaker = Host.speaker(4000);
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Ann's phone sends Bob calls for tomorrow 09:30; Bob's phone gets the pushes. */
    private void annCallsBob(int calls) throws Exception {
        ann = Host.signIn("Ann", "024100121", "233");
        bob = Host.signIn("Bob", "024100122", "233");
        Host.get("outbox/push?uid=" + ann); // what earlier tests left for the two
        Host.get("outbox/push?uid=" + bob);
        for (int i = 0; i < calls; i++) {
            Host.sendCall(ann, bob, when);
        }
        Host.deliverPushes(bob);
        // One alarm per call is expected, so the wait ends only when the alarm count equals the
        // number of calls sent.
        assertTrue(Host.waitFor(() -> Host.alarms().size() == calls));
    }

    /** The alarm goes off; Android opens the screen MyScheduledReceiver asks for: it rings with Ann's name. */
    private CallActivity ring(ScheduledAlarm alarm) {
        Host.fire(alarm);
        CallActivity screen = Host.open(CallActivity.class);
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.textViewCallerName)).getText().toString());
        assertTrue(Host.plays(speaker, RINGTONE));
        return screen;
    }

    private static String file(ScheduledAlarm alarm) {
        // The file name comes from the filename extra of the intent behind the alarm's
        // PendingIntent.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("filename");
    }

    /** The call's status on the server and in the stored row. */
    private String[] statuses(String file) throws Exception {
        // Slot 0 holds the server's status and slot 1 the local row's. Both start empty, so a call
        // missing on either side never matches a real status.
        String[] status = {"", ""};
        JSONArray calls = new JSONObject(Host.get("export-db.php?uid=" + bob)).getJSONArray("data");
        for (int i = 0; i < calls.length(); i++) {
            if (calls.getJSONObject(i).getString("filename").equals(file)) {
                status[0] = calls.getJSONObject(i).getString("status");
            }
        }
        DatabaseHelper db = new DatabaseHelper(Host.app());
        Cursor rows = db.getParticularCalls(ann, bob);
        while (rows.moveToNext()) {
            // In a getParticularCalls row, column 3 is the file name and column 4 the status.
            if (rows.getString(3).equals(file)) {
                status[1] = rows.getString(4);
            }
        }
        db.close();
        return status;
    }

    private boolean bothSay(String file, String status) {
        try {
            // The checked exception is wrapped so this can run inside the waitFor lambda, which
            // cannot throw it.
            return Arrays.equals(new String[]{status, status}, statuses(file));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void callPushDownloadsTheFileStoresTheRowAndSetsTheAlarm() throws Exception {
        annCallsBob(1);
        ScheduledAlarm alarm = Host.alarms().get(0);
        String file = file(alarm);
        // The saved file must hold exactly the bytes "voice".
        assertArrayEquals("voice".getBytes(), Files.readAllBytes(new File(Config.FILE_PATH + file).toPath()));
        // triggerAtTime is in milliseconds; integer division by 1000 turns it into the epoch
        // seconds of tomorrow 09:30 in the device's zone.
        assertEquals(when.atZone(ZoneId.systemDefault()).toEpochSecond(), alarm.triggerAtTime / 1000);
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyScheduledReceiver.class.getName(), fires.getComponent().getClassName());
        assertEquals(bob, fires.getStringExtra("userId"));
        assertEquals(ann, fires.getStringExtra("senderId"));

        DatabaseHelper db = new DatabaseHelper(Host.app());
        Cursor row = db.getParticularCalls(ann, bob);
        assertTrue(row.moveToFirst());
        assertEquals(ann, row.getString(0));
        assertEquals(fires.getStringExtra("callId"), row.getString(1));
        assertEquals(file, row.getString(3));
        // A stored call starts at status "0" until it is answered, rejected or missed.
        assertEquals("0", row.getString(4));
        // Column 6 holds the scheduled time formatted as yyyy-MM-dd HH:mm:ss, so tomorrow's call
        // reads as that date at 09:30:00.
        assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(when), row.getString(6));
        db.close();
    }

    @Test
    public void acceptedCallPlaysTheFileAndTicksTheSendersRow() throws Exception {
        annCallsBob(2);
        List<ScheduledAlarm> alarms = new ArrayList<>(Host.alarms());
        String file = file(alarms.get(0));
        CallActivity screen = ring(alarms.get(0));
        screen.findViewById(R.id.imageViewcallAccept).performClick();
        // Accepting stops the ringtone, shows the middle layout and plays the downloaded file.
        assertFalse(Host.plays(speaker, RINGTONE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutMidAccept).getVisibility());
        assertTrue(Host.plays(speaker, Config.FILE_PATH + file));
        assertTrue(Host.waitFor(() -> bothSay(file, "1")));
        // The clock is moved on past playback so the screen finishes by itself.
        Host.idleFor(4000);
        assertTrue(screen.isFinishing());
        // After the screen is destroyed the audio mode is back to normal, the wake lock is
        // released and the keyguard is enabled again.
        assertEquals(AudioManager.MODE_NORMAL, Host.app().getSystemService(AudioManager.class).getMode());
        Host.opened.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(Host.app().getSystemService(KeyguardManager.class).newKeyguardLock("k")).isEnabled());

        // stop while the second call plays: the screen closes, so its locks and player go with it
        CallActivity stopped = ring(alarms.get(1));
        stopped.findViewById(R.id.imageViewcallAccept).performClick();
        stopped.findViewById(R.id.imageStop).performClick();
        assertTrue(stopped.isFinishing());

        // The sender is signed in again and her pushes delivered, so her own stored row takes the
        // accepted status; both slots must then read "1".
        Host.signIn("Ann", "024100121", "233");
        Host.deliverPushes(ann);
        assertArrayEquals(new String[]{"1", "1"}, statuses(file));
    }

    @Test
    public void rejectedAndUnansweredCallsAreReportedToTheSender() throws Exception {
        annCallsBob(2);
        List<ScheduledAlarm> alarms = new ArrayList<>(Host.alarms());
        CallActivity rejected = ring(alarms.get(0));
        rejected.findViewById(R.id.imageViewCallReject).performClick();
        assertFalse(Host.plays(speaker, RINGTONE));
        assertTrue(Host.waitFor(rejected::isFinishing));

        CallActivity unanswered = ring(alarms.get(1));
        // After 24 seconds the unanswered call is still ringing; by 25 seconds the ringtone has
        // stopped and the screen is finishing, which places the timeout between the two.
        Host.idleFor(24000);
        assertFalse(unanswered.isFinishing());
        Host.idleFor(1000);
        assertFalse(Host.plays(speaker, RINGTONE));
        assertTrue(Host.waitFor(unanswered::isFinishing));

        Host.signIn("Ann", "024100121", "233");
        Host.deliverPushes(ann);
        // Rejected must read "3" and unanswered "2", on the server and in the stored row alike.
        assertArrayEquals(new String[]{"3", "3"}, statuses(file(alarms.get(0))));
        assertArrayEquals(new String[]{"2", "2"}, statuses(file(alarms.get(1))));
    }

    /** Ann's phone sends Bob calls for tomorrow 09:30; returns the pushes waiting for Bob's phone. */
    private JSONArray annSendsBob(int calls) throws Exception {
        // These users are only created, not signed in, and the pushes are fetched raw so the test
        // can deliver or alter them itself.
        ann = Host.otherUser("Ann", "07700900151");
        bob = Host.otherUser("Bob", "07700900152");
        Host.get("outbox/push?uid=" + bob);
        for (int i = 0; i < calls; i++) {
            Host.sendCall(ann, bob, when);
        }
        // Reading the outbox returns its pushes; the read made before sending ensures only these
        // calls are in it.
        return new JSONArray(Host.get("outbox/push?uid=" + bob));
    }

    @Test
    public void callPushesInARowEachSetTheirOwnAlarm() throws Exception {
        JSONArray pushes = annSendsBob(2);
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The payload is a JSON string inside the push's data string, so it has to be parsed
            // twice.
            JSONObject call = new JSONObject(new JSONObject(pushes.getJSONObject(i).getString("data")).getString("payload"));
            sent.add(call.getString("callId") + ":" + call.getString("filename"));
        }
        // Both pushes arrive back to back; each must still end in its own alarm and downloaded
        // file.
        Host.deliverPushesInARow(pushes.getJSONObject(0).getString("data"), pushes.getJSONObject(1).getString("data"));
        assertTrue(Host.waitFor(() -> Host.alarms().size() == 2));
        List<String> set = new ArrayList<>();
        for (ScheduledAlarm alarm : Host.alarms()) {
            set.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("callId") + ":" + file(alarm));
            assertTrue(new File(Config.FILE_PATH + file(alarm)).exists());
        }
        // Both lists are sorted because the order the alarms were set need not match the order the
        // calls were sent.
        sent.sort(null);
        set.sort(null);
        assertEquals(sent, set);
    }

    @Test
    public void failedDownloadSetsNoAlarm() throws Exception {
        JSONArray pushes = annSendsBob(2);
        JSONObject lost = new JSONObject(pushes.getJSONObject(0).getString("data"));
        // The download url is changed to a path that holds no file, so this push's download fails.
        JSONObject call = new JSONObject(lost.getString("payload")).put("url", Config.SERVER_URL + "gone/");
        Host.deliverPush(lost.put("payload", call.toString()).toString()); // the file is not where the push says
        Host.deliverPush(pushes.getJSONObject(1).getString("data"));
        assertTrue(Host.waitFor(() -> !Host.alarms().isEmpty()));
        // The sleep and idle give a late alarm from the failed push time to appear; the count must
        // still be exactly one.
        Host.sleep(300);
        Host.idleFor(0);
        assertEquals(1, Host.alarms().size());
    }
}
