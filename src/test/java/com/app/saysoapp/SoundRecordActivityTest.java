/*
 * Drives one voice call end to end: Ann reloads her contacts, picks Bob, records on
 * SoundRecordActivity, plays the clip, picks a time and sends. The test then checks the uploaded
 * bytes, the server's call row and the queued DNC push. Finally it delivers Bob's status push so
 * the call lands in Ann's own history. The steps must run in this order, since each screen is
 * opened from the one before and the send uses the file the recording produced. A second test
 * sends to an id with no account and expects an error toast with the send button usable again.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Activity.Pick_ContactsActivity;
import com.app.saysoapp.Activity.SoundRecordActivity;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.R;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** J6: a voice call recorded on SoundRecordActivity, opened from a contact of the contacts tab, reaches create.php. */
@RunWith(RobolectricTestRunner.class)
public class SoundRecordActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void recordedCallToAContactIsSentAndKeptInTheSendersHistory() throws Exception {
        // Kept so the end of the test can show that sending left the JVM default zone unchanged.
        TimeZone deviceZone = TimeZone.getDefault();
        String bob = Host.signIn("Bob", "015112000602", "49");
        String ann = Host.signIn("Ann", "0241000601", "233");
        // A single phone contact, so the reloaded list is expected to hold exactly one row.
        Host.phoneContacts(new String[]{"Bob", "+49 151 12000602"});
        Host.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The players the screen creates are gathered here so the test can see which of them is
        // playing.
        List<MediaPlayer> players = Host.speaker(3000);

        // the contacts tab: reload, then tap Bob
        Activity contacts = Robolectric.buildActivity(Pick_ContactsActivity.class, new Intent()
                .putExtra("cmMB", "233241000601").putExtra("cmUID", ann)).setup().get();
        contacts.findViewById(R.id.imgRefresh).performClick();
        RecyclerView list = contacts.findViewById(R.id.rvContacts);
        assertTrue(Host.waitWithClock(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        // A layout pass makes row 0 exist as a child before it is clicked.
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.parentlayoutLL).performClick();
        SoundRecordActivity screen = Host.open(SoundRecordActivity.class);
        TextView country = screen.findViewById(R.id.countryname);
        ImageView photo = screen.findViewById(R.id.ivUserProfilePhoto);
        // Country and photo are filled in asynchronously: "Germany" must follow from the +49
        // number, and the photo must be something other than default_profile.
        assertTrue(Host.waitWithClock(() -> "Germany".contentEquals(country.getText()) && photo.getDrawable() != null
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_profile));
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("+4915112000602", ((TextView) screen.findViewById(R.id.mobile)).getText().toString());
        // Advances the clock 2.5 s before the bottom layout is expected to be visible.
        Host.idleFor(2500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomlayout).getVisibility());

        // the picker: from now, at most 40 days ahead; the user picks tomorrow
        EditText time = screen.findViewById(R.id.et_show_date_time);
        // Uses the same pattern the field shows, so the shown time can be parsed and reformatted.
        // It has minutes only, so the comparisons hold within a minute.
        SimpleDateFormat shown = new SimpleDateFormat("EEE dd MMM yyyy hh:mm a");
        Date now = shown.parse(time.getText().toString());
        ViewGroup days = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.single_day_picker)).getChildAt(0);
        // Child 2 steps a day back and child 0 a day forward: stepping back from now keeps now,
        // and 45 steps forward stop at 40 days.
        days.getChildAt(2).performClick();
        assertEquals(shown.format(now), time.getText().toString());
        for (int i = 0; i < 45; i++) {
            days.getChildAt(0).performClick();
        }
        assertEquals(shown.format(new Date(now.getTime() + TimeUnit.DAYS.toMillis(40))), time.getText().toString());
        for (int i = 0; i < 39; i++) {
            days.getChildAt(2).performClick();
        }
        String chosen = time.getText().toString();
        // 40 days minus 39 steps back gives tomorrow at the same time.
        assertEquals(shown.format(new Date(now.getTime() + TimeUnit.DAYS.toMillis(1))), chosen);

        // record, stop, play, send
        TextView state = screen.findViewById(R.id.show_id);
        screen.findViewById(R.id.button).performClick();
        assertEquals("Recording", state.getText().toString());
        byte[] sound = "voice of Ann".getBytes("UTF-8");
        // Writes the bytes into the file the recorder is using, so the upload can be compared with
        // them later.
        File recording = Host.speakInto(screen, sound);
        // button2 stops the recording and button3 plays it.
        screen.findViewById(R.id.button2).performClick();
        screen.findViewById(R.id.button3).performClick();
        assertEquals("Recording Playing", state.getText().toString());
        assertTrue(Host.plays(players, recording.getPath()));
        screen.findViewById(R.id.button3).performClick(); // play again: the first player makes way
        // A second play leaves exactly one player in STARTED state.
        assertEquals(1, players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED).count());
        screen.findViewById(R.id.button4).performClick();
        // button4 sends, and a progress dialog shows while the upload runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Success", ((TextView) success.findViewById(R.id.alertTitle)).getText().toString());
        // The uploaded file holds the recorded bytes unchanged.
        assertArrayEquals(sound, Host.get("uploads/" + recording.getName()).getBytes("UTF-8"));
        JSONObject call = new JSONObject(Host.get("export-db.php?uid=" + bob)).getJSONArray("data").getJSONObject(0);
        assertEquals(ann, call.getString("muid"));
        assertEquals(recording.getName(), call.getString("filename"));
        assertEquals("p", call.getString("type"));
        // The call time reaches the server in 24-hour form with seconds fixed at 00, so a shown
        // "09:15 PM" becomes "21:15:00".
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(shown.parse(chosen)),
                call.getString("call_datetime"));
        String push = new JSONArray(Host.get("outbox/push?uid=" + bob)).getJSONObject(0).getString("data");
        assertEquals("DNC", new JSONObject(push).getString("title"));
        ((AlertDialog) success).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        // Pressing OK on the success dialog returns to MainActivity.
        Intent home = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Host.opened.pause();
        assertEquals(deviceZone, TimeZone.getDefault());

        // the server's status push puts the call into Ann's own history
        Host.deliverPushes(ann);
        DatabaseHelper db = new DatabaseHelper(Host.app());
        Cursor history = db.getParticularCalls(bob, ann);
        assertTrue(history.moveToFirst());
        // Column 0 holds the sender, 1 the server's cls_id, 3 the file name and 4 the status,
        // which starts at "0".
        assertEquals(ann, history.getString(0));
        assertEquals(call.getString("cls_id"), history.getString(1));
        assertEquals(recording.getName(), history.getString(3));
        assertEquals("0", history.getString(4));
        db.close();
    }

    @Test
    public void screenOpenedWithoutAZoneWorksAndAFailedSendCanBeRetried() throws Exception {
        String ann = Host.signIn("Ann", "0241000603", "233");
        Host.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opened with no timeZone extra and with a receiver id that has no account, so the upload
        // is expected to fail.
        SoundRecordActivity screen = Robolectric.buildActivity(SoundRecordActivity.class, new Intent()
                .putExtra("fromactivity", "contactListActivity").putExtra("cmMB", "233241000603").putExtra("cmUID", ann)
                .putExtra("cmSUID", "999999").putExtra("CONTACT_DETAILS", "Nobody\n+4915100000000")).setup().get();
        screen.findViewById(R.id.button).performClick();
        Host.speakInto(screen, "voice".getBytes("UTF-8"));
        screen.findViewById(R.id.button2).performClick();
        screen.findViewById(R.id.button4).performClick();
        // The re-enabled send button is what lets the user retry after the error.
        assertTrue(Host.waitFor(() -> "Error uploading file!".equals(ShadowToast.getTextOfLatestToast())
                && screen.findViewById(R.id.button4).isEnabled()));
    }
}
