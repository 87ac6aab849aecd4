/*
 * Shows the reminder screen layout and waits for the user; its one button is the way onward.
 */
package com.app.saysoapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.R;

/**
 * Opened from the local reminder notification. "Open" goes to the home list.
 */
public class PlayReminderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_reminder);

        Button openBtn = findViewById(R.id.open_btn);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing means Back from the home list doesn't return to this reminder screen.
                Utils.goToMainPage(PlayReminderActivity.this);
                finish();
            }
        });
    }
}
