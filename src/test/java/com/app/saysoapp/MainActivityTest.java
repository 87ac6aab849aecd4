/*
 * Robolectric tests of the home screen's first run, with Host.start before and Firebase cleared
 * after each test. Each test signs Ann in, has Bob send her calls through Host, and stores Bob as
 * a local contact. It then starts MainActivity with the intent that sign-in produced. The first
 * test follows the import into the local database, the single list row and the intent a tap opens;
 * the second checks that the list appears without the clock moving and that the empty text returns
 * once the stored calls are deleted.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Activity.ReminderHistoryActivity;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;

/** J3: the first run imports the user's calls from export-db.php and lists one row per contact. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void firstRunImportsCallsListsThemAndOpensTheHistory() throws Exception {
        String ann = Host.signIn("Ann", "07700930101", "44");
        // The intent that sign-in started is reused, so MainActivity gets the same cmUID, cmMB and
        // countryCode extras it would get in the app.
        Intent home = shadowOf(Host.app()).getNextStartedActivity();
        String bob = Host.otherUser("Bob", "07700930102");
        LocalDateTime when = LocalDateTime.of(2030, 1, 15, 9, 5);
        Host.sendCall(bob, ann, when);
        // Two calls come from the same sender: the import must store both, yet the list keeps one
        // row per contact.
        Host.sendCall(bob, ann, when);
        // Bob is already one of Ann's stored contacts (the contacts tab stores them, J4)
        new DatabaseHelper(Host.app()).insert(bob, "1", "0", "1", "447700930102", 1, "Bob", "Europe/London",
                Config.SERVER_URL + "image.php?uid=" + bob);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        SharedPreferences prefs = Host.app().getSharedPreferences("myloginapp", 0);
        // The db preference changes from "0" to "1" once the import is done, so waiting on it puts
        // the database check after the import.
        assertTrue(Host.waitFor(() -> "1".equals(prefs.getString("db", "0"))));
        assertEquals(2, new DatabaseHelper(Host.app()).getParticularCalls(bob, ann).getCount());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Unlike the waitFor above, this wait must let time pass, since the adapter is only set
        // after a delay.
        assertTrue(Host.waitWithClock(() -> list.getAdapter() != null)); // listed 6 s after the import started
        // A short idle lets the RecyclerView lay out its row before the child count is read.
        Host.idleFor(100);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The call time is shown as day, short month and year, then a 12-hour time with no leading
        // hour zero, so 09:05 reads 9:05 AM.
        assertEquals("15-Jan-2030 9:05 AM", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());

        row.performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(ReminderHistoryActivity.class.getName(), history.getComponent().getClassName());
        // userMobile and timezone come from Bob's stored contact row; mobilenumber and fromID come
        // from Ann's sign-in extras.
        assertEquals(bob, history.getStringExtra("toID"));
        assertEquals("p", history.getStringExtra("type"));
        assertEquals("0", history.getStringExtra("groupid"));
        assertEquals("Bob", history.getStringExtra("userName"));
        assertEquals("447700930102", history.getStringExtra("userMobile"));
        assertEquals("447700930101", history.getStringExtra("mobilenumber"));
        assertEquals(ann, history.getStringExtra("fromID"));
        assertEquals("Europe/London", history.getStringExtra("timezone"));
    }

    @Test
    public void importListsAsSoonAsItIsInAndTheEmptyTextShowsOnceTheCallsAreGone() throws Exception {
        String ann = Host.signIn("Ann", "07700930111", "44");
        Intent home = shadowOf(Host.app()).getNextStartedActivity();
        String bob = Host.otherUser("Bob", "07700930112");
        Host.sendCall(bob, ann, LocalDateTime.of(2030, 1, 15, 9, 5));
        DatabaseHelper db = new DatabaseHelper(Host.app());
        db.insert(bob, "1", "0", "1", "447700930112", 1, "Bob", "Europe/London", Config.SERVER_URL + "image.php?uid=" + bob);

        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        RecyclerView list = main.get().findViewById(R.id.recyclerView);
        // the clock stands still: the list and the loader wait for the server's answer, not for a timer
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        // By the time the list holds its row, the loading dialog is already closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // every call removed (history's delete all), then back on the home screen
        Cursor rows = db.getAllData();
        rows.moveToFirst();
        // Only the first row is read, and the value in its column 10 is what deleteData receives.
        db.deleteData(rows.getString(10));
        // Pausing and resuming makes the home screen rebuild its list from the now empty database.
        main.pause().resume();
        Host.idleFor(100);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty).getVisibility());
        assertEquals(0, list.getChildCount());
    }
}
