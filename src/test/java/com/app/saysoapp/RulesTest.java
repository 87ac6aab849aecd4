/*
 * Checks the app rules that other flows lean on: how pushes with missing keys or a non-JSON body
 * are handled, which call-time forms get an alarm, how history dates are shown, how a number maps
 * to a region, country code and zone, when two contacts are equal, which SMS digits count as a
 * code, and where the navigation helpers send a user. Each test starts from Host.start(). It feeds
 * pushes through Host.deliverPush, then reads the results back through DatabaseHelper and
 * Robolectric shadows.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.AddGroupActivity;
import com.app.saysoapp.Activity.LoginActivity;
import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Activity.MyProfile;
import com.app.saysoapp.Activity.Pick_ContactsActivity;
import com.app.saysoapp.Activity.PlayReminderActivity;
import com.app.saysoapp.Activity.ReminderHistoryActivity;
import com.app.saysoapp.Activity.SmsReceiver;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.Fragments.ContactListFragment;
import com.app.saysoapp.Pojo.ContactVO;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Rules the jobs rest on: push dispatch, date parsing, number to country and zone, SMS code, routing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        // Clears the FirebaseApp instances after every test, so each test begins with no Firebase
        // app left over from the one before.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void pushMissingAKeyStopsWhereTheKeyIsRead() throws Exception {
        DatabaseHelper db = new DatabaseHelper(Host.app());
        // Seeds contact 9 and a group-map row putting that user into group "60", so the removal
        // push below has a member to remove.
        db.insertContactData("9", "1", "0", "1", "447700900009", "1", "Cal", "Europe/London", null);
        db.insertDataGroupMap("60", "Cal", "9", "0");
        // a removal without the names its notice needs: the member is still removed
        Host.deliverPush(new JSONObject().put("title", "GUR").put("message", "")
                .put("payload", "{\"GroupID\":\"60\",\"GroupUserID\":\"9\"}").toString());
        assertEquals(0, db.getAllGroupUsersData("60").getCount());
        // a status push naming its call "callId" (the DNC key): neither shown nor stored
        Host.deliverPush(new JSONObject().put("title", "Call Accepted").put("message", "Cal accepted")
                .put("payload", "{\"callId\":\"42\",\"senderId\":\"7\",\"groupId\":\"0\",\"userId\":\"9\","
                        + "\"filename\":\"v.3gp\",\"calldatetime\":\"2030-01-31 09:15:00\",\"callType\":\"p\",\"NT\":\"1\"}")
                .toString());
        // This push keys its call "callId" instead of "getCallID", the key StatusPushTest uses, so
        // no row for call 42 is written.
        assertFalse(db.isCallExist("42"));
        // A body that is not JSON must be dropped without throwing. The check below then shows
        // that none of the three pushes posted a notification.
        Host.deliverPush("not json");
        assertTrue(shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void callTimeIsMonthFirstAndABadOneOnlySkipsTheAlarm() throws Exception {
        String bob = Host.otherUser("Bob", "07700900162");
        // Ann sends Bob a real call so the server holds an uploaded file whose filename and url
        // the DNC payloads below can reuse.
        Host.sendCall(Host.otherUser("Ann", "07700900161"), bob, LocalDateTime.now()); // a file to download
        // The first push queued for Bob keeps its payload as a JSON string inside a "data" string,
        // so three parses are needed to reach filename and url.
        JSONObject sent = new JSONObject(new JSONObject(new JSONArray(Host.get("outbox/push?uid=" + bob))
                .getJSONObject(0).getString("data")).getString("payload"));
        // Three DNC pushes that differ only in time format and NT: a SQL-style time, a month-first
        // time with NT "10", and a month-first time with NT "0".
        dnc("61", "2030-01-31 09:15:00", "0", sent);
        dnc("62", "01/31/2030 09:15:00", "10", sent);
        dnc("63", "01/31/2030 09:15:00", "0", sent);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        // Waits for a first alarm, then sleeps and idles the main looper so that any later alarm
        // would also be scheduled before the count is taken.
        assertTrue(Host.waitFor(() -> !alarms.getScheduledAlarms().isEmpty()));
        Host.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one alarm: call 61's SQL-style time is not read as month-first, so only its
        // alarm is skipped, and call 62 with NT "10" gets none either.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals("63", shadowOf(alarm.operation).getSavedIntent().getStringExtra("callId"));
        Calendar when = Calendar.getInstance();
        when.set(2030, Calendar.JANUARY, 31, 9, 15, 0);
        // Compared in whole seconds, because Calendar.getInstance() keeps the current milliseconds
        // and set() does not clear them.
        assertEquals(when.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        DatabaseHelper db = new DatabaseHelper(Host.app());
        // All three calls are stored, so a time that fails to parse costs only the alarm, not the
        // row.
        assertTrue(db.isCallExist("61") && db.isCallExist("62") && db.isCallExist("63"));
    }

    @Test
    public void historyDatesReadSqlTimeAndShowDayMonthYear() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).get();
        ReminderHistoryActivity history = Robolectric.buildActivity(ReminderHistoryActivity.class).get();
        // A 24-hour SQL time such as 21:05:09 comes out as "9:05 PM", with seconds dropped and the
        // month as three letters.
        assertEquals("31-Jan-2030 9:05 PM", home.parseDateToddMMyyyy("2030-01-31 21:05:09"));
        assertEquals("31-Jan-2030 9:05 PM", history.parseDateToddMMyyyy("2030-01-31 21:05:09"));
        // Null input gives an empty string, but a month-first string that fails to parse gives
        // null, so callers must handle two different empty results.
        assertEquals("", home.parseDateToddMMyyyy(null));
        assertEquals("", history.parseDateToddMMyyyy(null));
        assertNull(home.parseDateToddMMyyyy("01/31/2030 21:05:09"));
        assertNull(history.parseDateToddMMyyyy("01/31/2030 21:05:09"));
    }

    @Test
    public void numbersGiveTheirCountryCodeAndTimeZone() {
        // Grants contacts permission so the picker can build its list on setup.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DatabaseHelper db = new DatabaseHelper(Host.app());
        // Three stored contacts: a US number with its zone, a number with an unassigned prefix and
        // an empty zone, and a +1 number stored with a Toronto zone.
        db.insertContactData("22", "1", "0", "1", "12025550122", "1", "Cy", "America/New_York", null);
        db.insertContactData("23", "1", "0", "1", "99912345", "2", "Zed", "", null);
        db.insertContactData("24", "1", "0", "1", "14165550124", "3", "Di", "America/Toronto", null);
        Pick_ContactsActivity pick = Robolectric.buildActivity(Pick_ContactsActivity.class,
                new Intent().putExtra("cmUID", "7").putExtra("cmMB", "447700900001")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ContactListFragment list = null;
        // Keeps the last ContactListFragment attached; the test calls its lookup methods directly.
        for (Fragment f : pick.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactListFragment) {
                list = (ContactListFragment) f;
            }
        }
        assertEquals("GB", list.getRegionOfPhoneNumber("+447700900021"));
        // getCountryCode takes a display country name, not a region code, so the name for GB is
        // built in the default locale first.
        assertEquals("44", list.getCountryCode(new Locale("", "GB").getDisplayCountry()));
        assertEquals("US", list.getRegionOfPhoneNumber("2025550122")); // no "+": the phone's own country
        // An unassigned prefix gives an empty region, not null, and an empty country name gives an
        // empty code.
        assertEquals("", list.getRegionOfPhoneNumber("+99912345"));
        assertEquals("", list.getCountryCode(""));

        RecyclerView rows = list.getView().findViewById(R.id.rvContacts);
        assertEquals("America/New_York", tapZone(pick, rows, "+12025550122")); // the country's main zone
        assertEquals("America/Toronto", tapZone(pick, rows, "+14165550124")); // +1 but Canadian
        // Neither the number nor the stored empty zone yields a zone, so the timeZone extra is
        // absent and reads as null.
        assertNull(tapZone(pick, rows, "+99912345"));
    }

    @Test
    public void contactsWhoseNumbersEndAlikeAreOneInASet() {
        // The numbers differ only by "+44", yet the set keeps one entry, so ContactVO's equals and
        // hashCode must agree on numbers that end alike.
        assertEquals(1, new HashSet<>(Arrays.asList(new ContactVO("7", null, "Ann", "+447700900001", false),
                new ContactVO("7", null, "Ann", "7700900001", false))).size());
    }

    @Test
    public void smsCodeIsTheLastStandaloneSixDigitNumber() {
        List<String> codes = new ArrayList<>();
        // The listener is static, so every code the receiver reports, from any instance, lands in
        // this list.
        SmsReceiver.bindListener(codes::add);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp");
        // Two PDUs in one SMS_RECEIVED intent. The receiver reports one code for each message, in
        // order.
        sms.putExtra("pdus", new Object[]{Host.deliverPdu("447700000000", "Ref 1234567 or 12345"),
                Host.deliverPdu("447700000000", "Old 111111 new 222222")});
        new SmsReceiver().onReceive(Host.app(), sms);
        // Unbinds so that receivers in later tests do not add to this list.
        SmsReceiver.bindListener(null);
        // The first message has a seven-digit run and a five-digit run but no standalone six
        // digits, so it reports "". The second has two codes, and the last, 222222, wins.
        assertEquals(Arrays.asList("", "222222"), codes);
    }

    @Test
    public void routesOpenSignInUntilAUserIdIsStored() {
        Activity from = Robolectric.buildActivity(PlayReminderActivity.class).setup().get();
        Utils.goToMainPage(from);
        Utils.goToContact(from);
        Utils.goToProfile(from);
        Utils.goToAddGroup(from);
        // With no user id stored, each of the four helpers opens LoginActivity. The loop drains
        // the four started intents in order.
        for (int i = 0; i < 4; i++) {
            assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        }
        // Key "0" holds the user id. Once it is stored, the helpers open their own screens and
        // pass the stored account along.
        Host.app().getSharedPreferences("myloginapp", 0).edit().putString("0", "7")
                .putString("mobile", "447700900001").putString("CountryCode", "44").apply();
        Utils.goToMainPage(from);
        assertEquals("MainActivity 7 447700900001 44", opened(from, "cmUID", "cmMB", "countryCode"));
        Utils.goToContact(from);
        assertEquals("Pick_ContactsActivity 7 447700900001 44", opened(from, "cmUID", "cmMB", "countryCode"));
        Utils.goToProfile(from);
        // MyProfile and AddGroupActivity read the account under their own extra names, hence the
        // different keys passed to opened.
        assertEquals("MyProfile 7 447700900001 44", opened(from, "cmID", "cmMB", "countrycode"));
        Utils.goToAddGroup(from);
        assertEquals("AddGroupActivity 7 447700900001 44", opened(from, "userId", "mobileNumber", "countrycode"));
    }

    private static void dnc(String id, String when, String nt, JSONObject sent) throws Exception {
        // Builds a DNC push for the given id, call time and NT. Filename and url come from the
        // real upload so the download can succeed, while senderId 7 and userId 8 stay fixed.
        JSONObject payload = new JSONObject().put("callId", id).put("senderId", "7").put("filename", sent.getString("filename"))
                .put("calldatetime", when).put("calldatetime1", "2030-01-31 09:15:00").put("url", sent.getString("url"))
                .put("senderImage", "").put("groupId", "0").put("groupImage", "").put("callType", "p")
                .put("userId", "8").put("senderName", "Ann").put("groupName", "").put("NT", nt);
        Host.deliverPush(new JSONObject().put("title", "DNC").put("message", "Ann sent you a voice call")
                .put("payload", payload.toString()).toString());
    }

    /** Taps the contact row showing the number; returns the time zone sent to the record screen. */
    private static String tapZone(Activity activity, RecyclerView rows, String number) {
        // Measures and lays out the list at a fixed size so the RecyclerView binds its rows;
        // without a layout pass it has no children to search.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (number.equals(((TextView) row.findViewById(R.id.tvPhoneNumber)).getText().toString())) {
                row.performClick();
                // The click starts the record screen, whose timeZone extra holds the zone the row
                // worked out for that number.
                return shadowOf(activity).getNextStartedActivity().getStringExtra("timeZone");
            }
        }
        // Fails when no bound row shows the number, for example when it lies beyond the 3000-pixel
        // layout.
        throw new AssertionError("no row for " + number);
    }

    private static String opened(Activity from, String... extras) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Keeps only the class name after the last dot, then appends each extra in the given
        // order, giving a line such as "MainActivity 7 447700900001 44".
        StringBuilder seen = new StringBuilder(next.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        for (String key : extras) {
            seen.append(' ').append(next.getStringExtra(key));
        }
        return seen.toString();
    }
}
