/*
 * Drives Pick_ContactsActivity under Robolectric against the backend, with the phone's address
 * book supplied through Host.phoneContacts. The first test signs a user in, registers two others,
 * taps refresh and waits first for the local database and then for the delayed list rebuild. It
 * then checks search, the sort toggle and the SoundRecordActivity intent a row tap starts. The
 * second test shows sort and search do nothing without contacts permission. The third shows the
 * phone book is read off the main thread and that leaving before the delayed rebuild does not
 * throw.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.Pick_ContactsActivity;
import com.app.saysoapp.Activity.SoundRecordActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J4: reload sends the phone's contacts to getContactIdFromServer.php; the users among them (matched
 * by national or international number) are stored with their photo and listed; search; sort; tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {

    @Before
    public void setUp() {
        // Host.start starts the backend once per JVM and empties the storage folders, so files
        // from an earlier test do not show up here.
        Host.start();
    }

    @After
    public void tearDown() {
        // The FirebaseApp registry is cleared so that the next test's fresh application can
        // initialise Firebase again.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void reloadStoresTheUsersAmongPhoneContactsThenSearchSortAndTap() throws Exception {
        String ann = Host.signIn("Ann", "07700930201", "44");
        String bob = Host.otherUser("Bob", "07700930202");
        String cy = Host.otherUser("Cy", "07700930203");
        // One contact is in international form and one in national form, both with spaces, and one
        // number belongs to nobody registered. Only the two registered users may be stored, which
        // proves both number forms are matched.
        Host.phoneContacts(new String[]{"Cy", "+44 7700 930203"}, new String[]{"Bob", "07700 930202"},
                new String[]{"Dan", "07700 930299"});
        Intent open = new Intent(Host.app(), Pick_ContactsActivity.class)
                .putExtra("cmMB", "447700930201").putExtra("cmUID", ann);
        Pick_ContactsActivity screen = Robolectric.buildActivity(Pick_ContactsActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvContacts);
        // The list starts empty because nothing is stored until refresh runs. names idles the
        // looper before reading.
        assertEquals(0, names(list).size());

        screen.findViewById(R.id.imgRefresh).performClick();
        DatabaseHelper db = new DatabaseHelper(Host.app());
        // waitFor only runs tasks that are already due, which is enough for the database to fill.
        // The list itself appears only after waitWithClock moves the clock past the delayed
        // rebuild.
        assertTrue(Host.waitFor(() -> db.getAllContact().getCount() == 2));
        assertTrue(Host.waitWithClock(() -> list.getAdapter().getItemCount() == 2)); // relisted 6 s later
        List<String> shown = names(list);
        // The list is sorted here because adapter order after the reload is not what this step
        // checks.
        shown.sort(null);
        assertEquals(Arrays.asList("Bob", "Cy"), shown);
        Cursor stored = db.getContactImage(bob);
        assertTrue(stored.moveToFirst());
        // Column 2 holds the number as digits only: the national leading zero is dropped and the
        // dial code put in front, with no plus sign.
        assertEquals("447700930202", stored.getString(2));
        // Each stored photo reads back as a bitmap 96 pixels wide.
        assertEquals(96, db.getContactPhoto(bob).getWidth());
        assertEquals(96, db.getContactPhoto(cy).getWidth());

        EditText search = screen.findViewById(R.id.et_search);
        // Search ignores case: a mixed-case query still matches the one name.
        search.setText("cY");
        assertEquals(Arrays.asList("Cy"), names(list));
        search.setText("");
        // The first tap sorts ascending and the second descending, so the order of the two taps
        // matters.
        screen.findViewById(R.id.imgSort).performClick();
        assertEquals(Arrays.asList("Bob", "Cy"), names(list));
        screen.findViewById(R.id.imgSort).performClick();
        assertEquals(Arrays.asList("Cy", "Bob"), names(list));

        // After the descending sort, child 1 is the alphabetically first name, so its number and
        // id are the ones expected in the intent.
        list.getChildAt(1).findViewById(R.id.parentlayoutLL).performClick();
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(SoundRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("ContactListFragment", record.getStringExtra("fromactivity"));
        assertEquals(ann, record.getStringExtra("cmUID"));
        assertEquals("447700930201", record.getStringExtra("cmMB"));
        assertEquals(bob, record.getStringExtra("cmSUID"));
        // CONTACT_DETAILS is the name, a newline, then the number with a plus sign added back.
        assertEquals("Bob\n+447700930202", record.getStringExtra("CONTACT_DETAILS"));
        assertEquals("Europe/London", record.getStringExtra("timeZone"));
    }

    @Test
    public void sortAndSearchWaitForTheContactsPermission() {
        Pick_ContactsActivity screen = Robolectric.buildActivity(Pick_ContactsActivity.class, open()).setup().get();
        screen.findViewById(R.id.imgSort).performClick();
        ((EditText) screen.findViewById(R.id.et_search)).setText("a");
        // This test never calls Host.phoneContacts, so READ_CONTACTS stays ungranted and no
        // adapter is ever set.
        assertNull(((RecyclerView) screen.findViewById(R.id.rvContacts)).getAdapter());
    }

    @Test
    public void reloadReadsThePhoneInTheBackgroundEndsWithNoContactsAndAllowsLeaving() throws Exception {
        // With no rows, this still installs the contacts provider and grants the permission.
        Host.phoneContacts();
        ActivityController<Pick_ContactsActivity> screen = Robolectric.buildActivity(Pick_ContactsActivity.class, open()).setup();
        screen.get().findViewById(R.id.imgRefresh).performClick();
        // The dialog is captured right after the tap; the wait below ends once the background read
        // has dismissed it.
        ProgressDialog loader = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.waitWithClock(() -> !loader.isShowing()));
        // PhoneBook.query records its calling thread, so this proves the address book was read on
        // a background thread.
        assertNotEquals(Looper.getMainLooper().getThread(), Host.PhoneBook.queriedOn);

        Host.otherUser("Eve", "07700930212");
        Host.phoneContacts(new String[]{"Eve", "07700 930212"});
        screen.get().findViewById(R.id.imgRefresh).performClick();
        DatabaseHelper db = new DatabaseHelper(Host.app());
        assertTrue(Host.waitFor(() -> db.getAllContact().getCount() == 1));
        // The activity is destroyed before its delayed rebuild; idleFor(7000) then lets that task
        // run, and the test passes only if it does not throw.
        screen.pause().stop().destroy(); // left before the list is rebuilt 6 s later
        Host.idleFor(7000);
    }

    private static Intent open() {
        // The user id and number here belong to nobody on the backend; the tests using this only
        // need the screen to open.
        return new Intent(Host.app(), Pick_ContactsActivity.class).putExtra("cmMB", "447700930211").putExtra("cmUID", "7");
    }

    private static List<String> names(RecyclerView list) {
        // Idling first lets pending layout passes run. Only attached child views are read, so only
        // rows that were laid out count.
        Host.idleFor(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvContactName)).getText().toString());
        }
        return names;
    }
}
