/*
 * Records a voice message from the microphone, plays it back and uploads it to the server with a
 * chosen delivery date and time. onCreate reads the recipient from the launching intent, sets type
 * to "p" (personal) or "g" (group), loads the recipient's profile or group details with a Volley
 * POST, and limits a date picker to the next 40 days. The Record, Stop, Play and Send buttons
 * enable and disable one another, and all of them share the recording path in
 * AudioSavePathInDevice. Send starts a thread that runs uploadFile, which writes a hand-built
 * multipart body over HttpURLConnection and passes its results back to the main thread. For
 * personal messages the process-wide default time zone is set to the contact's zone in onCreate
 * and onResume, and set back to the device zone in onPause.
 */
package com.app.saysoapp.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SoundRecordActivity extends AppCompatActivity {


     /**
      * Each button's enabled flag and its background drawable are always changed together, so a
      * disabled button also looks disabled.
      */
     Button buttonStop, buttonSend, buttonRecord,buttonPlay ;
   /**
    * Path of the current recording, or null before the first Record press. Record replaces it and
    * deletes the old file first; Play and Send read it.
    */
   String AudioSavePathInDevice = null;
    /**
     * A new recorder is built by MediaRecorderReady for each recording and released by Stop, so it
     * must not be used between Stop and the next Record.
     */
    MediaRecorder mediaRecorder ;
    /**
     * Alphabet for CreateRandomAudioFileName; its length sets the range of the random index.
     */
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
        MediaPlayer mediaPlayer ;
/**
 * Passed with requestPermissions. The result callback has an empty body, so a grant takes effect
 * on the next Record press, when checkPermission passes.
 */
public static final int RequestPermissionCode = 1;
 /**
  * Filled from the intent in onCreate. type picks the personal or group branch and is also sent as
  * the "type" form field; the other fields become the upload's text parts.
  */
 String fromMobileTxt, userID, sendUserID,name,type,usermobile1,usermobilenumber;
    /**
     * Created on each Send. uploadFile moves its 0 to 100 percent bar and dismisses it on every
     * outcome.
     */
    ProgressDialog progressdialog;
    /**
     * Shows the elapsed recording time. Its base is reset to the current elapsedRealtime on Record
     * and on Stop, so it counts from zero.
     */
    private Chronometer chronometer;
    Random random;
    /**
     * Zone ID for personal messages. It starts as the device's ID and is replaced only when
     * ReminderHistoryActivity or ContactListFragment starts this screen; from contactListActivity
     * it stays the device zone.
     */
    private String timeZone = TimeZone.getDefault().getID();
    /**
     * Captured when the activity object is built, before onCreate changes the default, so onPause
     * can restore the device zone.
     */
    private TimeZone deviceZone = TimeZone.getDefault();

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         Intent intent= getIntent();

         if(intent!=null){
             // The "fromactivity" extra picks which set of extras to read. requireNonNull throws
             // if the intent carries no extras, and a value matching none of the four cases leaves
             // every field unset.
             String fromactivity=Objects.requireNonNull(intent.getExtras()).getString("fromactivity");
             switch (fromactivity) {
                 case "contactListActivity":
                     fromMobileTxt = intent.getStringExtra("cmMB");
                     userID = intent.getStringExtra("cmUID");
                     sendUserID = intent.getStringExtra("cmSUID");
                     type = "p";
                     // CONTACT_DETAILS holds the name on its first line and the mobile on its
                     // second. For example, "Name\n12345" gives name "Name" and usermobile1
                     // "12345".
                     String str = getIntent().getStringExtra("CONTACT_DETAILS");
                     //splitting vars separated by newline
                     String[] clv = str.split("\n");
                     usermobile1=clv[1];
                     name=clv[0];
                     break;
                 // This is the only case that takes both type and time zone from the intent, so it
                 // can open either a personal or a group message.
                 case "ReminderHistoryActivity":
                     fromMobileTxt = intent.getStringExtra("frommobile");
                     userID = intent.getStringExtra("fromuserID");
                     sendUserID = intent.getStringExtra("toID");
                     name = intent.getStringExtra("name");
                     type = intent.getStringExtra("type");
                     usermobilenumber = intent.getStringExtra("usermobile");
                          usermobile1 = intent.getStringExtra("usermobile1");
                     timeZone = intent.getStringExtra("timezone");
                     break;
                 case "ContactListFragment":
                     fromMobileTxt = intent.getStringExtra("cmMB");
                     userID = intent.getStringExtra("cmUID");
                     sendUserID = intent.getStringExtra("cmSUID");
                     timeZone = intent.getStringExtra("timeZone");
                     type = "p";
                     String str1 = getIntent().getStringExtra("CONTACT_DETAILS");
                     //splitting vars separated by newline
                     String[] clv1 = str1.split("\n");
                     usermobile1=clv1[1];
                     name=clv1[0];
                     break;

                 // Groups get type "g" and no time zone. The sender's mobile shown here is later
                 // replaced by the owner name that getgroup returns.
                 case "DetailGroupActivity":
                     fromMobileTxt = intent.getStringExtra("frommobile");
                     userID = intent.getStringExtra("fromuserID");
                     sendUserID = intent.getStringExtra("toID");
                     type = "g";
                     name = intent.getStringExtra("name");
                     usermobile1=fromMobileTxt;
                     break;
             }

         }

        // Only personal messages switch the default zone; group messages keep the device zone.
        if(type.equals("p")){

            TimeZone tzone = TimeZone.getTimeZone(timeZone);

            // setDefault changes the zone for the whole process. While this screen is in front,
            // every Calendar, Date.toString and SimpleDateFormat uses the contact's zone; onPause
            // puts the device's zone back. An ID the platform does not know yields GMT.
            TimeZone.setDefault(tzone);

        }
         setContentView(R.layout.activity_sound);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Permits network and disk work on any thread of this screen. uploadFile runs on a thread
        // of its own and hands its dialogs, toasts and buttons back to the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // The text of this field is what uploadFile reads and sends as "datetime", so its format
        // is the format the server receives.
        final EditText  et_show_date_time=findViewById(R.id.et_show_date_time);

        TextView nameTxt=findViewById(R.id.name);
        TextView mobileTxt=findViewById(R.id.mobile);
        TextView sendtypeTxt=findViewById(R.id.sendtype);
        ImageView imgProfile=findViewById(R.id.ivUserProfilePhoto);
        final TextView countryname=findViewById(R.id.countryname);
        SingleDateAndTimePicker singleDateAndTimePicker = findViewById(R.id.single_day_picker);
        final TextView show_id=findViewById(R.id.show_id);
        chronometer=findViewById(R.id.chronometerTimer) ;
        chronometer.setBase(SystemClock.elapsedRealtime());
        nameTxt.setText(name);
        mobileTxt.setText(usermobile1);

        if (type.equals("p")){

            sendtypeTxt.setText("Personal");
            // Fetches the recipient's profile by uid. When status is "true", it fills in the
            // country and photo. A network error or bad JSON leaves the layout's placeholders as
            // they are.
            RequestQueue queue = Volley.newRequestQueue(SoundRecordActivity.this);
            String profileUrl = Config.SERVER_URL + "getprofile.php";
            StringRequest strRequest = new StringRequest(Request.Method.POST, profileUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String responseStatus = obj.getString("status");
                                if (responseStatus.equalsIgnoreCase("true")) {
                                    // "data" is a JSON string that is parsed a second time. A
                                    // missing key throws JSONException, which skips the rest of
                                    // the updates.
                                    JSONObject objData = new JSONObject(obj.getString("data"));
                                    String usr_profile_img = objData.getString("usr_profile_img");
                                    String ccd_country_name = objData.getString("ccd_country_name");
                                    countryname.setText(ccd_country_name);
                                    // An empty image URL keeps the layout's default picture.
                                    if (!usr_profile_img.isEmpty()) {
                                        Picasso.with(SoundRecordActivity.this).load(usr_profile_img).into(imgProfile);

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", sendUserID);
                    return params;
                }

            };
            queue.add(strRequest);
            // pick dates in the contact's time zone, then restore the previous default
            TimeZone zoneDef= TimeZone.getDefault();
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));

            // Each Calendar takes the default zone that was just set, and all three start at the
            // current moment.
            final Calendar sMinDate = Calendar.getInstance();
            final Calendar sDefaultDate = Calendar.getInstance();
            final Calendar sMaxDate = Calendar.getInstance();


            final Date minDate,maxDate;


                Date defaultDate = sDefaultDate.getTime();

                sMinDate.setTime(defaultDate);
                // TimeUnit.DAYS.toMillis(40) is 3,456,000,000 ms, so a start at day 0, 10:00 gives
                // a maximum of day 40, 10:00. A daylight-saving change inside the window can move
                // the wall-clock time by an hour.
                final long dateTime = sMinDate.getTimeInMillis() + TimeUnit.DAYS.toMillis(40L);
                sMaxDate.setTime(new Date(dateTime));

            minDate=sMinDate.getTime();
            maxDate=sMaxDate.getTime();



            // The default and the minimum are the same moment, so the picker opens at now, cannot
            // go earlier, and moves in 1-minute steps.
            singleDateAndTimePicker.setDefaultDate(minDate);
            singleDateAndTimePicker.setStepMinutes(1);
            singleDateAndTimePicker.setMinDate(minDate);
            singleDateAndTimePicker.setMaxDate(maxDate);
            singleDateAndTimePicker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(String displayed, Date date) {
                    // This formats with the default zone and locale in effect at each change, so
                    // the text follows whatever TimeZone.setDefault last set.
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE dd MMM yyyy hh:mm a");
                    String dateToStr = formatter.format(date);
                    et_show_date_time.setText(dateToStr);
                }
            });
            // The first text is formatted while the contact's zone is the default, so the opening
            // time is shown in that zone.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE dd MMM yyyy hh:mm a");
            String dateToStr = formatter.format(defaultDate);
            et_show_date_time.setText(dateToStr);
            // zoneDef was read after the earlier setDefault, so it already holds the contact's
            // zone, and the default stays the contact's zone after this line.
            TimeZone.setDefault(zoneDef) ;
        }
        // Same request shape as the personal branch, but to getgroup.php. Because this branch
        // never calls setDefault, its dates use the device zone.
        if (type.equals("g")){
            sendtypeTxt.setText("Group");

            RequestQueue queue = Volley.newRequestQueue(SoundRecordActivity.this);
            String groupUrl = Config.SERVER_URL + "getgroup.php";
            StringRequest strRequest = new StringRequest(Request.Method.POST, groupUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String responseStatus = obj.getString("status");
                                if (responseStatus.equalsIgnoreCase("true")) {
                                    JSONObject objData = new JSONObject(obj.getString("data"));
                                    String group_image = objData.getString("gimage");
                                    String  usr_name = objData.getString("usr_name");
                                    // The country line is blanked and the owner name replaces the
                                    // mobile text. An empty image name loads the bundled default
                                    // picture.
                                    countryname.setText(" ");
                                    mobileTxt.setText(usr_name);
                                    if (!group_image.isEmpty()) {
                                        Picasso.with(SoundRecordActivity.this).load(group_image).into(imgProfile);

                                    }
                                    else {
                                        Picasso.with(SoundRecordActivity.this).load(R.drawable.default_profile).into(imgProfile);

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", sendUserID);
                    return params;
                }

            };
            queue.add(strRequest);
            // The same 40-day window as the personal branch, computed in the device zone.
            final Calendar sMinDate = Calendar.getInstance();
            final Calendar sDefaultDate = Calendar.getInstance();
            final Calendar sMaxDate = Calendar.getInstance();

            final Date minDate,maxDate;


                Date defaultDate = sDefaultDate.getTime();
                sMinDate.setTime(defaultDate);
                final long dateTime = sMinDate.getTimeInMillis() + TimeUnit.DAYS.toMillis(40L);
                sMaxDate.setTime(new Date(dateTime));

            minDate=sMinDate.getTime();
            maxDate=sMaxDate.getTime();

            singleDateAndTimePicker.setDefaultDate(minDate);
            singleDateAndTimePicker.setStepMinutes(1);
            singleDateAndTimePicker.setMinDate(minDate);
            singleDateAndTimePicker.setMaxDate(maxDate);
            singleDateAndTimePicker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(String displayed, Date date) {
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE dd MMM yyyy hh:mm a");
                    String dateToStr = formatter.format(date);
                    et_show_date_time.setText(dateToStr);
                }
            });
            SimpleDateFormat formatter = new SimpleDateFormat("EEE dd MMM yyyy hh:mm a");
            String dateToStr = formatter.format(defaultDate);
            et_show_date_time.setText(dateToStr);

        }
       // Initial state: only Record is usable. Stop, Send and Play stay disabled until a recording
       // is stopped.
       buttonRecord = findViewById(R.id.button);
       buttonStop = findViewById(R.id.button2);
       buttonSend = findViewById(R.id.button4);
        buttonPlay = findViewById(R.id.button3);
        buttonStop.setEnabled(false);
        buttonSend.setEnabled(false);
        buttonPlay.setEnabled(false);
        buttonStop.setBackgroundResource(R.drawable.app_rounded_btn_disable);
        buttonSend.setBackgroundResource(R.drawable.app_rounded_btn_disable);
        buttonPlay.setBackgroundResource(R.drawable.app_rounded_btn_disable);

        // Source of the random letters in CreateRandomAudioFileName.
        random = new Random();
       buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage write and microphone must be granted. If either is missing, this
                // press only asks for them and records nothing.
                if (checkPermission()) {
                    // The previous recording is deleted before the path moves on to a new file.
                    if (AudioSavePathInDevice != null) {
                        File file = new File(AudioSavePathInDevice);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // mkdirs also creates any missing parent folders of Config.FILE_PATH.
                    File dirFile = new File(Config.FILE_PATH);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    long uniqueid= System.currentTimeMillis();

                    // The name is five random letters, then the time in milliseconds, then
                    // "-SaySoAppRecording.mp4". It is joined straight onto Config.FILE_PATH, so
                    // that path must end with a separator.
                    AudioSavePathInDevice =
                            Config.FILE_PATH + CreateRandomAudioFileName(5)+uniqueid + "-SaySoAppRecording.mp4";
                    // MediaRecorder needs source, format, encoder and output file set before
                    // prepare, and prepare before start.
                    MediaRecorderReady();
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        chronometer.setBase(SystemClock.elapsedRealtime());

                        chronometer.start();
                        buttonRecord.setVisibility(View.GONE);
                        buttonStop.setVisibility(View.VISIBLE);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    show_id.setText("Recording");
                    buttonRecord.setEnabled(false);
                    buttonRecord.setBackgroundResource(R.drawable.app_rounded_btn_disable);
                    buttonStop.setEnabled(true);
                    buttonStop.setBackgroundResource(R.drawable.app_rounded_btn);
                } else {
                    requestPermission();
                }
            }
        });
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop throws when called right after start with no data recorded; that exception
                // is dropped so the release and UI reset below still run.
                show_id.setText("Recording Stop");
                try {
                    mediaRecorder.stop();
                }catch (Exception e){

                }
                // After release this recorder cannot be reused; the next Record press builds a new
                // one through MediaRecorderReady.
                mediaRecorder.release();
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime());
                buttonStop.setVisibility(View.GONE);
                buttonRecord.setVisibility(View.VISIBLE);
                buttonStop.setEnabled(false);
                buttonStop.setBackgroundResource(R.drawable.app_rounded_btn_disable);
                // After a stop, Play, Record and Send are all usable.
                buttonPlay.setEnabled(true);
                buttonPlay.setBackgroundResource(R.drawable.app_rounded_btn);
                buttonRecord.setEnabled(true);
                buttonRecord.setBackgroundResource(R.drawable.app_rounded_btn);
                buttonSend.setEnabled(true);
                buttonSend.setBackgroundResource(R.drawable.app_rounded_btn);
            }
        });
        // Playing leaves the Send button as it was, so a recording can be replayed any number of
        // times before it is sent.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException,
                    SecurityException, IllegalStateException {
                show_id.setText("Recording Playing");
                buttonStop.setVisibility(View.GONE);
                buttonRecord.setVisibility(View.VISIBLE);
                buttonStop.setEnabled(false);
                buttonStop.setBackgroundResource(R.drawable.app_rounded_btn_disable);
                buttonRecord.setEnabled(true);
                buttonRecord.setBackgroundResource(R.drawable.app_rounded_btn);
                // A new MediaPlayer is made on every press, after the previous one is released,
                // and reads the file at AudioSavePathInDevice, so it always plays the latest
                // recording.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(AudioSavePathInDevice);
                    // prepare is synchronous for a local file. An IOException shows the toast and
                    // returns before start.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(SoundRecordActivity.this, "Oops! File not found!", Toast.LENGTH_SHORT).show();
                    return;
                }
                mediaPlayer.start();

            }
        });
       // Send checks connectivity first; with no connection nothing is uploaded.
       buttonSend.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               show_id.setText("Recording File Sending");

               if (!Utils.isInternetAvailable(SoundRecordActivity.this)) {
                   AlertDialog.Builder builder = new AlertDialog.Builder(SoundRecordActivity.this);
                   builder.setMessage("Internet Connection Required")
                           .setCancelable(false)
                           .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   // Retry finishes this screen and restarts it with the same
                                   // intent. The new instance starts with no recording path.
                                   Intent intent = getIntent();
                                   finish();
                                   startActivity(intent);
                               }
                           })
                           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   // Cancel leaves this screen for the main page.
                                   Utils.goToMainPage(SoundRecordActivity.this);
                               }
                           });
                   builder.create().show();

               } else{
                   // A horizontal 0 to 100 bar that cannot be cancelled, so it stays up until
                   // uploadFile dismisses it.
                   progressdialog = new ProgressDialog(SoundRecordActivity.this);
                   progressdialog.setTitle("Processing...");
                   progressdialog.setIndeterminate(false);
                   progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                   progressdialog.setCancelable(false);
                   progressdialog.setMax(100);
                   progressdialog.show();


                   // While uploading, only Record is usable; Send and Play come back only when the
                   // upload fails with an exception.
                   buttonStop.setEnabled(false);
                   buttonStop.setBackgroundResource(R.drawable.app_rounded_btn_disable);
                   buttonRecord.setEnabled(true);
                   buttonRecord.setBackgroundResource(R.drawable.app_rounded_btn);
                   buttonSend.setEnabled(false);
                   buttonSend.setBackgroundResource(R.drawable.app_rounded_btn_disable);
                   buttonPlay.setEnabled(false);
                   buttonPlay.setBackgroundResource(R.drawable.app_rounded_btn_disable);
                   // The blocking upload runs on a new thread so the screen keeps drawing. The
                   // thread reads the path when it runs.
                   new Thread(new Runnable() {
                       public void run() {
                           uploadFile(AudioSavePathInDevice);
                       }
                   }).start();
               }

               // The player is stopped if it is still playing at the moment of sending, and
               // released either way.
               if(mediaPlayer!=null) {
                   if (mediaPlayer.isPlaying()) {
                       mediaPlayer.stop();
                   }
                   mediaPlayer.release();
                   mediaPlayer = null;
               }
           }
       });

    }

    @SuppressLint("InlinedApi")
    public void MediaRecorderReady(){
        // The setters follow MediaRecorder's required order: source, then format, then encoder.
        // HE-AAC audio goes into an MPEG-4 container, and the lint suppression covers HE_AAC
        // needing a newer API level.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

   /**
    * Runs on the thread that Send starts. If the path is not a regular file, it only dismisses the
    * dialog. Results reach the screen through runOnUiThread.
    */
   public void uploadFile(String uploadFilePath) {
       File sourceFile = new File(uploadFilePath);
       // Looks the date field up again because the local variable from onCreate is not in scope
       // here.
       EditText  et_show_date_time=findViewById(R.id.et_show_date_time);
       if (!sourceFile.isFile()) {

           if (progressdialog != null) {
               progressdialog.dismiss();
           }

       } else {
               try {

                   FileInputStream fileInputStream = new FileInputStream(sourceFile);
                   URL url = new URL(Config.SERVER_URL + "create.php");
                   HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                   conn.setDoInput(true);
                   conn.setDoOutput(true);
                   conn.setUseCaches(false);
                   conn.setRequestMethod("POST");
                   // Each part starts with "--" plus the boundary plus CRLF, then its headers, a
                   // blank line, the value and a CRLF. The body ends with the boundary followed by
                   // "--".
                   String boundaryString = "*****";
                   conn.setRequestProperty("Connection", "Keep-Alive");
                   conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundaryString);
                   // The local path is sent as a request header and again as the file part's
                   // filename.
                   conn.setRequestProperty("uploaded_file", uploadFilePath);



                   // The text parts are written in this order: fromMobile, fromUserID, toUserID,
                   // name, type, datetime. The file part comes last.
                   DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                   outputStream.writeBytes("--" + boundaryString + "\r\n");
                   outputStream.writeBytes("Content-Disposition: form-data; name=\"fromMobile\"" + "\r\n");
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes(fromMobileTxt);
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes("--" + boundaryString + "\r\n");
                   outputStream.writeBytes("Content-Disposition: form-data; name=\"fromUserID\"" + "\r\n");
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes(userID);
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes("--" + boundaryString + "\r\n");
                   outputStream.writeBytes("Content-Disposition: form-data; name=\"toUserID\"" + "\r\n");
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes(String.valueOf(sendUserID));
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes("--" + boundaryString + "\r\n");
                   outputStream.writeBytes("Content-Disposition: form-data; name=\"name\"" + "\r\n");
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes(name);
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes("--" + boundaryString + "\r\n");
                   outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + "\r\n");
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes(type);
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes("--" + boundaryString + "\r\n");
                   // Sent in the picker's "EEE dd MMM yyyy hh:mm a" format, in whatever zone the
                   // text was formatted in.
                   String textDatetime = et_show_date_time.getText().toString();
                   outputStream.writeBytes("Content-Disposition: form-data; name=\"datetime\"" + "\r\n");
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes(textDatetime);
                   outputStream.writeBytes("\r\n");

                   outputStream.writeBytes("--" + boundaryString + "\r\n");
                   outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + uploadFilePath + "\"\r\n");
                   outputStream.writeBytes("\r\n");

                   // The file size, used as the denominator of the progress percentage.
                   int totalLength=(int) sourceFile.length();
                   // Chunks are at most 1,048,576 bytes (1 MiB) and are further limited by what
                   // available() reports.
                   int bufferSize = Math.min(fileInputStream.available(), 1048576);
                   byte[] buffer = new byte[bufferSize];
                   int length = fileInputStream.read(buffer, 0, bufferSize);

                   int progress=0;
                   // The loop ends when a read returns 0 or -1, for example once available() has
                   // dropped to 0 and the next read asks for 0 bytes.
                   while (length > 0) {
                       outputStream.write(buffer, 0, bufferSize);
                       bufferSize = Math.min(fileInputStream.available(), 1048576);
                       length = fileInputStream.read(buffer, 0, bufferSize);
                       progress+=length;
                       progressdialog.setProgress(progress*100/totalLength);


                   }
                   // The CRLF ends the file bytes, and the boundary with a trailing "--" closes
                   // the body.
                   outputStream.writeBytes("\r\n");
                   outputStream.writeBytes("--" + boundaryString + "--" + "\r\n");
                   // getResponseCode finishes sending the request and blocks until the status line
                   // arrives.
                   int serverCode = conn.getResponseCode();

                   // Only 200 counts as success. The dialog's OK button goes to the main page, and
                   // Send stays disabled.
                   if (serverCode == HttpURLConnection.HTTP_OK) {

                       if (progressdialog != null) {
                           progressdialog.dismiss();
                       }
                       runOnUiThread(new Runnable() {
                           public void run() {
                               buttonPlay.setEnabled(true);
                               buttonPlay.setBackgroundResource(R.drawable.app_rounded_btn);
                               AlertDialog.Builder builder;
                               // On Lollipop and later the dialog uses the platform's Material
                               // alert theme.
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                   builder = new AlertDialog.Builder(SoundRecordActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                               } else {
                                   builder = new AlertDialog.Builder(SoundRecordActivity.this);
                               }
                               builder.setTitle("Success")
                                       .setMessage("Your voice call sent successfully")
                                       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int which) {
                                             Utils.goToMainPage(SoundRecordActivity.this);
                                           }
                                       });
                               builder.show();
                           }
                       });


                   } else {

                       if (progressdialog != null) {
                           progressdialog.dismiss();
                       }
                       runOnUiThread(new Runnable() {
                           public void run() {
                               Toast.makeText(SoundRecordActivity.this, "Error uploading file!", Toast.LENGTH_SHORT).show();
                           }
                       });
                   }


                   // For status 400 and above, HttpURLConnection's getInputStream throws an
                   // IOException. The catch below then shows a second toast and enables Send and
                   // Play again.
                   BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                   String line = "";
                   while ((line = reader.readLine()) != null) {
                       System.out.println(line);
                   }
                   reader.close();
                   fileInputStream.close();
                   outputStream.flush();
                   outputStream.close();


               } catch (MalformedURLException ex) {
                   if (progressdialog != null) {
                       progressdialog.dismiss();

                   }
                   ex.printStackTrace();

               } catch (final Exception e) {
                   if (progressdialog != null) {
                       progressdialog.dismiss();

                   }
                   e.printStackTrace();
                   runOnUiThread(new Runnable() {
                       public void run() {
                           Toast.makeText(SoundRecordActivity.this, "Error uploading file!", Toast.LENGTH_SHORT).show();
                           buttonSend.setEnabled(true);
                           buttonSend.setBackgroundResource(R.drawable.app_rounded_btn);
                           buttonPlay.setEnabled(true);
                           buttonPlay.setBackgroundResource(R.drawable.app_rounded_btn);
                       }
                   });

               }

               // This runs on every path. Dismissing a dialog that is no longer showing does
               // nothing.
               if (progressdialog != null) {
                   progressdialog.dismiss();

               }


       }
    }
    /**
     * Builds a name of exactly length characters, each picked uniformly from the 16 letters of
     * RandomAudioFileName. A value of 0 gives an empty string.
     */
    public String CreateRandomAudioFileName(int length){
        // The capacity is preset to the final length.
        StringBuilder stringBuilder = new StringBuilder( length );
        int i = 0 ;
        while(i < length ) {
            stringBuilder.append(RandomAudioFileName.
                    charAt(random.nextInt(RandomAudioFileName.length())));

            i++ ;
        }
        return stringBuilder.toString();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
    /**
     * Asks for storage write and microphone together under one request code.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(SoundRecordActivity.this, new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * True only when both permissions are granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Three slides run one after another, each started from the previous one's end listener. The
     * toolbar drops 56dp over 600 ms after a 300 ms delay, the profile block drops one screen
     * height over 900 ms, and the bottom layout rises one screen height over 200 ms.
     */
    public void startIntroAnimation() {

        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTranslationY(-Utils.dpToPx(56));
        toolbar.animate().translationY(0).setDuration(600).setStartDelay(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LinearLayout vUserProfileRoot=findViewById(R.id.vUserProfileRoot);



                vUserProfileRoot.setVisibility(View.VISIBLE);
                vUserProfileRoot.setTranslationY(-Utils.getScreenHeight(vUserProfileRoot.getContext()));

                vUserProfileRoot.animate().translationY(0).setDuration(900).setStartDelay(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        RelativeLayout rl_bottom_layout=findViewById(R.id.bottomlayout);
                        rl_bottom_layout.setVisibility(View.VISIBLE);
                        rl_bottom_layout.setTranslationY(Utils.getScreenHeight(rl_bottom_layout.getContext()));

                        rl_bottom_layout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3.f)).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }
                        }).start();
                    }
                }).start();

            }
        }).start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The intro animation starts when the options menu is built. Returning true lets the menu
        // show.
        startIntroAnimation();
        return true;
    }
    /**
     * onPause put the device zone back, so a personal message needs the contact's zone set again
     * each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (type.equals("p")) {
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        }
    }

    /**
     * Restores the device zone saved at construction, so screens that follow use the device's time
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TimeZone.setDefault(deviceZone);
    }

    /**
     * super finishes this screen, then the main page is opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.goToMainPage(this);
    }
}
