/*
 * Turns incoming push messages into local database changes, on the IntentService worker thread.
 * Each intent carries the whole message as JSON text under "message_id", and its "data" entry is
 * itself JSON text whose "title" picks a handler. Each handler parses "data" and then its
 * "payload" again, copies the values into instance fields that all handlers share and overwrite,
 * and writes through a DatabaseHelper that it opens and closes for that one message. A missing key
 * or a parse failure is logged or printed, and that message is dropped.
 */
package com.app.saysoapp.Common;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBIntentService extends IntentService {
    /**
     * Extra name under which the sender places the whole message as a JSON string.
     */
    private static final String MESSAGE_ID = "message_id";

    Context context = this;

    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int min = 0;
    int secs = 0;
    private Cursor res;

    public DBIntentService() {
        // The name passed to the IntentService constructor becomes the name of its worker thread.
        super("test-service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra(MESSAGE_ID));
            // "data" is read as a string and parsed, so the sender must encode it as JSON text;
            // every handler below repeats this parse.
            JSONObject data = new JSONObject(json.getString("data"));
            String title = data.getString("title");
            // Dispatch on the message type sent in "title"
            switch (title) {
                case "DNC":
                    handleDataMessage(json);
                    break;
                case "GA":
                    handleDataMessageGroupAdd(json);
                    break;
                case "GNIC":
                    handleDataMessageGroupUserNameAndImageUpdate(json);
                    break;
                case "GUA":
                    handleDataMessageGroupMemAdd(json);
                    break;
                case "GUAA":
                    handleDataMessageGroupMemAdmin(json);
                    break;
                case "GUR":
                    handleDataMessageGroupMemRemove(json);
                    break;
                default:
                    handleDataNotification(json);
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-message scratch values shared by the handlers. Each handler overwrites the fields it
     * reads, so a value from an earlier message can remain in a field that the current message
     * type does not set.
     */
    String callIdValue;
    String senderId;
    String filename;
    String calldatetime;
    String urltohit;
    String senderImage;
    String groupId;
    String groupImage;
    String calldatetime1;
    String callType;
    String userId;
    String senderName;
    String groupname;

    /**
     * Stores one incoming call row. getString throws on any absent key, so all thirteen payload
     * keys must be present even though only some reach insertData; if any key is missing, nothing
     * is stored.
     */
    private void handleDataMessage(JSONObject message) {
        try {
            JSONObject data = new JSONObject(message.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            callIdValue = payload.getString("callId");
            senderId = payload.getString("senderId");
            filename = payload.getString("filename");
            calldatetime = payload.getString("calldatetime");
            calldatetime1 = payload.getString("calldatetime1");
            urltohit = payload.getString("url");
            senderImage = payload.getString("senderImage");
            groupId = payload.getString("groupId");
            groupImage = payload.getString("groupImage");
            callType = payload.getString("callType");
            userId = payload.getString("userId");
            senderName = payload.getString("senderName");
            groupname = payload.getString("groupName");


            DatabaseHelper mydb = new DatabaseHelper(this);
            // The stored time comes from "calldatetime1". The fifth and eighth arguments are fixed
            // at "0" here, while the notification path fills the eighth from "NT".
            mydb.insertData(callIdValue, senderId, groupId, userId, "0", filename, calldatetime1, "0", callType);
            mydb.close();
        } catch (Exception e) {
            // Catches every Exception, so database errors are logged here as well, not only JSON
            // errors.
            Log.e(AppController.TAG, "Exception: " + e);
        }
    }

    String groupID;
    String groupUserId;

    /**
     * Removes the membership row of GroupUserID from GroupID; other members and the group row are
     * left as they are.
     */
    private void handleDataMessageGroupMemRemove(JSONObject message) {
        try {
            JSONObject data = new JSONObject(message.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            groupID = payload.getString("GroupID");
            groupUserId = payload.getString("GroupUserID");

            DatabaseHelper mydb = new DatabaseHelper(this);
            mydb.deleteDataRemoveGroupUser(groupUserId, groupID);
            mydb.close();
        } catch (Exception e) {
            Log.e(AppController.TAG, "Exception: " + e);
        }
    }


    String groupUserImage, groupUserName, groupCreateUserId, groupName, groupImg, groupStatus, groupDateTime;

    /**
     * Handles a member being added to a group. A membership row is always written, and the group
     * row itself only when the added member is the logged-in user.
     */
    private void handleDataMessageGroupMemAdd(JSONObject message) {
        try {
            JSONObject data = new JSONObject(message.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            groupID = payload.getString("GroupID");
            groupUserId = payload.getString("GroupUserID");
            String addedUserName = payload.getString("GroupUserName");
            SharedPreferences sharedPreferences = this.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            // Reads the logged-in user's id from key "0". If no id is saved, the empty default
            // matches only an empty GroupUserID, so the group row is skipped.
            String loggedInUserId = sharedPreferences.getString(String.valueOf(Config.MOBILE_SHARED_USID), "");
            DatabaseHelper mydb = new DatabaseHelper(this);
            // The group itself is stored only when the current user is the one added
            if (groupUserId.equals(loggedInUserId)) {
                groupCreateUserId = payload.getString("GroupCreateUserID");
                groupName = payload.getString("GroupName");
                groupImg = payload.getString("GroupImage");
                groupStatus = payload.getString("GroupStatus");
                groupDateTime = payload.getString("GroupDateTime");
                mydb.insertDataGroup(groupID, groupCreateUserId, groupName, groupStatus, groupImg, groupDateTime);
            }
            // Members added this way always get admin flag "0"; admin rights are given later
            // through the GUAA path.
            mydb.insertDataGroupMap(groupID, addedUserName, groupUserId, "0");
            mydb.close();
        } catch (Exception e) {
            Log.e(AppController.TAG, "Exception: " + e);
        }
    }

    /**
     * Marks GroupUserID as an admin of GroupID through updateGroupAdmin; the payload carries only
     * these two ids.
     */
    private void handleDataMessageGroupMemAdmin(JSONObject message) {
        try {
            JSONObject data = new JSONObject(message.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            groupID = payload.getString("GroupID");
            groupUserId = payload.getString("GroupUserID");
            DatabaseHelper mydb = new DatabaseHelper(this);
            mydb.updateGroupAdmin(groupID, groupUserId);
            mydb.close();
        } catch (Exception e) {
            Log.e(AppController.TAG, "Exception: " + e);
        }
    }

    /**
     * Handles the creation of a group. The group row is inserted first, then one membership row
     * per listed user, so a failure inside the loop leaves the group stored with only some of its
     * members.
     */
    private void handleDataMessageGroupAdd(JSONObject message) {
        try {
            JSONObject data = new JSONObject(message.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            groupID = payload.getString("GroupID");
            groupCreateUserId = payload.getString("GroupCreateUserID");
            groupName = payload.getString("GroupName");
            groupImg = payload.getString("GroupImage");
            groupStatus = payload.getString("GroupStatus");
            groupDateTime = payload.getString("GroupDateTime");
            DatabaseHelper mydb = new DatabaseHelper(this);
            mydb.insertDataGroup(groupID, groupCreateUserId, groupName, groupStatus, groupImg, groupDateTime);
            JSONArray userIds = payload.getJSONArray("getUserListID");
            JSONArray userNames = payload.getJSONArray("getUserListName");
            JSONArray adminFlags = payload.getJSONArray("getIsAdmin");
            // The three arrays are read at the same index, so the names and admin flags must be at
            // least as long as the ids. Otherwise getString throws partway, and rows already
            // inserted stay.
            for (int i = 0; i < userIds.length(); i++) {
                mydb.insertDataGroupMap(groupID, userNames.getString(i), userIds.getString(i), adminFlags.getString(i));
            }
            mydb.close();
        } catch (Exception e) {
            Log.e(AppController.TAG, "Exception: " + e);
        }
    }

    /**
     * Applies a new group name and image taken from the payload to the stored group, through
     * updateGroupUN.
     */
    private void handleDataMessageGroupUserNameAndImageUpdate(JSONObject message) {
        try {
            final JSONObject data = new JSONObject(message.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            groupID = payload.getString("GroupID");
            groupName = payload.getString("GroupName");
            groupImage = payload.getString("GroupImage");
            DatabaseHelper mydb = new DatabaseHelper(this);
            mydb.updateGroupUN(groupID, groupName, groupImage);
            mydb.close();
        } catch (Exception e) {
            Log.e(AppController.TAG, "Exception: " + e);
        }
    }

    /**
     * Default path. The call id is read from "getCallID" rather than "callId", and the "NT" value
     * is both inserted in the eighth column and passed to updateCallStatus. Unlike the other
     * handlers, this one catches only JSONException, and onHandleIntent catches nothing wider, so
     * any other exception leaves the service.
     */
    private void handleDataNotification(JSONObject message) {
        try {
            JSONObject data = new JSONObject(message.getString("data"));
            JSONObject payload = new JSONObject(data.getString("payload"));
            callIdValue = payload.getString("getCallID");
            senderId = payload.getString("senderId");
            groupId = payload.getString("groupId");
            userId = payload.getString("userId");
            filename = payload.getString("filename");
            calldatetime = payload.getString("calldatetime");
            callType = payload.getString("callType");
            DatabaseHelper mydb = new DatabaseHelper(this);
            mydb.insertData(callIdValue, senderId, groupId, userId, "0", filename, calldatetime, payload.getString("NT"), callType);
            // Runs after the insert with the same call id, so the status from "NT" is also applied
            // to a row for that call that may already have been stored.
            mydb.updateCallStatus(payload.getString("getCallID"), payload.getString("NT"));
            mydb.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
