/*
 * Runs when an alarm set after a call's file download fires, and opens CallActivity with that
 * call's file name, type, user and call ids, plus either the sender or the group details copied
 * from the alarm intent.
 */
package com.app.saysoapp.Firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.saysoapp.Activity.CallActivity;

public class MyScheduledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // These defaults stay empty for the branch not taken, and only the taken branch's values
        // are forwarded.
        String senderImage="";
        String senderId="";
        String senderName="";
        String groupImage="";
        String groupId="";
        String groupName="";

        String filename = intent.getStringExtra("filename");
        String callType = intent.getStringExtra("callType");
        String userId= intent.getStringExtra("userId");
        String callId= intent.getStringExtra("callId");

        // callType must be present. The same "p" test used when the alarm was set decides which
        // extras exist.
        if(callType.equals("p")){
            senderImage = intent.getStringExtra("senderImage");
            senderId = intent.getStringExtra("senderId");
            senderName = intent.getStringExtra("senderName");
        }else {
            groupImage = intent.getStringExtra("groupImage");
            groupId = intent.getStringExtra("groupId");
            groupName = intent.getStringExtra("groupName");
        }

        Intent intent1 = new Intent(context,CallActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file name is passed on under the key cmFile rather than filename.
        intent1.putExtra("cmFile", filename);
        intent1.putExtra("callType",callType);
        intent1.putExtra("userId",userId);
        intent1.putExtra("callId",callId);

        if(callType.equals("p")){
            intent1.putExtra("senderImage",senderImage);
            intent1.putExtra("senderId",senderId);
            intent1.putExtra("senderName",senderName);
        }else {
            intent1.putExtra("groupImage",groupImage);
            intent1.putExtra("groupId",groupId);
            intent1.putExtra("groupName",groupName);
        }
        context.startActivity(intent1);
    }
}
