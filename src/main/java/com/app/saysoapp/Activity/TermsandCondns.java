/*
 * Only sets the layout holding the terms and the screen title "Terms and Conditions"; there is no
 * other behaviour.
 */
package com.app.saysoapp.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.saysoapp.R;

/**
 * Shows the terms and conditions text.
 */
public class TermsandCondns extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setTitle("Terms and Conditions");
    }
}
