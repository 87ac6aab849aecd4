/*
 * Calls DatabaseHelper directly against a fresh database in every test. Two helpers insert rows:
 * call makes a voice-call row whose id also sets its file name and day, and contact makes a
 * contact row whose number is derived from its id. rows flattens chosen cursor columns into
 * colon-joined strings and closes the cursor, and sorted makes comparisons independent of query
 * order. The tests cover one row per key, the home list grouping, history matching in both
 * directions, group membership changes, and rekeying a call row.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.app.saysoapp.Common.DatabaseHelper;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

/** The local database rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * A new helper is opened for each test and closed in tearDown.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() {
        Host.start();
        db = new DatabaseHelper(Host.app());
    }

    @After
    public void tearDown() {
        db.close();
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void callsAndContactsAreStoredOncePerKey() {
        assertTrue(call("1", "7", "0", "8", "p"));
        // The same id is inserted again with another sender. The call still returns true, yet the
        // queries below show that only the first row exists.
        assertTrue(db.insertData("1", "9", "0", "8", "0", "other.3gp", "2030-01-02 10:00:00", "2", "p"));
        assertEquals("[7:v1.3gp]", rows(db.getParticularCalls("8", "7"), 0, 3).toString());
        assertEquals(0, db.getParticularCalls("8", "9").getCount());

        // Both inserts share the same first argument. Only the first is kept, as the name list and
        // the lookup by number show.
        assertTrue(db.insert("7", "1", "0", "1", "447700900001", 3, "Ann", "Europe/London", ""));
        assertTrue(db.insert("7", "1", "0", "1", "447700900002", 4, "Ann B", "Europe/London", ""));
        assertEquals("[Ann]", rows(db.getAllContact(), 1).toString());
        assertEquals(1, db.checkContactAlreadyExist("447700900001"));
        assertEquals(0, db.checkContactAlreadyExist("447700900002"));

        // insertContactData does allow a repeated id. deleteDuplicateContactRecords then keeps one
        // row per id, the earlier one, so the copy's name disappears.
        db.insertContactData("7", "1", "0", "1", "447700900001", "5", "Ann copy", "Europe/London", null);
        db.insertContactData("9", "1", "0", "1", "447700900009", "6", "Cal", "Europe/London", null);
        db.deleteDuplicateContactRecords();
        assertEquals("[Ann, Cal]", rows(db.getAllContact(), 1).toString());
    }

    @Test
    public void homeListHasOneRowPerContactAndPerGroup() {
        contact("7", "Ann");
        contact("9", "Cal");
        db.insertDataGroup("50", "7", "Team", "1", "", "2024-01-01 10:00:00");
        call("1", "7", "0", "8", "p");
        call("2", "7", "0", "8", "p");
        call("3", "7", "50", "8", "g");
        call("4", "9", "50", "8", "g");
        call("5", "9", "0", "8", "p");
        call("6", "12", "0", "8", "p"); // a sender with no contact row
        // There is one row for each contact with personal calls and one for the group. Sender 12
        // has no contact row and gets no entry. Column 7 is the call type and column 3 the display
        // name.
        assertEquals("[g:Team, p:Ann, p:Cal]", sorted(rows(db.getAllData(), 7, 3)));
    }

    @Test
    public void historyQueriesMatchCallsBetweenTheTwoSides() {
        call("1", "7", "0", "8", "p"); // 7 to 8
        call("2", "8", "0", "7", "p"); // 8 to 7
        call("3", "7", "0", "9", "p"); // 7 to 9
        call("4", "9", "0", "8", "p"); // 9 to 8
        // Calls between 8 and 7 match in both directions; calls that involve 9 are left out.
        assertEquals("[1, 2]", sorted(rows(db.getParticularCalls("8", "7"), 1)));

        call("5", "7", "50", "8", "g"); // received by 8 in group 50
        call("6", "8", "50", "7", "g"); // sent by 8 in group 50
        call("7", "7", "50", "9", "g"); // between others in group 50
        call("8", "7", "51", "8", "g"); // another group
        // Only group 50 calls in which 8 is either the sender or the receiver match. The call
        // between other members and the call in group 51 are excluded.
        assertEquals("[5, 6]", sorted(rows(db.getGroupCalls("50", "8"), 1)));
    }

    @Test
    public void membershipChangesStayInTheirGroup() {
        contact("7", "Ann");
        contact("9", "Cal");
        db.insertDataGroup("50", "7", "Team", "1", "", "2024-01-01 10:00:00");
        db.insertDataGroup("51", "7", "Old", "0", "", "2024-01-02 10:00:00");
        db.insertDataGroupMap("50", "Ann", "7", "1");
        db.insertDataGroupMap("50", "Cal", "9", "0");
        db.insertDataGroupMap("51", "Cal", "9", "0");
        db.insertDataGroupMap("50", "Dan", "23", "0"); // no contact row

        // Exactly one row is removed, the one in group 50; the same user's membership in group 51
        // remains.
        assertEquals(1, db.deleteDataRemoveGroupUser("9", "50").intValue());
        db.updateGroupAdmin("51", "9");
        // Member 23 has no contact row and does not appear in the member list.
        assertEquals("[7:1]", rows(db.getAllGroupUsersData("50"), 0, 1).toString());
        assertEquals("[9:1]", rows(db.getAllGroupUsersData("51"), 0, 1).toString());
        // Only the group with status "1" is listed, and the per-group query returns nothing for
        // the status "0" group.
        assertEquals("[Team]", rows(db.getAllGroupData(), 0).toString());
        assertEquals(0, db.getGroupParticularData("51").getCount());
    }

    @Test
    public void updateDataRekeysTheRowAndKeepsTheRest() {
        call("1", "7", "50", "8", "g"); // local row id 1
        // The local row is given new values in its first two columns and a new group. Its file
        // name, flag and time stay as they were, so it is found under the new group and user.
        db.updateData("1", "2", "9", "51");
        assertEquals("[9:2:v1.3gp:0:2030-01-01 10:00:00]", rows(db.getGroupCalls("51", "9"), 0, 1, 3, 4, 6).toString());
    }

    private boolean call(String id, String sender, String group, String receiver, String type) {
        // The id is reused in the file name and as the day of the month, so ids must be single
        // digits to keep the date valid. The date is a fixed string, not a real clock reading.
        return db.insertData(id, sender, group, receiver, "0", "v" + id + ".3gp", "2030-01-0" + id + " 10:00:00", "0", type);
    }

    private void contact(String sid, String name) {
        // The number is a fixed prefix followed by the sid, and the sid is also passed as the
        // sixth argument.
        db.insertContactData(sid, "1", "0", "1", "4477009000" + sid, sid, name, "Europe/London", null);
    }

    private static String sorted(List<String> rows) {
        Collections.sort(rows);
        return rows.toString();
    }

    /**
     * Each row becomes its chosen columns joined by ":". The cursor is closed afterwards, so
     * callers can pass query results straight in.
     */
    private static List<String> rows(Cursor c, int... columns) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int col : columns) {
                row.append(row.length() == 0 ? "" : ":").append(c.getString(col));
            }
            out.add(row.toString());
        }
        c.close();
        return out;
    }
}
