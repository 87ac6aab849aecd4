/*
 * Opens BlockActivity for one user viewing another and checks what it loads from the server: name,
 * photo, international number and country. It presses the block button, then sends a call from the
 * blocked user, which must be neither counted nor pushed. It reopens the screen to see the stored
 * block, unblocks, and checks that the next call gets through as a DNC push. The call date lies
 * one day ahead so the call is always scheduled in the future.
 */
package com.app.saysoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.saysoapp.Activity.BlockActivity;
import com.app.saysoapp.R;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;

/** J9: the other user's details from getuserdetails.php; block, then unblock; a blocked sender's call is not delivered. */
@RunWith(RobolectricTestRunner.class)
public class BlockActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void showsTheUserAndBlockingStopsTheirCallsUntilUnblocked() throws Exception {
        String ann = Host.signIn("Ann", "07700930301", "44");
        String bob = Host.otherUser("Bob", "07700930302");
        Intent open = new Intent(Host.app(), BlockActivity.class).putExtra("userId", ann).putExtra("toId", bob);
        BlockActivity screen = Robolectric.buildActivity(BlockActivity.class, open).setup().get();
        TextView name = screen.findViewById(R.id.username);
        ImageView photo = screen.findViewById(R.id.profile_pic);
        Button button = screen.findViewById(R.id.block_btn);
        // Name and photo arrive asynchronously, so the wait needs both before it passes.
        assertTrue(Host.waitWithClock(() -> "Bob".contentEquals(name.getText()) && photo.getDrawable() != null));
        assertEquals("447700930302", ((TextView) screen.findViewById(R.id.userphonenumber)).getText().toString());
        assertEquals("United Kingdom", ((TextView) screen.findViewById(R.id.usercountryname)).getText().toString());
        assertEquals("Block User", button.getText().toString());

        button.performClick();
        // The button text only changes once the block request has completed.
        assertTrue(Host.waitFor(() -> "Unblock User".contentEquals(button.getText())));
        LocalDateTime when = LocalDateTime.now().plusDays(1);
        // The server replies with a calls count of "0" for a blocked sender, and nothing reaches
        // the receiver's outbox.
        assertEquals("0", new JSONObject(Host.sendCall(bob, ann, when)).getString("calls"));
        assertEquals(0, new JSONArray(Host.get("outbox/push?uid=" + ann)).length());

        // coming back to the screen shows the stored block; unblocking lets the next call through
        BlockActivity again = Robolectric.buildActivity(BlockActivity.class, open).setup().get();
        Button againButton = again.findViewById(R.id.block_btn);
        // A screen that loads an existing block shows "UnBlock User", with a capital B, while
        // pressing the button shows "Unblock User"; these assertions depend on both spellings.
        assertTrue(Host.waitFor(() -> "UnBlock User".contentEquals(againButton.getText())));
        againButton.performClick();
        assertTrue(Host.waitFor(() -> "Block User".contentEquals(againButton.getText())));
        // After unblocking the same call is counted ("1") and reaches the receiver as a DNC push.
        assertEquals("1", new JSONObject(Host.sendCall(bob, ann, when)).getString("calls"));
        JSONArray pushes = new JSONArray(Host.get("outbox/push?uid=" + ann));
        assertEquals("DNC", new JSONObject(pushes.getJSONObject(0).getString("data")).getString("title"));
    }
}
