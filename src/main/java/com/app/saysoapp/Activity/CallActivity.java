/*
 * Shows an incoming-call screen for an audio message and moves it from ringing to playback or
 * dismissal. onCreate reads the call details from the launching intent's extras, rings the default
 * ringtone and arms a 25-second unanswered timeout. Accept, reject and the timeout each report the
 * outcome to the server with a Volley POST carrying the same id, uid and fid fields. Accepting
 * plays the received file, and the stop, speaker and pause buttons then act on the shared
 * MediaPlayer and AudioManager. onDestroy gives back the player, wake lock and keyguard lock taken
 * in onCreate.
 */
package com.app.saysoapp.Activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class CallActivity extends AppCompatActivity {

    /**
     * Ringing tone started in onCreate; the repeating timer restarts it whenever it stops, and
     * accept, reject, the timeout and onDestroy stop it.
     */
    private Ringtone ringtone;
    MediaPlayer mediaPlayer;
    /**
     * Copied from the intent extras; callType "p" makes senderId the fid sent to the server, any
     * other value uses groupID, and an empty groupID is what lets server replies update the local
     * call status.
     */
    private String filenameReceived = "", userId = "", callType = "", callId = "",
            senderId = "", groupID = "";
    private MediaPlayer callFile;
    private AudioManager am;
    /**
     * Starts false because accepting routes audio to the earpiece; each speaker tap flips it
     * together with the audio mode.
     */
    private boolean isPlayingOnSpeaker = false;
    DatabaseHelper myDb;
    /**
     * Fires every second to re-play the ringtone; it is set to null once cancelled, and every path
     * checks for null before cancelling.
     */
    Timer mTimer = new Timer();
    Handler handler = new Handler();
    Context context;
    ImageView pausebtn;
    /**
     * Playback position in milliseconds, saved on pause and sought back to on resume.
     */
    int length = 0;
    String filename;
    /**
     * Both locks are taken in onCreate and handed back in onDestroy.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wl;

    @SuppressLint({"WakelockTimeout", "InvalidWakeLockTag"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        // requireNonNull throws at once if the keyguard service is missing, instead of failing
        // later on the lock calls.
        KeyguardManager keyguardManager = (KeyguardManager) Objects.requireNonNull(getSystemService(Context.KEYGUARD_SERVICE));
        keyguardLock = keyguardManager.newKeyguardLock("keyguard");


        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on even when the device is asleep. acquire() with
        // no timeout holds the lock until onDestroy releases it.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        // Turns off the lock screen so the call can be answered on a locked device;
        // reenableKeyguard in onDestroy undoes it.
        keyguardLock.disableKeyguard();
        wl.acquire();

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();

        // Starts in the ringing layout; accepting swaps these two panels.
        findViewById(R.id.linearLayoutMidAccept).setVisibility(View.GONE);
        findViewById(R.id.linearLayoutMid).setVisibility(View.VISIBLE);
        // Lets the window wake the screen and show above the lock screen while ringing, and keeps
        // the screen on during playback.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        ImageView acceptCall = findViewById(R.id.imageViewcallAccept);
        ImageView rejectCall = findViewById(R.id.imageViewCallReject);
        ImageView imageSpeaker = findViewById(R.id.imageSpeaker);
        ImageView imageStop = findViewById(R.id.imageStop);

        ImageView profileImage = findViewById(R.id.profileImage);
        TextView textViewCallerName = findViewById(R.id.textViewCallerName);
        TextView textViewCallType = findViewById(R.id.textViewCallType);

        pausebtn = findViewById(R.id.imagePause);

        // Empties the app's cache directory each time a call screen opens.
        deleteCache(this);
        // Precondition: the intent must carry extras and a callType, since both are dereferenced
        // without checks.
        Bundle b = getIntent().getExtras();
        filenameReceived = b.getString("cmFile");
        callType = b.getString("callType");
        userId = b.getString("userId");
        callId = b.getString("callId");

        // Any callType other than "p" takes the group extras instead of the sender extras.
        if (callType.equals("p")) {
            String senderImage = b.getString("senderImage");
            senderId = b.getString("senderId");
            textViewCallerName.setText(b.getString("senderName"));
            Picasso.with(CallActivity.this).load(senderImage).into(profileImage);
        } else {
            String groupImage = b.getString("groupImage");
            groupID = b.getString("groupId");
            textViewCallerName.setText(b.getString("groupName"));
            Picasso.with(CallActivity.this).load(groupImage).into(profileImage);
        }

        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtone);
        ringtone.play();

        myDb = new DatabaseHelper(this);

        //Keep the ringtone playing
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!ringtone.isPlaying()) {
                    ringtone.play();
                }
            }
        }, 1000, 1000);


        // Unanswered timeout: if the tone is still playing when this runs, it stops ringing, stops
        // the re-ring timer and reports the call as not picked.
        Runnable runnable = new Runnable() {
            public void run() {

                if (ringtone.isPlaying()) {
                    ringtone.stop();

                    RequestQueue queue = Volley.newRequestQueue(CallActivity.this);
                    StringRequest sr = new StringRequest(Request.Method.POST, Config.SERVER_URL + "notpicked.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The screen closes on either reply; only a successful reply for a
                            // call with no group stores status "2" locally.
                            finish();
                            if (groupID.isEmpty()) {
                                myDb.updateCallStatus(callId, "2");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            finish();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Same three POST fields as the accept and reject requests, with fid
                            // chosen by callType.
                            Map<String, String> params = new HashMap<>();
                            // the POST parameters:
                            params.put("id", callId);
                            params.put("uid", userId);
                            if (callType.equals("p")) {
                                params.put("fid", senderId);
                            } else {
                                params.put("fid", groupID);
                            }
                            return params;
                        }
                    };
                    queue.add(sr);
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
            }
        };
        // 25000 ms, so a call rings for 25 seconds before counting as not picked.
        handler.postDelayed(runnable, 25000);


//Accepting the call
        acceptCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending timeout so an accepted call is never also reported as not
                // picked.
                handler.removeCallbacksAndMessages(null);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                findViewById(R.id.linearLayoutMidAccept).setVisibility(View.VISIBLE);
                findViewById(R.id.linearLayoutMid).setVisibility(View.GONE);
                ringtone.stop();

                // Plays the file named by the cmFile extra, looked up under Config.FILE_PATH.
                File sndFile = new File(Config.FILE_PATH + filenameReceived);
                try {
                    // Stream type and in-call mode are set before setDataSource and prepare, so
                    // playback goes to the earpiece as in a phone call.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setSpeakerphoneOn(false);

                    mediaPlayer.setDataSource(sndFile.toString());
                    // prepare is synchronous; if the file can't be opened, the IOException path
                    // shows a toast and closes the screen.
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(CallActivity.this, "Oops! File not found!", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // When playback ends, the audio mode goes back to normal and the screen closes.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                        am.setMode(AudioManager.MODE_NORMAL);
                        finish();
                    }

                });

                // Acceptance is reported after playback has started; a failed request is ignored
                // and the screen stays open.
                RequestQueue queue = Volley.newRequestQueue(CallActivity.this);
                StringRequest sr = new StringRequest(Request.Method.POST, Config.SERVER_URL + "accept.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (groupID.isEmpty()) {
                            // Status "1" marks an accepted call that has no group.
                            myDb.updateCallStatus(callId, "1");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // the POST parameters:
                        params.put("id", callId);
                        params.put("uid", userId);
                        if (callType.equals("p")) {
                            params.put("fid", senderId);
                        } else {
                            params.put("fid", groupID);
                        }
                        return params;
                    }
                };
                queue.add(sr);

            }

        });

        //rejecting the call
        rejectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException, SecurityException, IllegalStateException {
                // Same cancellation as on accept, so the timeout can't fire after a rejection.
                handler.removeCallbacksAndMessages(null);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                ringtone.stop();
                RequestQueue queue = Volley.newRequestQueue(CallActivity.this);
                StringRequest sr = new StringRequest(Request.Method.POST, Config.SERVER_URL + "reject.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        finish();
                        if (groupID.isEmpty()) {
                            // Status "3" marks a rejected call that has no group.
                            myDb.updateCallStatus(callId, "3");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finish();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // the POST parameters:
                        params.put("id", callId);
                        params.put("uid", userId);
                        if (callType.equals("p")) {
                            params.put("fid", senderId);
                        } else {
                            params.put("fid", groupID);
                        }
                        return params;
                    }
                };
                queue.add(sr);
                // Runs right after queuing the request, without waiting for the reply; finish
                // happens later in either callback.
                Utils.goToMainPage(CallActivity.this);

            }

        });

        myDb.close();

        //Dropping the call
        imageStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException, SecurityException, IllegalStateException {
                // stop is only called on a playing player; a paused one is left for onDestroy to
                // release.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                am.setMode(AudioManager.MODE_NORMAL);
                Utils.goToMainPage(CallActivity.this);
                finish();

            }
        });

        //Switch between speaker and earpiece
        imageSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException, SecurityException, IllegalStateException {
                context = CallActivity.this;
                // On the earpiece the mode must be MODE_IN_CALL, while on the speaker it is
                // MODE_NORMAL; the icon shows where the next tap will send the audio.
                if (isPlayingOnSpeaker) {
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setSpeakerphoneOn(false);
                    isPlayingOnSpeaker = false;

                    imageSpeaker.setImageResource(R.drawable.speaker);

                } else {
                    am.setMode(AudioManager.MODE_NORMAL);
                    am.setSpeakerphoneOn(true);
                    isPlayingOnSpeaker = true;
                    imageSpeaker.setImageResource(R.drawable.earpiece);
                }
            }
        });

//To Pause the call
        pausebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // Saves the position so that resuming can seek back to it.
                    length = mediaPlayer.getCurrentPosition();
                    pausebtn.setImageResource(R.drawable.play_btn);

                } else {

                    mediaPlayer.start();
                    mediaPlayer.seekTo(length);
                    pausebtn.setImageResource(R.drawable.pause_btn);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Stops ringing, its timer and the unanswered timeout when the screen is destroyed by any
        // path, and hands back the player, the wake lock and the lock screen.
        handler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        ringtone.stop();
        mediaPlayer.release();
        wl.release();
        keyguardLock.reenableKeyguard();
        super.onDestroy();

    }

//Deleting the cache

    public static void deleteCache(Context context) {
        // Any exception while deleting is swallowed, so clearing the cache never stops the screen
        // from opening.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first: every child, recursing into subdirectories, and then the directory
     * itself. It stops and returns false at the first child that can't be deleted, leaving the
     * rest in place, and returns false for null or a path that is neither a file nor a directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


}
