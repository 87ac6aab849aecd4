/*
 * Handles SMS broadcasts: it rebuilds each message from its PDUs and passes the bound listener the
 * last standalone six-digit number in the body. The listener lives in a static field, so it is
 * shared by every receiver instance and replaced by each bindListener call.
 */
package com.app.saysoapp.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data = intent.getExtras();
        Object[] pdus = (Object[]) data.get("pdus");

        // Calls the listener once per PDU, so a message split into parts gives one call per part,
        // with "" for parts holding no code.
        for(int i=0;i<pdus.length;i++){
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
            smsMessage.getDisplayOriginatingAddress();
            smsMessage.getDisplayMessageBody();
            String message = smsMessage.getMessageBody();

            // With no listener bound, messages are read but not parsed.
            if (mListener!=null)
            {
                String messageCode = parseCode(message);
                mListener.messageReceived(messageCode);

            }
        }
    }

    // Returns the last standalone six-digit number in the message, or "" if none.
    private String parseCode(String message) {
        // The word boundaries reject digits inside longer numbers: "1234567" gives no match, while
        // "code 123456." does.
        Pattern p = Pattern.compile("\\b\\d{6}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
