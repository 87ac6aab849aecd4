/*
 * Feeds group pushes one at a time to the messaging service through Host.deliverPush and reads the
 * local database after each one. push wraps a payload as a string inside the push's data, with the
 * same title and message, and adds the group and user names only for pushes that should raise a
 * notification. The steps depend on each other, since every push acts on the group rows the
 * earlier ones left. The assertions check the stored groups and members, and assertNotice checks
 * the latest notification's text and target.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.app.saysoapp.Activity.AddGroupActivity;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J14: group pushes store the group and its members, set an admin, remove a member, rename. */
@RunWith(RobolectricTestRunner.class)
public class GroupPushTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void groupPushesKeepTheGroupAndItsMembers() throws Exception {
        String me = Host.signIn("Gil", "07700900501", "44");
        // The photo URL points at the backend's image endpoint, so the app can download it.
        String photo = Config.SERVER_URL + "image.php?uid=" + me;

        // GA creates the group from three parallel arrays, matched by index: member ids, member
        // names and admin flags.
        push("GA", new JSONObject().put("GroupID", "901").put("GroupCreateUserID", me).put("GroupName", "Hikers")
                .put("GroupImage", "").put("GroupStatus", "1").put("GroupDateTime", "2024-05-01 10:00:00")
                .put("getUserListID", new JSONArray().put(me).put("9021").put("9022"))
                .put("getUserListName", new JSONArray().put("Gil").put("Bea").put("Cid"))
                .put("getIsAdmin", new JSONArray().put("1").put("0").put("0")), null, null);
        assertEquals("[Hikers]", groups().toString());
        assertEquals("[" + me + ":1, 9021:0, 9022:0]", members("901").toString());
        // Creating the group raises no notification.
        assertTrue(notifications().getAllNotifications().isEmpty());

        // Adding a member to a known group stores that member with admin flag 0.
        push("GUA", new JSONObject().put("GroupID", "901").put("GroupUserID", "9023").put("GroupUserName", "Dan"), null, null);
        assertEquals("[" + me + ":1, 9021:0, 9022:0, 9023:0]", members("901").toString());

        // the user is added to another group: it is stored with its status and photo
        push("GUA", new JSONObject().put("GroupID", "902").put("GroupUserID", me).put("GroupUserName", "Gil")
                .put("GroupCreateUserID", "9021").put("GroupName", "Runners").put("GroupImage", photo)
                .put("GroupStatus", "1").put("GroupDateTime", "2024-05-02 10:00:00"), null, null);
        // The list shows the new group first, in the order getAllGroupData returns.
        assertEquals("[Runners, Hikers]", groups().toString());
        assertEquals("[" + me + ":0]", members("902").toString());
        assertNotNull(new DatabaseHelper(Host.app()).getGroupPhoto("902"));

        // GUAA changes only that member's admin flag, from 0 to 1.
        push("GUAA", new JSONObject().put("GroupID", "901").put("GroupUserID", "9023"), "Hikers", "Dan");
        assertEquals("[" + me + ":1, 9021:0, 9022:0, 9023:1]", members("901").toString());
        assertNotice("Hikers", "Dan has been added as admin for this group");

        // GUR deletes only that member's row in this group.
        push("GUR", new JSONObject().put("GroupID", "901").put("GroupUserID", "9022"), "Hikers", "Cid");
        assertEquals("[" + me + ":1, 9021:0, 9023:1]", members("901").toString());
        assertNotice("Hikers", "Cid has been removed from this group");

        // GNIC replaces the group's name and photo; the group's members are not changed.
        push("GNIC", new JSONObject().put("GroupID", "901").put("GroupName", "Hill walkers").put("GroupImage", photo),
                "Hill walkers", null);
        assertEquals("[Runners, Hill walkers]", groups().toString());
        assertNotNull(new DatabaseHelper(Host.app()).getGroupPhoto("901"));
        assertNotice("Hill walkers", "Hill walkers User Name and Image Updated");
    }

    private static void push(String title, JSONObject payload, String groupName, String userName) throws Exception {
        // The payload travels as a JSON string inside data, not as a nested object.
        JSONObject data = new JSONObject().put("title", title).put("message", title).put("payload", payload.toString());
        if (groupName != null) {
            // A null user name is sent as an empty string, so the key is always present when a
            // group name is.
            data.put("GroupName", groupName).put("UserName", userName == null ? "" : userName);
        }
        Host.deliverPush(data.toString());
    }

    private static List<String> groups() {
        List<String> names = new ArrayList<>();
        // The cursor is closed by try-with-resources.
        try (Cursor c = new DatabaseHelper(Host.app()).getAllGroupData()) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private static List<String> members(String groupId) {
        List<String> rows = new ArrayList<>();
        // The query goes straight at the mapping table, ordered by user id compared as text.
        try (Cursor c = new DatabaseHelper(Host.app()).getReadableDatabase().rawQuery(
                "SELECT cgm_usr_id, cgm_is_admin FROM ssa_calls_group_mapping WHERE cgm_cgs_id=? ORDER BY cgm_usr_id",
                new String[]{groupId})) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + ":" + c.getString(1));
            }
        }
        return rows;
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void assertNotice(String title, String text) {
        List<Notification> all = notifications().getAllNotifications();
        // Only the most recent notification is checked.
        Notification n = all.get(all.size() - 1);
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification must open AddGroupActivity.
        assertEquals(AddGroupActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
