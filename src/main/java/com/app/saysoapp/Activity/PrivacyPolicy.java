/*
 * Only sets the layout holding the policy and the screen title "Privacy Policy"; there is no other
 * behaviour.
 */
package com.app.saysoapp.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.saysoapp.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setTitle("Privacy Policy");
    }
}
