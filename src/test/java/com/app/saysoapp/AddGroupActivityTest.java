/*
 * Drives AddGroupActivity through the Robolectric runner against the Host harness. Each test signs
 * in an admin, stores other users as local contacts, opens the screen, names the group in its
 * dialog, ticks rows and presses create. It then checks the toasts, the GA pushes each member
 * receives, the rows stored once the admin's push is delivered, and the groups tab that lists the
 * result. The private helpers build each step: stored makes a contact, open grants the contacts
 * permission before setup, and row lets the main looper run before it searches the laid-out list
 * for a name.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.AddGroupActivity;
import com.app.saysoapp.Activity.Pick_ContactsActivity;
import com.app.saysoapp.Activity.SoundRecordActivity;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J10: name the group, pick two contacts, create-group.php; the GA push stores it and the groups tab (J5) lists it. */
@RunWith(RobolectricTestRunner.class)
public class AddGroupActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        // This resets Firebase's static app registry so no app instance carries over into the next
        // test.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void twoPickedContactsMakeAGroupThatShowsInTheGroupsTab() throws Exception {
        String ann = Host.signIn("Ann", "07700930401", "44");
        String bob = stored("Bob", "07700930402");
        String cy = stored("Cy", "07700930403");
        // The screen gets the signed-in number in international form: the leading 0 is dropped and
        // 44 is put in front, the same rule stored uses.
        AddGroupActivity screen = open(ann, "447700930401");
        // The name dialog is up as soon as setup ends, so the latest dialog is it.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_groupname)).setText("Walkers");
        nameDialog.findViewById(R.id.buttonNameConfirm).performClick();
        // A non-empty name closes the dialog; the empty case in the next test leaves it open.
        assertFalse(nameDialog.isShowing());
        pick(screen, "Bob");
        pick(screen, "Cy");
        // The total is 2 because only the two stored contacts are listed here; the admin is not
        // stored, so she has no row.
        assertEquals("2 of 2 contacts selected", ((TextView) screen.findViewById(R.id.totText)).getText().toString());

        screen.findViewById(R.id.addGroupbtn).performClick();
        // The create request completes asynchronously, so the test waits for the success toast
        // instead of checking right after the click.
        assertTrue(Host.waitFor(() -> "Group created successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen.isFinishing());
        // After success the screen finishes and starts Pick_ContactsActivity; this intent is used
        // again below to build that screen.
        Intent groupsTab = shadowOf(screen).getNextStartedActivity();
        assertEquals(Pick_ContactsActivity.class.getName(), groupsTab.getComponent().getClassName());
        String groupId = null;
        // Every picked member must get a GA push with the group name; groupId keeps the value from
        // the last member's push.
        for (String member : new String[]{bob, cy}) {
            JSONObject push = new JSONObject(new JSONArray(Host.get("outbox/push?uid=" + member)).getJSONObject(0).getString("data"));
            assertEquals("GA", push.getString("title"));
            JSONObject payload = new JSONObject(push.getString("payload"));
            assertEquals("Walkers", payload.getString("GroupName"));
            groupId = payload.getString("GroupID");
        }
        // Ann's phone: the GA push goes through DBIntentService into the DB, members included
        assertEquals(1, Host.deliverPushes(ann));
        // Exactly two member rows are stored for the group, matching the two picked contacts.
        assertEquals(2, new DatabaseHelper(Host.app()).getAllGroupUsersData(groupId).getCount());

        Pick_ContactsActivity tabs = Robolectric.buildActivity(Pick_ContactsActivity.class, groupsTab).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView groups = tabs.findViewById(R.id.rvGroups);
        // The main looper has to run before the RecyclerView lays out children; getChildCount
        // counts only laid-out rows.
        Host.idleFor(100);
        assertEquals(1, groups.getChildCount());
        assertEquals("Walkers", ((TextView) groups.getChildAt(0).findViewById(R.id.tvGroupName)).getText().toString());

        // the contacts tab of that screen sends as the signed-in user, though the create passed only cmUID
        ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(0).select();
        RecyclerView contacts = tabs.findViewById(R.id.rvContacts);
        Host.idleFor(100);
        // Clicking the first contact row must open SoundRecordActivity carrying the signed-in
        // user's own number as cmMB.
        contacts.getChildAt(0).findViewById(R.id.parentlayoutLL).performClick();
        Intent record = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SoundRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("447700930401", record.getStringExtra("cmMB"));
    }

    @Test
    public void emptyNameFewerThanTwoMembersOrOnlyTheAdminAndOneAreRefused() throws Exception {
        String ann = Host.signIn("Ann", "07700930411", "44");
        stored("Bob", "07700930412");
        // The admin is stored as one of her own contacts, so the list offers her as a pickable
        // row.
        new DatabaseHelper(Host.app()).insert(ann, "1", "0", "1", "447700930411", 9, "Ann", "Europe/London",
                Config.SERVER_URL + "image.php?uid=" + ann);
        AddGroupActivity screen = open(ann, "447700930411");
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // With an empty name the toast shows and the dialog stays open, so a name can still be
        // typed.
        nameDialog.findViewById(R.id.buttonNameConfirm).performClick();
        assertEquals("Group name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.et_groupname)).setText("Solo");
        nameDialog.findViewById(R.id.buttonNameConfirm).performClick();

        // the admin herself does not count as a member: the server refuses
        pick(screen, "Ann");
        pick(screen, "Bob");
        screen.findViewById(R.id.addGroupbtn).performClick();
        assertTrue(Host.waitFor(() -> "Error in Creating Group! Try again !".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen.findViewById(R.id.addGroupbtn).isEnabled());

        // Clicking the admin's row a second time unticks her, leaving one pick, so the screen
        // refuses locally before sending anything.
        pick(screen, "Ann");
        screen.findViewById(R.id.addGroupbtn).performClick();
        assertEquals("Select atleast two contacts", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.addGroupbtn).isEnabled());
        assertFalse(screen.isFinishing());
        // Neither refusal may leave a group in the local database.
        assertEquals(0, new DatabaseHelper(Host.app()).getAllGroupData().getCount());
    }

    @Test
    public void deniedOnceAskedAgainThenEveryContactIsListedAndTicksFollowThePicks() throws Exception {
        String ann = Host.signIn("Ann", "07700930421", "44");
        stored("Jo", "07700930433"); // number and name hash to the same sum as Mo's
        stored("Mo", "07700930403");
        new DatabaseHelper(Host.app()).insert("9421", "1", "0", "1", "447700930499", 9421, "Pat", "Europe/London",
                Config.SERVER_URL + "no-photo.png"); // stored while the photo could not be fetched
        // open is not used here because it grants the permission in advance; this path starts
        // ungranted, with the rationale flag set, and must still end in a permission request.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        Intent intent = new Intent(Host.app(), AddGroupActivity.class).putExtra("mobileNumber", "447700930421").putExtra("userId", ann);
        AddGroupActivity screen = Robolectric.buildActivity(AddGroupActivity.class, intent).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        Host.grant(Manifest.permission.READ_CONTACTS);
        // The grant result is fed in by hand with request code 1, after which the full contact
        // list must load.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        pick(screen, "Jo");
        // The total is 3: the two stored users plus the one stored without a photo all count as
        // listed contacts.
        assertEquals("1 of 3 contacts selected", ((TextView) screen.findViewById(R.id.totText)).getText().toString());
        // a search puts Mo where Jo was: Mo shows no tick, Jo keeps his
        ReflectionHelpers.callInstanceMethod(screen, "filter", ReflectionHelpers.ClassParameter.from(String.class, "mo"));
        // The check runs in both directions: the filtered row must not inherit the tick, and after
        // the filter is cleared the picked row must still have it.
        assertEquals(View.INVISIBLE, row(screen, "Mo").findViewById(R.id.imageAdded).getVisibility());
        ReflectionHelpers.callInstanceMethod(screen, "filter", ReflectionHelpers.ClassParameter.from(String.class, ""));
        assertEquals(View.VISIBLE, row(screen, "Jo").findViewById(R.id.imageAdded).getVisibility());
    }

    @Test
    public void theChosenPictureGoesUpWithTheGroup() throws Exception {
        String ann = Host.signIn("Ann", "07700930441", "44");
        String bob = stored("Bob", "07700930442");
        stored("Cy", "07700930443");
        Host.grant(Manifest.permission.CAMERA);
        AddGroupActivity screen = open(ann, "447700930441");
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ShadowActivity phone = shadowOf(screen);
        phone.clearNextStartedActivities(); // the sign-in's own
        // a file stands where the pictures' folder goes: no crop is asked for, and the screen stays
        File folder = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name));
        assertTrue(folder.createNewFile());
        assertNull(choosePicture(nameDialog, phone));
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
        // The file is deleted so the second attempt can create the folder and reach the crop
        // request.
        folder.delete();
        // the crop app writes the cropped picture where it was asked to
        Intent crop = choosePicture(nameDialog, phone);
        // The test writes the picture to the path of the crop request's EXTRA_OUTPUT Uri, a 30 by
        // 20 PNG that is measured at the end.
        try (OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result carries an empty intent, so the screen has to take the picture from the
        // output path it chose.
        phone.receiveResult(crop, Activity.RESULT_OK, new Intent());
        ((EditText) nameDialog.findViewById(R.id.et_groupname)).setText("Painters");
        nameDialog.findViewById(R.id.buttonNameConfirm).performClick();
        pick(screen, "Bob");
        pick(screen, "Cy");
        screen.findViewById(R.id.addGroupbtn).performClick();
        assertTrue(Host.waitFor(() -> "Group created successfully".equals(ShadowToast.getTextOfLatestToast())));

        JSONObject push = new JSONObject(new JSONArray(Host.get("outbox/push?uid=" + bob)).getJSONObject(0).getString("data"));
        // GroupImage is the URL the group picture was uploaded to; reading it back at width 30
        // shows that the cropped file is what went up.
        String picture = new JSONObject(push.getString("payload")).getString("GroupImage");
        try (InputStream in = new URL(picture).openStream()) {
            assertEquals(30, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    /** Picks a gallery picture for the group; returns the crop the screen then asks for, null when none. */
    private static Intent choosePicture(Dialog nameDialog, ShadowActivity phone) {
        nameDialog.findViewById(R.id.groupProfileImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose From Gallery
        phone.receiveResult(phone.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return phone.getNextStartedActivity();
    }

    /** A user Ann already has among her stored contacts (the contacts tab stores them, J4). */
    private static String stored(String name, String mobile) throws Exception {
        String id = Host.otherUser(name, mobile);
        // Integer.parseInt requires the harness id to be numeric and throws NumberFormatException
        // otherwise; the number is stored with its leading 0 replaced by 44.
        new DatabaseHelper(Host.app()).insert(id, "1", "0", "1", "44" + mobile.substring(1), Integer.parseInt(id),
                name, "Europe/London", Config.SERVER_URL + "image.php?uid=" + id);
        return id;
    }

    private static AddGroupActivity open(String uid, String mobile) {
        // The contacts permission is granted before setup so the screen lists contacts at once
        // without the request flow.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(Host.app(), AddGroupActivity.class).putExtra("mobileNumber", mobile).putExtra("userId", uid);
        return Robolectric.buildActivity(AddGroupActivity.class, intent).setup().get();
    }

    private static void pick(AddGroupActivity screen, String name) {
        row(screen, name).findViewById(R.id.parentlayoutLL).performClick();
    }

    /**
     * Only the children laid out at that moment are searched, so a name scrolled off screen is not
     * found; the AssertionError names the missing row.
     */
    private static View row(AddGroupActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Host.idleFor(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvContactName)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
