/*
 * Robolectric tests of the sign-in screen, with Host.start before each test and Firebase instances
 * cleared after it so no state carries over. One test signs in through Host.signIn, then checks
 * what lands in the myloginapp preferences and in the intent that opens MainActivity. The other
 * drives LoginActivity's buttons directly and checks that an empty form or a rejected code leaves
 * the user signed out.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.app.saysoapp.Activity.LoginActivity;
import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2: sign in with name, mobile and country; the SMS code is read into the code field. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void smsCodeSignsInAndOpensHome() throws Exception {
        // The number is entered with its leading zero, but the stored forms drop it: "07700900101"
        // with country "44" becomes "447700900101", and ownerphone adds a plus to give
        // "+447700900101".
        String uid = Host.signIn("Ann", "07700900101", "44");
        SharedPreferences prefs = Host.app().getSharedPreferences("myloginapp", 0);
        assertEquals(uid, prefs.getString("ownerid", ""));
        assertTrue(prefs.getBoolean("loggedin", false));
        assertEquals("447700900101", prefs.getString("mobile", ""));
        assertEquals("44", prefs.getString("CountryCode", ""));
        assertEquals(6, prefs.getInt("preferenceversion", 0));
        assertEquals("Ann", prefs.getString("ownername", ""));
        assertEquals("+447700900101", prefs.getString("ownerphone", ""));
        // The application's shadow records the activity that sign-in started; its extras carry the
        // uid, the joined number and the country code on to the home screen.
        Intent home = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, home.getStringExtra("cmUID"));
        assertEquals("447700900101", home.getStringExtra("cmMB"));
        assertEquals("44", home.getStringExtra("countryCode"));
    }

    @Test
    public void emptyFieldOrWrongCodeDoesNotSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are still empty, so this click only raises the toast.
        login.findViewById(R.id.btn_send).performClick();
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_name)).setText("Bob");
        ((EditText) login.findViewById(R.id.et_mobile)).setText("7700900102");
        login.findViewById(R.id.btn_send).performClick();
        View codeSection = login.findViewById(R.id.layout_code);
        // waitFor repeats the check until the code section shows, which happens only after sending
        // the number has gone through.
        assertTrue(Host.waitFor(() -> codeSection.getVisibility() == View.VISIBLE));
        ((EditText) login.findViewById(R.id.et_code)).setText("000000x");
        // The code entered is one that verification rejects, so the test waits for the error toast
        // before checking that nothing was saved.
        login.findViewById(R.id.btn_verify).performClick();
        assertTrue(Host.waitFor(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertFalse(Host.app().getSharedPreferences("myloginapp", 0).getBoolean("loggedin", false));
    }
}
