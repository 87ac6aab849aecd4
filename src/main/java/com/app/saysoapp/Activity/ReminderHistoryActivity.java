/*
 * Shows the recorded voice reminders exchanged with one contact (type "p") or one group (type
 * "g"). They are read from the local DatabaseHelper and shown as sent or received rows in a
 * RecyclerView. onCreate reads the intent extras and the stored user id, loads the title photo,
 * wires the title bar, bottom navigation, record button, swipe refresh and delete-all control,
 * then calls listHistory. listHistory fills totalItems, FilenameArrayList and cidArrayList from a
 * cursor, sets a new ReminderListAdapter and starts DownloadDataTask to refresh the contact photo.
 * A reload finishes the activity and restarts it with its own intent.
 */
package com.app.saysoapp.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Adapters.ReminderListAdapter;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.Pojo.LeftReminderListPojo;
import com.app.saysoapp.Pojo.ReminderListPojo;
import com.app.saysoapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReminderHistoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "";
    ReminderListAdapter mAdapter;
    private List<ReminderListPojo> rightreminderlist = new ArrayList<ReminderListPojo>();
    private List<LeftReminderListPojo> leftreminderlist = new ArrayList<LeftReminderListPojo>();

    /**
     * Holds ReminderListPojo entries for rows sent by the logged-in user and LeftReminderListPojo
     * entries for everyone else, in cursor order; the adapter is given this same list.
     */
    ArrayList<Object> totalItems = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Recording file names, filled in step with cidArrayList so that index n in both lists refers
     * to the same database row; the delete-all handler relies on that pairing.
     */
    ArrayList<String> FilenameArrayList = new ArrayList<String>();
    ArrayList<String> cidArrayList = new ArrayList<String>();
    String UserId;
    String mobilenumber, user_mobno, userMobile, titlename;
    String toID_intent, type, groupid, fromID;
    DatabaseHelper myDb;
    String dateTime, timezone;
    /**
     * Cursor shared between the two query branches of listHistory; it is closed at the end of each
     * pass.
     */
    private Cursor res;
    private String tickview;
    Bitmap theUImage, titleImage;

    /**
     * Released in onDestroy and reset by onBackPressed if it is still playing.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminderhistory);
        // The custom title bar replaces the default action bar title; its logo, name and
        // delete-all views are looked up from this custom view, not from the activity layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.titlebar);
        View view = getSupportActionBar().getCustomView();
        ImageView titleLogo = view.findViewById(R.id.titleImage);
        TextView titleText = view.findViewById(R.id.titleText);
        TextView deleteAll = view.findViewById(R.id.deleteAll);
        recyclerView = findViewById(R.id.recyclerView);


        // A missing user id reads as an empty string.
        SharedPreferences preferences = getSharedPreferences("myloginapp", MODE_PRIVATE);
        UserId = preferences.getString(String.valueOf(Config.MOBILE_SHARED_USID), "");

        // The permission request is asynchronous, so the toast shows whenever access is not yet
        // granted, and loading continues either way.
        if (!isStoragePermissionGranted()) {
            Toast.makeText(this, "Without granting permission audio can't be  played", Toast.LENGTH_SHORT).show();
        }

        Intent i = getIntent();
        toID_intent = i.getStringExtra("toID");
        type = i.getStringExtra("type");
        groupid = i.getStringExtra("groupid");
        myDb = new DatabaseHelper(this);

        // type must be present in the intent; a missing extra makes this call throw
        // NullPointerException. Any value other than "p" takes the group branch here.
        if (type.equals("p")) {
            if (toID_intent == null) {
                // Falls back to the bundled default profile picture, scaled through
                // Utils.getResizedBitmap with 100; the same fallback is used when the database has
                // no photo.
                titleImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_profile)).getBitmap();
                titleImage = Utils.getResizedBitmap(titleImage, 100);
            } else {
                titleImage = myDb.getContactPhoto(toID_intent);

                if (titleImage == null) {
                    titleImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_profile)).getBitmap();
                    titleImage = Utils.getResizedBitmap(titleImage, 100);
                }
            }
        } else {
            titleImage = myDb.getGroupPhoto(groupid);

            if (titleImage == null) {
                titleImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_profile)).getBitmap();
                titleImage = Utils.getResizedBitmap(titleImage, 100);
            }

        }
        // The helper is closed here; listHistory and DownloadDataTask each open their own.
        myDb.close();
        titlename = i.getStringExtra("userName");
        userMobile = i.getStringExtra("userMobile");
        mobilenumber = i.getStringExtra("mobilenumber");
        fromID = i.getStringExtra("fromID");
        timezone = i.getStringExtra("timezone");

        titleLogo.setImageBitmap(titleImage);
        titleText.setText(titlename);

        rightreminderlist = new ArrayList<ReminderListPojo>();
        rightreminderlist.clear();
        leftreminderlist = new ArrayList<LeftReminderListPojo>();
        leftreminderlist.clear();
        totalItems.clear();

        // A person opens BlockActivity, a group opens Detail_GroupActivity, and any other type
        // does nothing.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("p")) {
                    Intent i = new Intent(ReminderHistoryActivity.this, BlockActivity.class);
                    i.putExtra("userId", fromID);
                    i.putExtra("toId", toID_intent);
                    startActivity(i);
                } else if (type.equals("g")) {
                    Intent i = new Intent(ReminderHistoryActivity.this, Detail_GroupActivity.class);
                    i.putExtra("userId", UserId);
                    i.putExtra("groupId", groupid);
                    i.putExtra("groupname", titlename);
                    i.putExtra("mobilenumber", mobilenumber);
                    i.putExtra("groupimage", "");
                    startActivity(i);
                }

            }
        });
        titleLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("p")) {
                    Intent i = new Intent(ReminderHistoryActivity.this, BlockActivity.class);
                    i.putExtra("userId", fromID);
                    i.putExtra("toId", toID_intent);
                    startActivity(i);
                } else if (type.equals("g")) {
                    Intent i = new Intent(ReminderHistoryActivity.this, Detail_GroupActivity.class);
                    i.putExtra("userId", UserId);
                    i.putExtra("groupId", groupid);
                    i.putExtra("groupname", titlename);
                    i.putExtra("mobilenumber", mobilenumber);
                    // Here groupimage carries the Bitmap itself, while the title-text listener
                    // passes an empty string.
                    i.putExtra("groupimage", titleImage);
                    startActivity(i);
                }

            }
        });


        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                getIntent().getStringExtra("cmMB");
                getIntent().getStringExtra("cmUID");

                // Each item leaves for a Utils page; returning true lets the bar mark the tapped
                // item as selected.
                switch (item.getItemId()) {
                    case R.id.action_calllog:
                        Utils.goToMainPage(ReminderHistoryActivity.this);
                        break;
                    case R.id.action_callschedules:
                        Utils.goToContact(ReminderHistoryActivity.this);

                        break;
                    case R.id.action_group:
                        Utils.goToAddGroup(ReminderHistoryActivity.this);
                        break;
                }
                return true;
            }
        });

        ImageView actionBtnR = findViewById(R.id.actionBtn);
        actionBtnR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the recorder with this conversation's identifiers. user_mobno is set by
                // listHistory from the last cursor row, so it is null when the history is empty.
                Intent i = new Intent(ReminderHistoryActivity.this, SoundRecordActivity.class);
                i.putExtra("fromactivity", "ReminderHistoryActivity");
                i.putExtra("name", titlename);
                i.putExtra("frommobile", mobilenumber);
                i.putExtra("fromuserID", fromID);
                i.putExtra("usermobile", user_mobno);
                i.putExtra("usermobile1", userMobile);
                i.putExtra("toID", toID_intent);
                i.putExtra("type", type);
                i.putExtra("timezone", timezone);
                startActivity(i);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipelayout);
        // This anonymous listener is the one registered, so the activity's own onRefresh is not
        // called by this layout.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(false);
                        listHistory();
                    }
                }, 3000);

            }
        });

        listHistory();

        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, a non-cancelable dialog offers Retry, which restarts this
                // activity, or Cancel, which goes to the main page.
                if (!Utils.isInternetAvailable(ReminderHistoryActivity.this)) {
                    AlertDialog.Builder internetAlert = new AlertDialog.Builder(ReminderHistoryActivity.this);
                    internetAlert.setMessage("Internet Connection Required")
                            .setCancelable(false)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = getIntent();
                                    finish();
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Utils.goToMainPage(ReminderHistoryActivity.this);
                                }
                            });
                    internetAlert.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReminderHistoryActivity.this);

                    builder.setTitle("Alert!!");
                    //Setting message manually and performing action on button click
                    builder.setMessage("Are you sure to delete all records")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A new Volley queue is created for each confirmed delete.
                                    RequestQueue queue = Volley.newRequestQueue(ReminderHistoryActivity.this);
                                    // Local files and rows are removed only after the server
                                    // answers. On failure all local data stays and a toast says
                                    // so.
                                    StringRequest backRequest = new StringRequest(Request.Method.POST, Config.SERVER_URL + "acalldelete.php",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    int rowCount = 0;
                                                    // rowCount advances for every name, so it stays
                                                    // aligned with cidArrayList even when a file is
                                                    // missing. For example, with names [a, b] and only b
                                                    // on disk, only cidArrayList.get(1) is deleted.
                                                    for (String name : FilenameArrayList) {
                                                        String filePath = Config.FILE_PATH + name;
                                                        File removeFile = new File(filePath);
                                                        if (removeFile.exists()) {
                                                            removeFile.delete();
                                                            myDb = new DatabaseHelper(ReminderHistoryActivity.this);
                                                            myDb.deleteData(cidArrayList.get(rowCount));
                                                            myDb.close();
                                                        }
                                                        rowCount++;
                                                    }

                                                    // Restarting without transition animation redraws
                                                    // the now-empty list.
                                                    finish();
                                                    overridePendingTransition(0, 0);
                                                    startActivity(getIntent());
                                                    overridePendingTransition(0, 0);
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Toast.makeText(ReminderHistoryActivity.this, "Could not reach the server", Toast.LENGTH_LONG).show();
                                                }
                                            }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            // The server receives the conversation type, the
                                            // logged-in user id as uid and the contact id as tid.
                                            Map<String, String> params = new HashMap<String, String>();

                                            params.put("type", type);
                                            params.put("uid", UserId);
                                            params.put("tid", toID_intent);

                                            return params;
                                        }
                                    };
                                    queue.add(backRequest);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //  Action for 'NO' Button
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }


    /**
     * Rebuilds the list from the database. An empty cursor returns early, leaving any adapter
     * already set in place and skipping DownloadDataTask.
     */
    public void listHistory() {
        rightreminderlist.clear();
        leftreminderlist.clear();
        totalItems.clear();

        // The query depends on type: person history comes from the contact id and the user id, and
        // group history from the group id and the user id.
        myDb = new DatabaseHelper(ReminderHistoryActivity.this);

        if (type.equals("p")) {
            res = myDb.getParticularCalls(toID_intent, UserId);

        } else if (type.equals("g")) {
            res = myDb.getGroupCalls(groupid, UserId);
        }

        if (res.getCount() == 0) {
            res.close();
            myDb.close();
        } else {
            // Columns are read by position: 0 sender id, 1 row id, 2 status, 3 file name, 4 tick
            // state, 5 mobile number, 6 timestamp, 7 image blob.
            if (res.moveToFirst()) {
                do {
                    String userid = res.getString(0);
                    String cId = res.getString(1);
                    String callstatus = res.getString(2);

                    // A null blob leaves the row without an image; otherwise the bytes are decoded
                    // into a Bitmap.
                    if (res.getBlob(7) != null) {
                        byte[] byteArray = res.getBlob(7);
                        ByteArrayInputStream imageStream = new ByteArrayInputStream(byteArray);
                        theUImage = BitmapFactory.decodeStream(imageStream);
                    } else {
                        theUImage = null;
                    }

                    String filename = res.getString(3);
                    tickview = res.getString(4);
                    user_mobno = res.getString(5);
                    // Converts the stored 24-hour timestamp into "dd-MMM-yyyy h:mm a" form; an
                    // unparseable value gives null, which skips the split below.
                    dateTime = parseDateToddMMyyyy(res.getString(6));

                    FilenameArrayList.add(filename);
                    cidArrayList.add(cId);

                    String datePart = "", timePart = "";
                    String delimiter = " "; // Define your delimiter
                    // The formatted value splits on spaces into day-month-year, h:mm and the AM/PM
                    // marker. Only the first two parts are kept, so the marker in parts[2] is not
                    // shown.
                    if (dateTime != null && !dateTime.isEmpty()) {
                        // Split the string into an array using the delimiter
                        String[] parts = dateTime.split(delimiter);
                        datePart = parts[0];
                        timePart = parts[1];
                    }


                    // The logged-in id is read again for each row and compared with the row's
                    // sender id to choose the sent or received item type.
                    SharedPreferences receiverdata = getSharedPreferences("myloginapp", MODE_PRIVATE);
                    receiverdata.getString("mobile", "");
                    String loggedInUserId = receiverdata.getString(String.valueOf(Config.MOBILE_SHARED_USID), "");

                    if (userid.equals(loggedInUserId)) {
                        totalItems.add(new ReminderListPojo(userid, callstatus, theUImage, filename, tickview, datePart, timePart, cId));
                    } else {
                        totalItems.add(new LeftReminderListPojo(userid, callstatus, theUImage, filename, tickview, datePart, timePart,
                                cId));
                    }
                }
                while (res.moveToNext());
            }
            res.close();

            // A new layout manager and adapter are installed on each reload, replacing whatever
            // the RecyclerView showed before.
            LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new ReminderListAdapter(ReminderHistoryActivity.this, totalItems, type, UserId, toID_intent, mobilenumber, titleImage, titlename));

            myDb.close();

            // The adapter above was already given the current titleImage, so a photo this task
            // refreshes is not shown until the next reload.
            new DownloadDataTask().execute();

        }
    }

    /**
     * Returns "" for null input and null when the text does not match yyyy-MM-dd HH:mm:ss; the
     * month name follows the device's default locale.
     */
    public String parseDateToddMMyyyy(String time) {
        if (time != null) {
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            String outputPattern = "dd-MMM-yyyy h:mm a";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date date = null;
            String str = null;

            try {
                date = inputFormat.parse(time);
                str = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return str;
        } else {
            return "";
        }
    }

    /**
     * Runs only the background step; the pre, progress and post hooks are empty.
     */
    private class DownloadDataTask extends AsyncTask<ArrayList<String>, Integer, Long> {
        protected void onPreExecute() {
        }

        protected Long doInBackground(ArrayList<String>... params) {

            DatabaseHelper myDb = new DatabaseHelper(ReminderHistoryActivity.this);

            // For a person conversation it stores the server image URL for the contact when
            // online, then reloads the contact photo into the activity's titleImage field from the
            // worker thread. Group conversations do nothing.
            if (type.equals("p")) {
                if (Utils.isInternetAvailable(ReminderHistoryActivity.this)) {
                    String stringURL = Config.SERVER_URL + "image.php?uid=" + toID_intent;
                    myDb.updateUserImage(stringURL, toID_intent);
                }
                titleImage = myDb.getContactPhoto(toID_intent);
            }
            myDb.close();
            return 0L;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPostExecute(Long args) {

        }


    }


    public boolean isFilePresent(String fileName) {
        // Resolves the name against the root of external storage, not against Config.FILE_PATH.
        String path = Environment.getExternalStorageDirectory() + "/" + fileName;
        System.out.println("File path = " + path);
        File file = new File(path);
        return file.exists();
    }


    /**
     * On API 23 and above, either storage permission counts as granted; otherwise both are
     * requested with request code 1 and false is returned. Older versions grant at install, so the
     * method returns true.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is looked at, and it is only logged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity before the player reset and the jump to the
        // main page.
        super.onBackPressed();
        if (mediaPlayer.isPlaying()) mediaPlayer.reset();
        Utils.goToMainPage(ReminderHistoryActivity.this);
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    // Method to return a new instance of MediaPlayer each time it is called.
    public MediaPlayer getSingleMediaPlayer() {
        return new MediaPlayer();
    }

    /**
     * Same no-animation restart the delete-all handler uses to reload the screen.
     */
    public void onPageRefreshRL() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRefresh() {
        listHistory();
    }
}
