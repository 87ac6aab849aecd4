/*
 * Runs the launcher, then builds the screen it routes to from that intent, and prints the value
 * Host.start() returns, the screen's class name and the visible text of its views in tree order.
 */
package com.app.saysoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.saysoapp.Activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: launches the app from its launcher under Robolectric, with the stand-in
 * server, and reports which screen it reached and what that screen shows.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void launch() {
        System.out.println("Server stand-in: " + Host.start());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Host.idleFor(2300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Builds the next screen with the launcher's own intent, so the extras it set reach that
        // screen.
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        System.out.println("Reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the class by name from the intent. The cast is unchecked and assumes the
            // target is an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint, marked "(hint)", so blank inputs still show what
            // they ask for.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list rather than an
                // indented tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
