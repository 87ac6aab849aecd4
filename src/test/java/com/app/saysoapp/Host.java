/*
 * Static helpers that do for Robolectric tests what the device's surroundings would. They start
 * the backend and clean the storage folders, and they drive the main looper, either with or
 * without moving its clock. They read the backend's SMS and push outboxes and feed them to the
 * app, and they sign users in through the UI or over plain HTTP. They also provide a contacts
 * provider, permissions, microphone, speaker, alarms, and the opening of activities the app has
 * asked for. Static fields hold the shared state: PhoneBook's rows and query thread, the last
 * opened controller, and the server URL system property, which must be set before Config is first
 * read.
 */
package com.app.saysoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.saysoapp.Activity.LoginActivity;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DBIntentService;
import com.app.saysoapp.Firebase.MyFirebaseMessagingService;
import com.app.saysoapp.R;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * The host part of tests and of the start example: what Android, the phone network and Google's
 * push service would do for the app. The stand-in server runs once per JVM; the app is pointed at
 * it through the "saysoapp.server.url" property before Config is first read.
 */
public final class Host {

    private Host() {
    }

    public static String start() {
        // The system property outlives each test in the same JVM, so the server starts only the
        // first time.
        String url = System.getProperty("saysoapp.server.url");
        if (url == null) {
            // Port 0 lets the server choose any free port; the chosen base URL is then published
            // to the app.
            url = BackendServer.start(0).baseUrl();
            System.setProperty("saysoapp.server.url", url);
        }
        // the phone's storage folders, as the launcher makes them, without an earlier test's data
        for (String dir : new String[]{Config.FILE_PATH, Config.DB_FILE_PATH, Config.PRO_FILE_PATH}) {
            File folder = new File(dir);
            folder.mkdirs();
            // Only plain files directly inside each folder are deleted; a subfolder that is not
            // empty stays.
            for (File file : folder.listFiles()) {
                file.delete();
            }
        }
        return url;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Volley, AsyncTask and Picasso answer there). */
    public static boolean waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of real time. On timeout it returns false, and callers wrap the
        // result in assertTrue.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due without moving the looper clock, so postDelayed
            // work waits for waitWithClock or idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The short real sleep gives background threads, such as network calls, time to finish
            // between rounds.
            sleep(10);
        }
        return false;
    }

    public static void idleFor(long millis) {
        // This advances the main looper's clock by the given time and runs every task that falls
        // due along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static String get(String path) {
        // The path is relative to Config.SERVER_URL. Every failure becomes an unchecked exception,
        // so the method can be called from lambdas.
        try (InputStream in = new URL(Config.SERVER_URL + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Google's push service: hands every push waiting for the user to the app's messaging service. */
    public static int deliverPushes(String userId) throws Exception {
        // Each outbox entry's "data" string is handed over as one push. The return value is the
        // count, which is 0 when nothing waits.
        JSONArray pushes = new JSONArray(get("outbox/push?uid=" + userId));
        for (int i = 0; i < pushes.length(); i++) {
            deliverPush(pushes.getJSONObject(i).getString("data"));
        }
        return pushes.length();
    }

    /** Android: runs the IntentServices the app started. */
    public static void runStartedServices() {
        Intent intent;
        // This empties the queue of started services. Only DBIntentService intents are run; others
        // are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (DBIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                // The service is created and its intent handled right away on the calling thread,
                // not on a worker thread.
                Robolectric.buildIntentService(DBIntentService.class, intent).create().handleIntent();
            }
        }
    }

    /** The phone network: delivers the SMS texts waiting for the number as SMS_RECEIVED broadcasts. */
    public static int deliverSms(String fullNumber) throws Exception {
        // Each text becomes its own broadcast, always from the same fixed sender number.
        JSONArray texts = new JSONArray(get("outbox/sms?mobile=" + fullNumber));
        for (int i = 0; i < texts.length(); i++) {
            Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
            sms.putExtra("pdus", new Object[]{deliverPdu("447700000000", texts.getString(i))});
            sms.putExtra("format", "3gpp");
            app().sendBroadcast(sms);
        }
        // Idling runs the receivers that the broadcasts reached.
        shadowOf(Looper.getMainLooper()).idle();
        return texts.length();
    }

    /** A GSM SMS-DELIVER PDU in the 7-bit default alphabet (plain letters, digits and spaces). */
    static byte[] deliverPdu(String from, String text) {
        // The bytes follow the SMS-DELIVER layout in order: header, sender address, protocol,
        // coding, time stamp, length, then the packed text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes.
        pdu.write(from.length());
        pdu.write(0x91); // international number
        // Digits are packed two per byte, with the first digit in the low nibble. An odd count
        // pads the last high nibble with F, so "123" gives 0x21 then 0xF3.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // 7-bit default alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        // The user data length is the number of characters (septets), not of bytes.
        pdu.write(text.length());
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            // Each 7-bit character goes on above the bits still pending, and every full byte is
            // written out. For "ab", 'a' leaves 7 bits pending, then 'b' shifted by 7 makes
            // 0x3161, which writes 0x61 and keeps 0x31 with 6 bits.
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        // Any leftover bits are flushed as a last byte; in the "ab" case that byte is 0x31.
        if (bits > 0) {
            pdu.write(buffer & 0xFF);
        }
        return pdu.toByteArray();
    }

    /** Signs a user in through LoginActivity, as a person would; returns the user id. */
    public static String signIn(String name, String mobile, String dialCode) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity activity = login.get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        // The CountryCodes entries begin with the dial code and a comma. The first match is
        // selected; if none matches, the spinner keeps its default.
        String[] codes = activity.getResources().getStringArray(R.array.CountryCodes);
        Spinner country = activity.findViewById(R.id.spinner_country);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].startsWith(dialCode + ",")) {
                country.setSelection(i);
                break;
            }
        }
        activity.findViewById(R.id.btn_send).performClick();
        // The full number is the dial code followed by the mobile number without its leading
        // zeros: "44" and "0123" give "44123". It must match the number the backend files the text
        // under.
        String full = dialCode + mobile.replaceFirst("^0+", "");
        EditText code = activity.findViewById(R.id.et_code);
        // Each round tries to deliver waiting texts and stops once one arrived or the code field
        // is already filled. A timeout is not checked, and the verify tap happens anyway.
        waitFor(() -> {
            try {
                return deliverSms(full) > 0 || code.getText().length() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        activity.findViewById(R.id.btn_verify).performClick();
        // Verification finishes the activity; only then is the saved user id read.
        waitFor(() -> activity.isFinishing());
        // The id is read from the "myloginapp" preferences under key "0", and is empty if it was
        // never saved.
        return activity.getSharedPreferences("myloginapp", 0).getString("0", "");
    }

    // --- host part added for MainActivityTest, ContactListFragmentTest, BlockActivityTest, AddGroupActivityTest, MyProfileTest ---

    /** As waitFor, and moves the clock too (Handler.postDelayed waits; Picasso's delayed hand-over). */
    public static boolean waitWithClock(BooleanSupplier condition) {
        // Every round moves the clock 250 ms before checking, so the ten real seconds can cover
        // far more app time.
        return waitFor(() -> {
            idleFor(250);
            return condition.getAsBoolean();
        });
    }

    /** Another person signs up on their own phone (plain HTTP, as their app would); returns the user id. */
    public static String otherUser(String name, String mobile) throws Exception {
        // Other users are always registered with dial code 44 and the London time zone.
        String full = "44" + mobile.replaceFirst("^0+", "");
        get("login.php?username=" + name + "&mobile=" + mobile + "&country=44&countryname=United%20Kingdom"
                + "&timezone=Europe/London&token=t");
        String sms = new JSONArray(get("outbox/sms?mobile=" + full)).getString(0);
        // The code is every digit in the first waiting text, so this relies on the text holding no
        // other digits.
        String code = sms.replaceAll("\\D", "");
        return new org.json.JSONObject(get("otp_confirm.php?mobile=" + full + "&otp=" + code)).getString("userid");
    }

    /** Another person's phone sends a personal voice call to create.php (multipart, as the app does). */
    public static String sendCall(String fromId, String toId, java.time.LocalDateTime when) throws Exception {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(Config.SERVER_URL + "create.php").openConnection();
        conn.setDoOutput(true);
        // Parts are separated by "--*****", and the body ends with "--*****--".
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        // The date is formatted with the English locale, so day and month names do not depend on
        // the JVM's default locale.
        String datetime = java.time.format.DateTimeFormatter.ofPattern("EEE dd MMM yyyy hh:mm a", java.util.Locale.ENGLISH).format(when);
        StringBuilder body = new StringBuilder();
        String[][] fields = {{"fromMobile", ""}, {"fromUserID", fromId}, {"toUserID", toId}, {"name", ""}, {"type", "p"},
                {"datetime", datetime}};
        for (String[] field : fields) {
            body.append("--*****\r\nContent-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n\r\n")
                    .append(field[1]).append("\r\n");
        }
        // nanoTime makes each file name unique, so repeated calls do not collide. The file's
        // content is the bytes of "voice".
        body.append("--*****\r\nContent-Disposition: form-data; name=\"uploaded_file\";filename=\"/sdcard/call")
                .append(System.nanoTime()).append(".mp3\"\r\n\r\nvoice\r\n--*****--\r\n");
        conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // For status 400 and above the error stream is read, so the body is returned either way.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The phone's address book: rows of {display name, number} behind the contacts provider. */
    public static void phoneContacts(String[]... rows) {
        // Rows sit in a static field that PhoneBook reads on each query, so a later call replaces
        // what the next query returns.
        PhoneBook.rows = rows;
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        // Only this method grants READ_CONTACTS, so tests that never call it run without the
        // permission.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
    }

    public static class PhoneBook extends android.content.ContentProvider {
        static String[][] rows = {};
        /**
         * This is set by every query; tests read it to see which thread did the reading.
         */
        static Thread queriedOn;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
            queriedOn = Thread.currentThread();
            // Projection, selection and sort are ignored, so every query returns all rows with no
            // photo and 1-based ids.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{"display_name", "data1", "photo_uri", "_id"});
            for (int i = 0; i < rows.length; i++) {
                cursor.addRow(new Object[]{rows[i][0], rows[i][1], null, i + 1});
            }
            return cursor;
        }

        /**
         * The remaining provider operations do nothing and report no change.
         */
        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // --- host part added for GroupPushTest, StatusPushTest, RulesTest ---

    /** Google's push service: hands one push (its "data" string) to the app, then runs the services it started. */
    public static void deliverPush(String data) {
        // The push string goes under "data". Each call builds a new service, so nothing carries
        // over from earlier pushes.
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
        // Services the push started run only after the handler returns.
        runStartedServices();
    }

    // --- host part added for SoundRecordActivityTest, GroupCallTest, CallPushTest, ReminderHistoryActivityTest ---

    /** The user taps "Allow" when the app asks for these permissions. */
    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** The microphone: what the user says lands in the file the screen's MediaRecorder was given. */
    public static File speakInto(Activity screen, byte[] sound) throws Exception {
        // This reads the screen's private mediaRecorder field, so recording must already have
        // begun and set an output path.
        android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(screen, "mediaRecorder");
        File file = new File(shadowOf(recorder).getOutputPath());
        java.nio.file.Files.write(file.toPath(), sound);
        return file;
    }

    /**
     * The speaker, ring volume up: the default ringtone lasts a minute, each file the phone holds
     * plays for the given time. Returns the players the app makes from now on.
     */
    public static java.util.List<android.media.MediaPlayer> speaker(int millis) {
        android.media.AudioManager audio = app().getSystemService(android.media.AudioManager.class);
        int ring = android.media.AudioManager.STREAM_RING;
        // The ring stream is set to its maximum volume before any player is made.
        audio.setStreamVolume(ring, audio.getStreamMaxVolume(ring), 0);
        // The default ringtone reports 60 s and files in FILE_PATH report the given length. The
        // folder is listed each time a source is looked up, so files written later are covered
        // too; any other source gets null.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (source.equals(sound(android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString()))) {
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0);
            }
            for (File file : new File(Config.FILE_PATH).listFiles()) {
                if (source.equals(sound(file.getPath()))) {
                    return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(millis, 0);
                }
            }
            return null;
        });
        java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        // This listener replaces any earlier one; the returned list collects every player created
        // from here on.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    private static org.robolectric.shadows.util.DataSource sound(String pathOrUri) {
        // Content URIs and file paths are turned into data sources in different ways, so that
        // equals matches what the player stored.
        return pathOrUri.startsWith("content:")
                ? org.robolectric.shadows.util.DataSource.toDataSource(app(), android.net.Uri.parse(pathOrUri))
                : org.robolectric.shadows.util.DataSource.toDataSource(pathOrUri);
    }

    /** Whether the speaker plays that file (or content URI) now. */
    public static boolean plays(java.util.List<android.media.MediaPlayer> players, String pathOrUri) {
        for (android.media.MediaPlayer player : players) {
            // Only players in the STARTED state count; a paused or stopped player does not.
            if (shadowOf(player).getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED
                    && sound(pathOrUri).equals(shadowOf(player).getDataSource())) {
                return true;
            }
        }
        return false;
    }

    /** The screen that open gave last, for the lifecycle steps Android takes on it (pause, destroy). */
    public static ActivityController<? extends Activity> opened;

    /** Android opens the screen of that type the app asked for last (earlier requests are passed over). */
    public static <T extends Activity> T open(Class<T> type) {
        Intent found = null;
        Intent intent;
        // Every queued activity intent is consumed. The last one of the given type is kept, and
        // all the others are lost.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        // This is null when nothing matched. Otherwise setup takes the screen through create,
        // start and resume, and opened keeps its controller.
        opened = found == null ? null : Robolectric.buildActivity(type, found).setup();
        return found == null ? null : type.cast(opened.get());
    }

    /** Android's alarm service: the alarms the app has set. */
    public static java.util.List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms() {
        // These are the alarms currently set, as the shadow alarm manager records them.
        return shadowOf(app().getSystemService(android.app.AlarmManager.class)).getScheduledAlarms();
    }

    /** Android's alarm service: the alarm's time has come, its PendingIntent goes out. */
    public static void fire(org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm) {
        // Idling after firing runs the main-thread work the PendingIntent started.
        shadowOf(app().getSystemService(android.app.AlarmManager.class)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- host part added for CallPushTest (pushes in a row) ---

    /** Google's push service while the messaging service is still up: hands it each push in turn, then runs the services. */
    public static void deliverPushesInARow(String... data) {
        // Here one service instance receives every push, so its in-memory state carries over from
        // one push to the next, unlike deliverPush.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (String one : data) {
            Bundle bundle = new Bundle();
            bundle.putString("data", one);
            service.onMessageReceived(new RemoteMessage(bundle));
        }
        // Services are run once, after every push has been handled.
        runStartedServices();
    }
}
