/*
 * Runs the launch screen. It clears stored preferences when their saved version differs from
 * Config.APP_VERSION_CODE, creates the file, database and profile folders if absent, and fetches
 * the Firebase id. After 2300 ms of ripple animation it opens MainActivity when the stored login
 * flag is set, passing the saved mobile number, user id and country code, or LoginActivity
 * otherwise.
 */
package com.app.saysoapp.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.FirebaseId;
import com.app.saysoapp.R;
import com.skyfishjy.library.RippleBackground;

import java.io.File;

public class SplashScreenActivity extends AppCompatActivity {

    String deviceIdfcm;
    Boolean loggedIn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("myloginapp", MODE_PRIVATE);
        // A missing key reads as 0, which differs from APP_VERSION_CODE and so leads to a clear.
        int preferenceversion = preferences.getInt("preferenceversion", 0);


        // If the preference version does not match the current version, clear all preferences
        if(preferenceversion != Config.APP_VERSION_CODE){
            // The clear also removes the "loggedin" flag, so after a reset the delayed step routes
            // to LoginActivity.
            preferences.edit().clear().apply();
        }

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);

        File file=new File(Config.FILE_PATH);
        if(!file.exists()){
            file.mkdirs();
        }

        File dbfile=new File(Config.DB_FILE_PATH);
        if(!dbfile.exists()){
            dbfile.mkdirs();
        }

        File pfile=new File(Config.PRO_FILE_PATH);
        if(!pfile.exists()){
            pfile.mkdirs();
        }

        // The id may not be ready yet; the delayed step tries once more if it is still null.
        deviceIdfcm = FirebaseId.firebaseID();
        RippleBackground rippleBackground=findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(deviceIdfcm==null){
                    deviceIdfcm = FirebaseId.firebaseID();
                }

                SharedPreferences preferences = getSharedPreferences("myloginapp", MODE_PRIVATE);
                // A missing flag reads as false and leads to login.
                loggedIn = preferences.getBoolean("loggedin", false);

                if (loggedIn) {
                    String Mobilenumber = preferences.getString("mobile", "");
                    String UserId = preferences.getString(String.valueOf(Config.MOBILE_SHARED_USID), "");
                    String CountryCode = preferences.getString("CountryCode", "");
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    i.putExtra("cmMB", Mobilenumber);
                    i.putExtra("cmUID", UserId);
                    i.putExtra("countryCode",CountryCode);

                    // NEW_TASK with CLEAR_TASK removes the splash from the back stack. The login
                    // branch finishes the splash instead.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);

                }else{
                    Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    // The Firebase id passed to login can still be null if both attempts failed.
                    i.putExtra("deviceIdFcm",deviceIdfcm);
                    startActivity(i);
                    finish();
                }
            }
        }, 2300);

    }
}
