/*
 * Robolectric tests of the call history for one contact. openHistory builds the shared scene: it
 * signs in Ann and Bob, makes Ann a phone contact of Bob's, and exchanges one call each way. It
 * then has Ann accept Bob's call and opens the history through Ann's row on Bob's home list. The
 * helpers read both sides: call reads the server's export of Bob's history, and stored reads Bob's
 * local database, so a test can check that playing or deleting changes both. The fields are set by
 * openHistory, so it must run before any helper that reads them.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Activity.Pick_ContactsActivity;
import com.app.saysoapp.Activity.ReminderHistoryActivity;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.R;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

/** J8: the history of calls with one contact, opened from the home list. */
@RunWith(RobolectricTestRunner.class)
public class ReminderHistoryActivityTest {

    private String ann;
    private String bob;
    private String annFile;
    private String bobFile;
    /**
     * These are the players created through Host.speaker, each playing a 3000 ms clip; the last
     * entry is the player behind the latest play click.
     */
    private List<MediaPlayer> speaker;

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Ann (a contact on Bob's phone) sent Bob a call for tomorrow 09:30; Bob sent Ann one for 10:30
     * from another device and Ann accepted it. Bob opens his home list and taps Ann's row.
     */
    private ReminderHistoryActivity openHistory(String mobiles) throws Exception {
        // The speaker is set up before anything plays, so the list can collect the players the
        // history screen creates.
        speaker = Host.speaker(3000);
        ann = Host.signIn("Ann", mobiles + "1", "233");
        bob = Host.signIn("Bob", mobiles + "2", "233");
        // With mobiles "024100081", Ann is stored as "+233241000811": the leading zero is dropped
        // and the country code is added, matching the number she signed in with.
        Host.phoneContacts(new String[]{"Ann", "+233" + mobiles.substring(1) + "1"});
        Activity contacts = Robolectric.buildActivity(Pick_ContactsActivity.class, new Intent()
                .putExtra("cmMB", "233" + mobiles.substring(1) + "2").putExtra("cmUID", bob)).setup().get();
        // The refresh reads the phone contacts, and the wait ends once Ann is the one contact
        // listed.
        contacts.findViewById(R.id.imgRefresh).performClick();
        RecyclerView list = contacts.findViewById(R.id.rvContacts);
        assertTrue(Host.waitWithClock(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));

        LocalDateTime tomorrow = LocalDate.now().plusDays(1).atTime(9, 30);
        Host.sendCall(ann, bob, tomorrow);
        Host.sendCall(bob, ann, tomorrow.plusHours(1));
        // Both filenames are read from Bob's history on the server, which holds the call he
        // received and the one he sent.
        annFile = call(ann, "filename");
        bobFile = call(bob, "filename");
        // Ann accepts Bob's call by its cls_id. The resulting push is delivered to Bob, and the
        // wait ends once an alarm is set on his side.
        Host.get("accept.php?id=" + call(bob, "cls_id") + "&uid=" + ann + "&fid=" + bob);
        Host.deliverPushes(bob);
        assertTrue(Host.waitFor(() -> !Host.alarms().isEmpty()));

        MainActivity home = Host.open(MainActivity.class);
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        assertTrue(Host.waitWithClock(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1));
        // Tapping Ann's row is what starts the history screen returned below.
        row(rows, 0).performClick();
        return Host.open(ReminderHistoryActivity.class);
    }

    /** A field of the call from that sender that Bob's history on the server still holds ("" when none). */
    private String call(String sender, String field) {
        try {
            // The first entry whose muid matches the sender wins, and "" lets tests assert that a
            // call is gone from the server.
            JSONArray calls = new JSONObject(Host.get("export-db.php?uid=" + bob)).getJSONArray("data");
            for (int i = 0; i < calls.length(); i++) {
                if (calls.getJSONObject(i).getString("muid").equals(sender)) {
                    return calls.getJSONObject(i).getString(field);
                }
            }
            return "";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and a layout pass the RecyclerView has no child views, so getChildAt
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position);
    }

    /** The status of the row stored on Bob's phone for that file, null when there is none. */
    private String stored(String file) {
        String status = null;
        DatabaseHelper db = new DatabaseHelper(Host.app());
        Cursor rows = db.getParticularCalls(ann, bob);
        while (rows.moveToNext()) {
            // Column 3 holds the filename and column 4 the status; if the same file appears twice,
            // the last row read decides.
            if (rows.getString(3).equals(file)) {
                status = rows.getString(4);
            }
        }
        db.close();
        return status;
    }

    private static int tick(View row) {
        // Returns the drawable resource the tick bitmap was created from, so tests can compare it
        // with R.drawable ids.
        return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.tickImage)).getDrawable()).getBitmap())
                .getCreatedFromResId();
    }

    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
    }

    @Test
    public void sentRightReceivedLeftWithTicksAndPlay() throws Exception {
        ReminderHistoryActivity history = openHistory("024100081");
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Row 0 is Bob's sent call, with view type 0, and row 1 is the call Ann sent him, with
        // view type 1.
        assertEquals(2, rows.getAdapter().getItemCount());
        View sent = row(rows, 0);
        View received = row(rows, 1);
        assertEquals(0, rows.getChildViewHolder(sent).getItemViewType());
        assertEquals(1, rows.getChildViewHolder(received).getItemViewType());
        assertEquals(bobFile, ((TextView) sent.findViewById(R.id.filename)).getText().toString());
        assertEquals(annFile, ((TextView) received.findViewById(R.id.filename)).getText().toString());
        ImageView sentTick = sent.findViewById(R.id.tickImage);
        ImageView receivedTick = received.findViewById(R.id.tickImage);
        assertTrue(Host.waitWithClock(() -> sentTick.getDrawable() != null && receivedTick.getDrawable() != null));
        // Bob's sent call shows the blue tick, since Ann accepted it; the received call shows the
        // plain sent tick.
        assertEquals(R.drawable.bluetick, tick(sent));
        assertEquals(R.drawable.sendtick, tick(received));

        received.findViewById(R.id.play).performClick();
        assertTrue(Host.plays(speaker, Config.FILE_PATH + annFile));
        // Playing the received file sets its status to "1" in Bob's database at once, while the
        // server copy changes later, hence the wait.
        assertEquals("1", stored(annFile));
        assertTrue(Host.waitFor(() -> call(ann, "status").equals("1")));

        sent.findViewById(R.id.play).performClick();
        // Bob's own call was sent from another device, so its file is not on this phone and play
        // only warns.
        assertEquals("Oops! File not found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOneThenDeleteAll() throws Exception {
        ReminderHistoryActivity history = openHistory("024100082");
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // A long click on Bob's sent row asks to delete it. After Yes, the screen closes, the row
        // leaves both the local database and the server, and Ann's row stays with status "0".
        row(rows, 0).findViewById(R.id.row_layout).performLongClick();
        answerYes();
        assertTrue(Host.waitFor(history::isFinishing));
        assertEquals(null, stored(bobFile));
        assertEquals("0", stored(annFile));
        assertEquals("", call(bob, "cls_id"));

        ReminderHistoryActivity reloaded = Host.open(ReminderHistoryActivity.class);
        assertEquals(1, ((RecyclerView) reloaded.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Delete all sits in the action bar's custom view, and it removes Ann's row, her audio
        // file and her server entry.
        reloaded.getSupportActionBar().getCustomView().findViewById(R.id.deleteAll).performClick();
        answerYes();
        assertTrue(Host.waitFor(reloaded::isFinishing));
        assertEquals(null, stored(annFile));
        assertFalse(new File(Config.FILE_PATH + annFile).exists());
        assertEquals("", call(ann, "cls_id"));
        RecyclerView emptied = Host.open(ReminderHistoryActivity.class).findViewById(R.id.recyclerView);
        // With no calls left, the reopened history sets no adapter at all rather than an empty
        // one.
        assertEquals(null, emptied.getAdapter());
    }

    @Test
    public void seekWhilePlayingAndLeavingReleasesThePlayer() throws Exception {
        // A separate controller is built from the history's intent so that the test can drive
        // pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<ReminderHistoryActivity> screen = Robolectric
                .buildActivity(ReminderHistoryActivity.class, openHistory("024100083").getIntent()).setup();
        View received = row(screen.get().findViewById(R.id.recyclerView), 1);
        received.findViewById(R.id.play).performClick();
        MediaPlayer player = speaker.get(speaker.size() - 1);
        // The player is set to emulate invalid-state behaviour, so a call made on it after release
        // is not passed over silently.
        shadowOf(player).setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View bar = received.findViewById(R.id.seekbar);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A press and release at half the bar's width moves the seek bar to its middle, which
            // is 1500 ms of the 3000 ms clip.
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, 1, 0));
        }
        Host.idleFor(0); // the player seeks
        assertEquals(1500, player.getCurrentPosition(), 100); // the middle of a 3 s clip

        screen.pause().stop().destroy();
        // Destroying the screen releases the player, which leaves it in the END state.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
        Host.idleFor(500); // no progress update runs on the released player
    }
}
