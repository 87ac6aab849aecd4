/*
 * Reads the user id, mobile number and country code from the starting intent in onCreate and
 * writes each into its own text view once, with no later refresh.
 */
package com.app.saysoapp.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.saysoapp.R;

/**
 * Shows the account's mobile number, country code and user id. "cmMB" already begins with the
 * dial code.
 */
public class Account extends AppCompatActivity {
    /**
     * Filled only from the intent extras "cmID", "cmMB" and "countrycode"; nothing else writes
     * them.
     */
    String userID, mobileNumber, countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitle("Account");

        userID = getIntent().getStringExtra("cmID");
        mobileNumber = getIntent().getStringExtra("cmMB");
        countryCode = getIntent().getStringExtra("countrycode");

        TextView txt_mobile = findViewById(R.id.account_mobile);
        TextView txt_countrycode = findViewById(R.id.account_countrycode);
        TextView txt_userid = findViewById(R.id.account_userid);

        // Both numbers get a leading "+", so an extra that is missing shows as "+null", because
        // string concatenation turns null into that text.
        txt_mobile.setText("+" + mobileNumber);
        txt_countrycode.setText("+" + countryCode);
        txt_userid.setText(userID);
    }
}
