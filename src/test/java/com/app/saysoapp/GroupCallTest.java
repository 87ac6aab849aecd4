/*
 * Covers the groups tab, a group's details and a group voice call, end to end through the backend.
 * openGroup creates a group for another member on the backend, delivers the resulting push to the
 * phone's user, loads her contacts with refresh, then opens the group from the groups tab. It
 * returns the Detail_GroupActivity that Host.open launches and fills the id fields that later
 * assertions use. The first test checks the title, a non-default photo and which member carries
 * the admin mark. The second records and sends a group call, waits for the success dialog, then
 * reads the backend export to find its receivers.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.Detail_GroupActivity;
import com.app.saysoapp.Activity.Pick_ContactsActivity;
import com.app.saysoapp.Activity.SoundRecordActivity;
import com.app.saysoapp.R;
import com.google.android.material.tabs.TabLayout;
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

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** J5, J11 and J7: the groups tab, a group's details and a voice call to the whole group. */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {

    /**
     * These fields are set only by openGroup, so a test must call it before reading them.
     */
    private String ann;
    private String bob;
    private String cy;
    private String group;

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Bob's phone makes the group "Walkers" of Bob (admin), Ann and Cy; Ann's phone gets the push,
     * loads her contacts Bob and Cy, and she taps the group on the groups tab.
     */
    private Detail_GroupActivity openGroup() throws Exception {
        // The sign-in done last is the phone's user for the screens opened below; the two earlier
        // ones only create accounts on the backend.
        bob = Host.signIn("Bob", "024100052", "233");
        cy = Host.signIn("Cy", "024100053", "233");
        ann = Host.signIn("Ann", "024100051", "233");
        Host.get("outbox/push?uid=" + ann); // what an earlier test left for her
        // Member ids go to the backend as a URL-encoded JSON array. The admin is passed
        // separately, not in this list.
        String members = URLEncoder.encode(new JSONArray(new String[]{ann, cy}).toString(), "UTF-8");
        group = new JSONObject(Host.get("create-group.php?groupName=Walkers&adminid=" + bob + "&groupListid=" + members
                + "&uploaded_file=&createdDate=20261201_120000")).getString("groupid");
        // This push is what stores the group and its members in the phone's database.
        Host.deliverPushes(ann);
        Host.phoneContacts(new String[]{"Bob", "+233 24100052"}, new String[]{"Cy", "+233 24100053"});

        Activity tabs = Robolectric.buildActivity(Pick_ContactsActivity.class, new Intent()
                .putExtra("cmMB", "23324100051").putExtra("cmUID", ann)).setup().get();
        tabs.findViewById(R.id.imgRefresh).performClick();
        RecyclerView contacts = tabs.findViewById(R.id.rvContacts);
        // The adapter is null until the contacts arrive, hence the null check. waitWithClock moves
        // the clock past the delayed relisting.
        assertTrue(Host.waitWithClock(() -> contacts.getAdapter() != null
                && contacts.getAdapter().getItemCount() == 2));
        ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView groups = tabs.findViewById(R.id.rvGroups);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Walkers", ((TextView) row(groups, 0).findViewById(R.id.tvGroupName)).getText().toString());
        row(groups, 0).performClick();
        // Host.open launches the last Detail_GroupActivity intent the tap queued.
        return Host.open(Detail_GroupActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView here has no children until it is measured and laid out, so this lays it
        // out in a fixed box. Only rows that fit in that box can be fetched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    @Test
    public void groupsTabOpensTheGroupWithItsPhotoAndMembers() throws Exception {
        Detail_GroupActivity details = openGroup();
        assertEquals("Walkers", ((TextView) details.findViewById(R.id.tvGroupTitle)).getText().toString());
        ImageView photo = details.findViewById(R.id.ivGroupPhoto);
        // The photo must not come from the default_profile resource, which shows the group image
        // was loaded.
        assertNotEquals(R.drawable.default_profile, shadowOf(photo.getDrawable()).getCreatedFromResId());
        RecyclerView members = details.findViewById(R.id.rvMembers);
        Map<String, Integer> adminMark = new HashMap<>();
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            View member = row(members, i);
            adminMark.put(((TextView) member.findViewById(R.id.tvMemberName)).getText().toString(),
                    member.findViewById(R.id.tvMemberAdmin).getVisibility());
        }
        Map<String, Integer> expected = new HashMap<>();
        // Only two members appear, the phone's own user is not listed, and only the creator
        // carries the admin mark.
        expected.put("Bob", View.VISIBLE);
        expected.put("Cy", View.GONE);
        assertEquals(expected, adminMark);
    }

    @Test
    public void groupCallReachesEveryMemberButTheSender() throws Exception {
        Detail_GroupActivity details = openGroup();
        // Permissions are granted before the tap, so the record screen finds them already allowed.
        Host.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.btnSendGroup).performClick();
        SoundRecordActivity screen = Host.open(SoundRecordActivity.class);
        TextView members = screen.findViewById(R.id.mobile);
        // The record screen lists every member, the creator first, and fills the list
        // asynchronously, hence the wait.
        assertTrue(Host.waitFor(() -> "Bob, Ann, Cy".equals(members.getText().toString())));
        assertEquals("Walkers", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("Group", ((TextView) screen.findViewById(R.id.sendtype)).getText().toString());
        // The clock is moved on before the first tap on the record screen.
        Host.idleFor(2500);
        screen.findViewById(R.id.button).performClick();
        // The sound is written into the recorder's output file. That file's name later identifies
        // this call's rows on the backend.
        File recording = Host.speakInto(screen, "hello walkers".getBytes());
        screen.findViewById(R.id.button2).performClick();
        screen.findViewById(R.id.button4).performClick();
        // The wait is for an androidx AlertDialog specifically, since other dialogs can be the
        // latest one while sending.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Success", ((TextView) success.findViewById(R.id.alertTitle)).getText().toString());

        Set<String> receivers = new HashSet<>();
        // Rows of the export are matched by file name. For each row, from_me holds its receiver,
        // so the set must be exactly the two other members and never the sender.
        JSONArray calls = new JSONObject(Host.get("export-db.php?uid=" + ann)).getJSONArray("data");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            if (call.getString("filename").equals(recording.getName())) {
                assertEquals("g", call.getString("type"));
                assertEquals(group, call.getString("mgid"));
                assertEquals(ann, call.getString("muid"));
                receivers.add(call.getString("from_me"));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(bob, cy)), receivers);
    }
}
