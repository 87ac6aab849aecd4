/*
 * Receives Firebase data messages and dispatches each one on the title found inside its data JSON
 * string. Group events pass the whole message to DBIntentService under the message_id extra, and
 * three of them also open AddGroupActivity and post a notification. DNC messages go through
 * handleDataMessage, which hands the message to the same service and may download a file; once the
 * server acknowledges that download, an alarm is set that later fires MyScheduledReceiver. Any
 * other title posts a notification that opens MainActivity. Payload values live in instance fields
 * that each message overwrites, so the download task copies them when it is created.
 */
package com.app.saysoapp.Firebase;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Activity.AddGroupActivity;
import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DBIntentService;
import com.app.saysoapp.Common.InputStreamVolleyRequest;
import com.app.saysoapp.Common.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Holds the service itself; it is used to start activities, build intents and read
     * preferences.
     */
    Context context = this;
    String senderId;
    String senderName;
    String userId;
    String filename;
    String urltohit;
    String calldatetime;
    String callType;
    String senderImage;
    String groupId;
    String groupImage;
    String groupname;
    String callIdValue;
    /**
     * Extra key under which the full message JSON string is passed to DBIntentService.
     */
    private static final String MESSAGE_ID = "message_id";
    String groupID,groupName,groupStatus,groupDateTime,groupImg;
    String groupUserName,groupCreateUserId,groupUserId,groupUserImage;
    private Cursor res;
    private NotificationUtils notificationUtils;
    int count;

    // For Scheduling Call Receive
    InputStreamVolleyRequest request;
    /**
     * Set from calldatetime in handleDataMessage and copied by the DownloadFileFromURL made for that
     * message, whose onPostExecute schedules the alarm. The month is kept 1-based here.
     */
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int min = 0;
    int secs = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is turned into a JSON object whose data entry is itself a JSON string,
        // which has to be parsed again to reach the title.
        Map<String, String> param = remoteMessage.getData();
        JSONObject object = new JSONObject(param);
        Intent intent = new Intent(this, DBIntentService.class);
        try{
            String payLoad = object.getString("data");
            JSONObject jsonObject = new JSONObject(payLoad);

            // If the data entry or its title is missing, JSONException is caught below and the
            // message is dropped with nothing started.
            switch (jsonObject.getString("title")){
                case "DNC":
                    handleDataMessage(object);
                    break;
                case "GUR":
                    intent.putExtra(MESSAGE_ID, object.toString());
                    startService(intent);
                    // The activity is started from the service, so NEW_TASK is required.
                    // showNotificationMessage later replaces this same intent's flags with
                    // NEW_TASK and CLEAR_TASK for the notification.
                    Intent rI = new Intent(context, AddGroupActivity.class);
                    rI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(rI);
                    // GroupName and UserName are read only here, after the service and activity
                    // have already started, so if either is missing only the notification is
                    // skipped.
                    showNotificationMessage(getApplicationContext(),jsonObject.getString("GroupName"),
                            jsonObject.getString("UserName")+" has been removed from this group",
                            jsonObject.getString("GroupName"),rI);
                    break;
                // GA and GUA only hand the message to DBIntentService, with no screen and no
                // notification.
                case "GA":
                    intent.putExtra(MESSAGE_ID, object.toString());
                    startService(intent);
                    break;
                case "GNIC":
                    intent.putExtra(MESSAGE_ID, object.toString());
                    startService(intent);
                    Intent rnI = new Intent(context, AddGroupActivity.class);
                    rnI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(rnI);
                    showNotificationMessage(getApplicationContext(),jsonObject.getString("GroupName"),
                            jsonObject.getString("GroupName")+" User Name and Image Updated",
                            jsonObject.getString("GroupName"),rnI);
                    break;
                case "GUA":
                    intent.putExtra(MESSAGE_ID, object.toString());
                    startService(intent);
                    break;
                case "GUAA":
                    intent.putExtra(MESSAGE_ID, object.toString());
                    startService(intent);
                    Intent gaI = new Intent(context, AddGroupActivity.class);
                    gaI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(gaI);
                    showNotificationMessage(getApplicationContext(),jsonObject.getString("GroupName"),
                            jsonObject.getString("UserName")+" has been added as admin for this group",
                            jsonObject.getString("GroupName"),gaI);
                    break;
                default:
                    // Every title not listed above, including unknown ones, is handled as a plain
                    // notification.
                    handleDataNotification(object);
                    break;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Every payload key read below is required. A missing one throws before DBIntentService is
     * started. The values are kept in fields, and the download task takes its own copy of them for
     * the alarm it sets later.
     */
    private void handleDataMessage(JSONObject json) {
        try {
            // The data string is parsed again here, then payload, which is a further JSON string
            // nested inside it.
            JSONObject data = new JSONObject(json.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            callIdValue = payload.getString("callId");
            senderId = payload.getString("senderId");
            filename = payload.getString("filename");
            calldatetime = payload.getString("calldatetime");
            urltohit = payload.getString("url");
            senderImage = payload.getString("senderImage");
            groupId = payload.getString("groupId");
            groupImage = payload.getString("groupImage");
            callType = payload.getString("callType");
            userId = payload.getString("userId");
            senderName = payload.getString("senderName");
            groupname = payload.getString("groupName");
            // The download address is the url value joined directly to filename, with no separator
            // added between them.
            String url = urltohit + filename;
            String notificationCount = payload.getString("NT");
            // When NT is "10" no file is downloaded and no alarm is set, but the message still
            // goes to DBIntentService below.
            if (!notificationCount.equals("10")) {
                try {
                    // calldatetime must have the form month/day/year hour:min:sec with integer
                    // parts. A short or non-numeric value throws, which is caught below, and then
                    // there is no download or alarm.
                    String[] dateTimeParts = calldatetime.split(" ");
                    String[] date = dateTimeParts[0].split("/");
                    month = Integer.parseInt(date[0]);
                    day = Integer.parseInt(date[1]);
                    year = Integer.parseInt(date[2]);
                    String[] time = dateTimeParts[1].split(":");
                    hour = Integer.parseInt(time[0]);
                    min = Integer.parseInt(time[1]);
                    secs = Integer.parseInt(time[2]);
                    // The task is created only after the date fields are set, because its field
                    // initialisers copy them together with the payload fields.
                    new DownloadFileFromURL().execute(url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Start DB Service
            Intent dbIntent = new Intent(this, DBIntentService.class);
            // The original message JSON is forwarded, not the parsed payload.
            dbIntent.putExtra(MESSAGE_ID, json.toString());
            startService(dbIntent);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {
        // This message's values, kept from the service's fields, which the next message overwrites
        final MyFirebaseMessagingService m = MyFirebaseMessagingService.this;
        final String filename = m.filename, senderName = m.senderName, callType = m.callType, userId = m.userId,
                callIdValue = m.callIdValue, senderImage = m.senderImage, senderId = m.senderId,
                groupImage = m.groupImage, groupId = m.groupId, groupname = m.groupname;
        final int year = m.year, month = m.month, day = m.day, hour = m.hour, min = m.min, secs = m.secs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("preexecute called ");
        }
        @Override
        protected String doInBackground(String... urls) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();
                // download the file
                input = new BufferedInputStream(url.openStream(),8192);
                // Output stream
                File file = new File(Config.FILE_PATH);
                // If the directory cannot be created, opening the output stream below throws and
                // the task returns null.
                if(!file.exists()){
                    file.mkdirs();
                }
                String path = Config.FILE_PATH+filename;
                File outFile = new File(path);
                // Canonical paths resolve any "..", so a filename that lands outside the download
                // directory ends the task with null, and therefore with no server request and no
                // alarm.
                if (!outFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    input.close();
                    return null;
                }
                output = new FileOutputStream(outFile);
                byte data[] = new byte[1024];
                long total = 0;
                // copy the downloaded audio file into the output file
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // publishing the progress....
                    publishProgress(""+(int)((total*100)/lengthOfFile));
                    output.write(data, 0, count);
                }
                // flushing output

                output.flush();
                // closing streams
                output.close();
                input.close();
                // This path is what onPostExecute receives; any exception gives null instead.
                return path;

            } catch (Exception e) {
            } finally {
                // a failed download closes its streams too
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                }
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {}

        @Override
        protected void onPostExecute(String filePath) {
            // A failed download is neither reported nor given an alarm
            if (filePath == null) {
                return;
            }
            // Send a request to DownLoad status
            RequestQueue queue = Volley.newRequestQueue(context);
            StringRequest sr = new StringRequest(Request.Method.POST,Config.SERVER_URL + "download.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // After a file was downloaded
                    Intent mainIntent = new Intent(getBaseContext(), MyScheduledReceiver.class);
                    mainIntent.putExtra("filename",filename);
                    mainIntent.putExtra("senderName",senderName);
                    mainIntent.putExtra("callType",callType);
                    mainIntent.putExtra("userId",userId);
                    mainIntent.putExtra("callId",callIdValue);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // callType "p" adds the sender extras; any other value adds the group extras,
                    // and MyScheduledReceiver uses the same test.
                    if(callType.equals("p")){
                        mainIntent.putExtra("senderImage",senderImage);
                        mainIntent.putExtra("senderId",senderId);
                        mainIntent.putExtra("senderName",senderName);
                    }else {
                        mainIntent.putExtra("groupImage",groupImage);
                        mainIntent.putExtra("groupId",groupId);
                        mainIntent.putExtra("groupName",groupname);
                    }
                    // A random request code gives each call its own PendingIntent, so a later call
                    // does not replace an earlier alarm. FLAG_CANCEL_CURRENT only comes into play
                    // when two codes happen to be equal.
                    final int requestCode = (int) Math.round(Math.random() * 1000000000);
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), requestCode, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

                    Calendar cal = Calendar.getInstance();

                    // Calendar months are 0-based, so a payload month of 3 becomes Calendar index
                    // 2. The milliseconds keep the current time's value, because this set call
                    // does not clear them.
                    cal.set(year,month-1,day,hour,min,secs);

                    // Set an alarm for sepecified Time
                    mgr.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),pendingIntent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The server is told which call's file was downloaded and for which user,
                    // using this task's own copies of the values.
                    params.put("id",callIdValue);
                    params.put("uid",userId);
                    return params;
                }
            };
            queue.add(sr);
            System.out.println("File name in firebase = "+filename);
        }
    }

    private void handleDataNotification(JSONObject json) {
        try {

            JSONObject data = new JSONObject(json.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            // Here the call id is read from getCallID, not from callId as handleDataMessage does.
            callIdValue = payload.getString("getCallID");
            senderId = payload.getString("senderId");
            groupId = payload.getString("groupId");
            userId= payload.getString("userId");
            filename = payload.getString("filename");
            calldatetime = payload.getString("calldatetime");
            callType = payload.getString("callType");
            SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            String cmRMB = sharedPreferences.getString("mobile", "");
            String cmRUID = sharedPreferences.getString(String.valueOf(Config.MOBILE_SHARED_USID),"");
            String countryCode = sharedPreferences.getString("CountryCode","");
            // Carries the same three extras as Utils.goToMainPage, but it is built without that
            // method's empty user id check.
            Intent rI = new Intent(context, MainActivity.class);
            rI.putExtra("cmMB", cmRMB);
            rI.putExtra("cmUID", cmRUID);
            rI.putExtra("countryCode", countryCode);
            // The notification text comes from the data object, not from payload.
            String title = data.getString("title");
            String message = data.getString("message");
            // The notification is shown before DBIntentService starts; a JSONException at any
            // earlier point means neither happens.
            showNotificationMessage(getApplicationContext(), title, message, title, rI);
            Intent dbIntent = new Intent(this, DBIntentService.class);
            dbIntent.putExtra(MESSAGE_ID, json.toString());
            startService(dbIntent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Jordan "," Message");
    }

    /**
     * Each call creates a new NotificationUtils and stores it in the field. setFlags replaces the
     * intent's existing flags, so the NEW_TASK added by the caller ends up as NEW_TASK and
     * CLEAR_TASK.
     */
    private void showNotificationMessage(Context context, String title, String message, String groupName, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, groupName, intent);
    }

    /**
     * Same as showNotificationMessage, but passes an image URL to the NotificationUtils overload.
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String groupName, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, groupName, intent, imageUrl);
    }
}
