/*
 * Robolectric tests of the screens opened from the home menu. The open helper starts MainActivity
 * with fixed extras, clicks one menu item, then builds whatever activity that click started, using
 * the started intent unchanged. The tests therefore see exactly what the home screen passed on. No
 * sign-in happens: the extras alone supply the number, the country code 44 and the user id 7 that
 * the account screen shows, each number with a plus added.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.saysoapp.Activity.Account;
import com.app.saysoapp.Activity.MainActivity;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17 and J18: the account, privacy and terms screens opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void accountShowsTheNumberCountryCodeAndUserId() {
        Activity account = open(R.id.action_account);
        assertEquals(Account.class, account.getClass());
        assertEquals("Account", account.getTitle().toString());
        assertEquals("+447700900001", text(account, R.id.account_mobile));
        assertEquals("+44", text(account, R.id.account_countrycode));
        assertEquals("7", text(account, R.id.account_userid));
    }

    @Test
    public void privacyAndTermsShowTheirText() {
        Activity privacy = open(R.id.privacyPolicy);
        assertEquals("Privacy Policy", privacy.getTitle().toString());
        assertEquals(privacy.getString(R.string.privacy_text), text(privacy, R.id.privacy_body));
        Activity terms = open(R.id.termsandPolicy);
        assertEquals("Terms and Conditions", terms.getTitle().toString());
        assertEquals(terms.getString(R.string.terms_text), text(terms, R.id.terms_body));
    }

    /** Taps the home menu item and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private static Activity open(int menuItem) {
        // Setting db to "1" marks the first-run import as done before MainActivity starts, just as
        // the import does when it finishes.
        Host.app().getSharedPreferences("myloginapp", 0).edit().putString("db", "1").apply();
        Intent start = new Intent(Host.app(), MainActivity.class).putExtra("cmMB", "447700900001")
                .putExtra("cmUID", "7").putExtra("countryCode", "44");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(home).clickMenuItem(menuItem);
        Intent next = shadowOf(home).getNextStartedActivity();
        try {
            // The target class is looked up by name from the started intent's component, so one
            // helper serves every menu item; the cast is unchecked.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test, rather than escaping as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        // Each id passed in must belong to a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
