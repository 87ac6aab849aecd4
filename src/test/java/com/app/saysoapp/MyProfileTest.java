/*
 * Robolectric test of the profile screen. Ann signs in, the home screen is built from the intent
 * that sign-in produced, and its Settings item opens MyProfile with Ann's uid as cmID. The profile
 * is then checked for her name, her photo, her number with a plus, and the country name for code
 * 44.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Activity.MyProfile;
import com.app.saysoapp.R;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: the Settings menu opens MyProfile, filled from getprofile.php. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void settingsMenuShowsNameMobileCountryAndPhoto() throws Exception {
        String ann = Host.signIn("Ann", "07700930501", "44");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ann, open.getStringExtra("cmID"));

        MyProfile profile = Robolectric.buildActivity(MyProfile.class, open).setup().get();
        TextView name = profile.findViewById(R.id.profile_name);
        ImageView photo = profile.findViewById(R.id.profile_photo);
        // The name and photo are set only after the profile has loaded, so this wait lets time
        // pass until both are filled in.
        assertTrue(Host.waitWithClock(() -> "Ann".contentEquals(name.getText()) && photo.getDrawable() != null));
        assertEquals("+447700930501", ((TextView) profile.findViewById(R.id.profile_mobile)).getText().toString());
        // Country code 44 is shown as the country's name, not as digits.
        assertEquals("United Kingdom", ((TextView) profile.findViewById(R.id.profile_country)).getText().toString());
    }
}
