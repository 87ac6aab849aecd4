/*
 * Launches SplashScreenActivity, advances the clock 2.3 s, and reads the intent it started to
 * check the routing. Signed out, it goes to LoginActivity with a device id extra. Signed in, it
 * goes to MainActivity carrying the stored number, id and country code. A stored preference
 * version below 6 also sends it to login. The signed-out case also checks that the three storage
 * folders exist afterwards.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.app.saysoapp.Activity.LoginActivity;
import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Activity.SplashScreenActivity;
import com.app.saysoapp.Common.Config;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1: the launcher makes the storage folders and routes by sign-in state after 2.3 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private Intent launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The launcher waits 2300 ms before routing, so the clock must advance that far before the
        // next intent can be read.
        Host.idleFor(2300);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void signedOutLaunchOpensLogin() {
        // Removes the folder first, so finding it afterwards shows the launcher created it.
        new File(Config.FILE_PATH).delete();
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("deviceIdFcm"));
        assertTrue(new File(Config.FILE_PATH).isDirectory());
        assertTrue(new File(Config.DB_FILE_PATH).isDirectory());
        assertTrue(new File(Config.PRO_FILE_PATH).isDirectory());
    }

    @Test
    public void signedInLaunchOpensHomeWithTheStoredAccount() {
        prefs().edit().putBoolean("loggedin", true).putString("mobile", "447700900001")
                .putString("0", "7").putString("CountryCode", "44").putInt("preferenceversion", 6).apply();
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("447700900001", next.getStringExtra("cmMB"));
        assertEquals("7", next.getStringExtra("cmUID"));
        assertEquals("44", next.getStringExtra("countryCode"));
    }

    @Test
    public void stalePreferenceVersionClearsTheAccount() {
        // Version 5 is older than the launcher accepts, so the stored account is cleared,
        // including the user id under key "0".
        prefs().edit().putBoolean("loggedin", true).putString("0", "7").putInt("preferenceversion", 5).apply();
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().contains("0"));
    }

    private static SharedPreferences prefs() {
        // All account data lives in the "myloginapp" preferences, opened with mode 0.
        return Host.app().getSharedPreferences("myloginapp", 0);
    }
}
