/*
 * Shows the user's scheduled calls from a local SQLite database as a list, and on first run
 * imports them from a server. onCreate stores the launch extras and country code, and if the "db"
 * preference is "0" starts DownloadDataTask, whose Volley listeners insert the rows and then call
 * listMainPage; otherwise onResume calls listMainPage directly. listMainPage turns each cursor row
 * into a CallListPojo appended to the shared CallsList, so every caller clears that list first,
 * then binds it to the RecyclerView and animates the bottom menu in. onCreate, onResume and the
 * swipe refresh each clear the app cache before loading. The options menu and bottom navigation
 * open other screens, passing the user id, mobile number and country code as extras.
 */
package com.app.saysoapp.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.app.saysoapp.Adapters.CustomListAdapter;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.Common.ProgressLoader;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.Pojo.CallListPojo;
import com.app.saysoapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener through onRefresh, while the swipe layout in
 * onCreate is given its own anonymous listener with a delayed reload.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    private ArrayList<ContactPojo> contactVOList = new ArrayList<ContactPojo>();
    /**
     * Rows for the RecyclerView; listMainPage only appends to it, so each reload is preceded by a
     * clear to keep rows from repeating.
     */
    private List<CallListPojo> CallsList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Shared by listMainPage and DownloadDataTask, each of which assigns a new DatabaseHelper here
     * before use.
     */
    DatabaseHelper myDb;
    /**
     * Cursor over every local row, opened in listMainPage and closed at the end of its UI-thread
     * runnable.
     */
    private Cursor res;
    CustomListAdapter mAdapter;
    private Context context;
    ArrayList<String> contactList;
    private ProgressDialog pDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressLoader progressLoader ;
    /**
     * True only when the activity is created fresh with no saved state, so the toolbar intro plays
     * once, from onCreateOptionsMenu.
     */
    private boolean pendingIntroAnimation;
    int ListCount = 0;
    String mobileNumber;
    /**
     * Launch extras cmUID, cmMB and countryCode; they are sent with the import request and passed
     * on to other screens.
     */
    String userID="";
    String fromMobileTxt = "";
    String countryCode="";
    @Override
    protected void onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            pendingIntroAnimation = true;
        }
        //Removing all the notification when user opens this activity
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fromMobileTxt = getIntent().getStringExtra("cmMB");
        userID = getIntent().getStringExtra("cmUID");
        countryCode =  getIntent().getStringExtra("countryCode");
        //Store the country code in the default preferences
        SharedPreferences.Editor Ed=PreferenceManager.getDefaultSharedPreferences(this).edit();
        Ed.putString("CountryCode", countryCode);
        Ed.apply();
        swipeRefreshLayout = findViewById(R.id.swipelayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the swipe refresh
                swipeRefreshLayout.setRefreshing(true);
                // Keep the progress wheel spinning for a while before reloading the list
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped just before reloading, so a reload starts three
                        // seconds after the pull.
                        swipeRefreshLayout.setRefreshing(false);
                        //refresh the list
                        deleteCache(MainActivity.this);
                        if (CallsList.size() != 0) {
                            CallsList.clear();
                        }
                        // The Handler was created on the main thread, so this runs there and
                        // listMainPage's runOnUiThread body executes at once.
                        listMainPage();
                    }
                }, 3000);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        //Allow network and disk access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        fromMobileTxt = getIntent().getStringExtra("cmMB");
        userID = getIntent().getStringExtra("cmUID");
        countryCode = getIntent().getStringExtra("countryCode");
        // By default it deletes all the cache data
        deleteCache(this);
        if (CallsList.size() != 0) {
            //clear the list data if exists
            CallsList.clear();
        }
        // The "db" flag in the "myloginapp" file tells whether the local database already holds
        // the imported rows; DownloadDataTask sets it to "1".
        SharedPreferences userSharedPreference =  getSharedPreferences("myloginapp", MODE_PRIVATE);
        String isDbExported = userSharedPreference.getString("db", "0");
        // A "db" value of "0" means the import has not happened yet. In that case onResume skips
        // loading, and DownloadDataTask's request listeners load the list instead.
        if(isDbExported.equals("0")) {
            // The loader stays up until one of the import request's listeners hides it.
            progressLoader = new ProgressLoader(this);
            progressLoader.showDialog();
            new DownloadDataTask().execute();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // By default it deletes all the cache data
        deleteCache(this);
        if (CallsList.size() != 0) {
            //clear the list data if exists
            CallsList.clear();
        }
        SharedPreferences userSharedPreference =  getSharedPreferences("myloginapp", MODE_PRIVATE);
        String isDbExported = userSharedPreference.getString("db", "0");
        // On the first launch onResume runs right after onCreate with the flag still "0", so
        // loading is left to the import; later resumes reload from the local db.
        if(!isDbExported.equals("0")) {
            listMainPage();
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    /**
     * Load bottom menu.
     */
    public void loadBottomMenu(){
        //Making bottom menu visible
        RelativeLayout viewmenu = findViewById(R.id.viewBottomMenu);
        // listMainPage calls this on every reload, so the bar and the add button are shown and
        // slide in again each time.
        viewmenu.setVisibility(View.VISIBLE);
        final BottomNavigationView mBottomBar = findViewById(R.id.navigation);
        // Start off screen.
        mBottomBar.setTranslationY(Utils.getScreenHeight(mBottomBar.getContext()));
        /* Now animate to visible */
        mBottomBar.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator(3.f)).setDuration(900)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The add button is revealed only after the bar's animation ends, and its
                        // click listener is attached at that same point.
                        final ImageView fab= findViewById(R.id.add);
                        fab.setVisibility(View.VISIBLE);
                        // Start off screen.
                        fab.setTranslationY(Utils.getScreenHeight(fab.getContext()));
                        /* Now animate to visible */
                        fab.animate().translationY(0)
                                .setInterpolator(new DecelerateInterpolator(3.f)).setDuration(900)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }
                                })
                                .start();
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads the extras again rather than the fields, so the next
                                // screen gets the values this activity was launched with.
                                mobileNumber = getIntent().getStringExtra("cmMB");
                                userID = getIntent().getStringExtra("cmUID");
                                Intent intent = new Intent(MainActivity.this, Pick_ContactsActivity.class);
                                intent.putExtra("cmMB", mobileNumber);
                                intent.putExtra("cmUID", userID);
                                startActivity(intent);

                            }
                        });
                    }
                })
                .start();
        //Click listeners for the images in bottombar
        mBottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true shows the tapped item as selected; ids other than these two do
                // nothing but still return true.
                switch (item.getItemId()) {
                    case R.id.action_callschedules:
                        Utils.goToContact(MainActivity.this);
                        break;
                    case R.id.action_group:
                        Utils.goToAddGroup(MainActivity.this);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * List main page.
     */
    public void listMainPage() {
        // Each call opens a new helper and reads every row; the cursor is kept in res for the
        // runnable below.
        myDb = new DatabaseHelper(this);
        //Get All Records from local db and add it into a list
        res = myDb.getAllData();
        // runOnUiThread runs the body at once when called on the main thread, which holds for
        // onResume, the swipe Handler and Volley's listeners, so the cursor is read before
        // myDb.close() below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty cursor adds no rows, so the empty view is shown below.
                if(res.moveToFirst()){
                    do {
                        Bitmap imageBitmap;
                        // Column 4 holds an image blob; a null blob falls back to the default
                        // profile drawable, and both paths go through Utils.getResizedBitmap with
                        // 100.
                        if(res.getBlob(4)!=null){
                            InputStream is = new ByteArrayInputStream(res.getBlob(4));
                            Bitmap decodedBitmap = BitmapFactory.decodeStream(is);
                            imageBitmap = Utils.getResizedBitmap(decodedBitmap,100);
                        }else {
                            imageBitmap = Utils.getResizedBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.default_profile)).getBitmap(),100);
                        }
                        //Add data to the CallSchedule object
                        String date = parseDateToddMMyyyy(res.getString(1));
                        // Besides userID and the launching mobile number, the pojo takes columns
                        // 0, the formatted 1, 3, 5, the image, 7, 6, 8 and 9 in that order; column
                        // 2 is not read.
                        CallListPojo callschedule = new CallListPojo(userID,res.getString(0), date, res.getString(3), res.getString(5),
                                imageBitmap, res.getString(7), fromMobileTxt,res.getString(6),
                                res.getString(8),res.getString(9));
                        CallsList.add(callschedule);

                    }while (res.moveToNext());
                }
                TextView emptyView = findViewById(R.id.empty);
                recyclerView = findViewById(R.id.recyclerView);
                // With no rows the empty view replaces the list, but the adapter is still built
                // and set on the empty list.
                if(CallsList.size()>0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else{
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // A fresh adapter and layout manager are set on every reload rather than notifying
                // the previous adapter.
                mAdapter = new CustomListAdapter(MainActivity.this,CallsList);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.this);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                //To display the schedule call items in their respective layouts
                recyclerView.setAdapter(mAdapter);
                loadBottomMenu();
                // Closed here, after the loop above, which is its only reader.
                res.close();
            }
        });
        myDb.close();
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" date to "dd-MMM-yyyy h:mm a".
     *
     * @param time the date to convert
     * @return the formatted date, "" for null input, null if it can't be parsed
     */
    public String parseDateToddMMyyyy(String time) {

        // For an input in yyyy-MM-dd HH:mm:ss form with hour 14 and minute 5, the output gives the
        // day, short month name and year, then 2:05 PM.
        String outputDateStr = "";
        if(time != null){

            // Both formats use the default locale, so the month name and AM/PM marker follow the
            // device language.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
            try {
                // parse reads from the start of the string and ignores anything after the seconds,
                // while a missing or malformed part throws ParseException.
                outputDateStr = outputFormat.format(inputFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
                // null, not "", marks an unparseable value, so it stays distinct from a null
                // input.
                outputDateStr = null;
            }
        }else {
            outputDateStr = "";
        }
        return outputDateStr;
    }

    /**
     * Add this method to start the toolbar animation
     */
    public void startIntroAnimation() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Starts the toolbar 56 dp (converted to pixels) above its place, then slides it down over
        // 300 ms after a 300 ms delay.
        toolbar.setTranslationY(-Utils.dpToPx(56));
        toolbar.animate().translationY(0).setDuration(300).setStartDelay(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                })
                .start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Hiding the Remove All menu item
        MenuItem remove = menu.findItem(R.id.deleteAll);
        remove.setVisible(false);

        //Starts the tool bar animation
        if (pendingIntroAnimation) {
            // Cleared first so a later rebuild of the menu does not replay the slide-in.
            pendingIntroAnimation = false;
            startIntroAnimation();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The new group screen gets its extras under "mobileNumber" and "userId", unlike the
        // profile and account screens below, which use "cmID", "cmMB" and "countrycode".
        if (id == R.id.action_newgroup) {
            Intent i = new Intent(this, AddGroupActivity.class);
            i.putExtra("mobileNumber", fromMobileTxt);
            i.putExtra("userId", userID);
            startActivity(i);
            return true;
        }
        if (id == R.id.action_settings) {
            Intent i = new Intent(this, MyProfile.class);
            i.putExtra("cmID", userID);
            i.putExtra("cmMB", fromMobileTxt);
            i.putExtra("countrycode", countryCode);
            startActivity(i);
            return true;
        }
        if(id == R.id.action_account){
            Intent i = new Intent(this, Account.class);
            i.putExtra("cmID", userID);
            i.putExtra("cmMB", fromMobileTxt);
            i.putExtra("countrycode", countryCode);
            startActivity(i);
            return true;
        }
        // These two items start their screens but do not return true, so handling falls through to
        // super.onOptionsItemSelected.
        if(id == R.id.privacyPolicy){
            startActivity(new Intent(this, PrivacyPolicy.class));
        }
        if(id == R.id.termsandPolicy){
            startActivity(new Intent(this, TermsandCondns.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog dismissal when the app is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // dismissing the progress dialog
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        // Cleared whether or not a dialog was showing, so no dialog reference outlives a pause.
        pDialog = null;
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen instead of calling super, so Back does not finish this activity.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
    }

    @Override
    public void onRefresh() {
        // Reloads the list from the local database through listMainPage.
        listMainPage();
    }

    /**
     * Delete cache.
     *
     * @param context the context
     */
    public static void deleteCache(Context context)
    {
        //To delete the actual cache.
        try
        {
            // Whatever deleteDir returns is ignored, and any exception is swallowed so callers
            // carry on loading.
            File dir = context.getCacheDir();
            deleteDir(dir);
        }
        catch (Exception e)
        {
            //Do Nothing
        }
    }

    /**
     * Deletes a file or a directory with its contents.
     *
     * @param dir the file or directory
     * @return true if everything was deleted
     */
    public static boolean deleteDir(File dir)
    {
        boolean success;
        // Depth-first: every child is removed before the directory itself, since File.delete fails
        // on a non-empty directory. For a cache holding one file and one empty folder, the file
        // and the folder go first, then the cache folder.
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (String child : children)
            {
                success = deleteDir(new File(dir, child));
                // Stops at the first child that cannot be removed, leaving later children and this
                // directory in place.
                if (!success)
                {
                    return false;
                }
            }
            return dir.delete();
        }
        else if (dir != null && dir.isFile())
        {
            return dir.delete();
        }
        else
        {
            // A null path, or one that is neither a file nor a directory, reports false.
            return false;
        }
    }

    /**
     * Imports the user's call data from the server into the local database.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadDataTask extends AsyncTask<ArrayList<String>, Integer, Long> {

        /**
         * Nothing to prepare here: the loader is shown in onCreate before execute is called.
         */
        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Long doInBackground(ArrayList<String>... uri) {

            // doInBackground only builds and queues the request; the POST and its listeners run
            // later, so the 0L returned carries no result.
            RequestQueue queue=Volley.newRequestQueue(MainActivity.this);
            // The myDb field is assigned here and read again inside the response listener when
            // rows are inserted.
            myDb = new DatabaseHelper(MainActivity.this);
            // POST to export-db.php under Config.SERVER_URL, with the form fields from getParams.
            StringRequest exportRequest = new StringRequest(Request.Method.POST,Config.SERVER_URL + "export-db.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response!=null){
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    String status = responseObj.getString("status");
                                    String message = responseObj.getString("message");

                                    // Rows are imported only when status is the string "true" and
                                    // message is exactly "Success"; any other answer just loads
                                    // whatever the local db already holds.
                                    if (status.equals("true") && message.equals("Success")) {
                                        JSONArray jsonArray = responseObj.getJSONArray("data");
                                        for(int i = 0; i < jsonArray.length(); i++) {
                                            // getString throws when a key is missing, which jumps
                                            // to the catch and skips the remaining rows and the
                                            // flag.
                                            JSONObject data = jsonArray.getJSONObject(i);

                                            String clsIdInput = data.getString("cls_id");
                                            String muidInput = data.getString("muid");
                                            String mgidInput = data.getString("mgid");
                                            String fromMeInput = data.getString("from_me");
                                            String needpushInput = data.getString("needpush");
                                            String fileNameInput = data.getString("filename");
                                            String callDateTimeInput = data.getString("call_datetime");
                                            String statusInput = data.getString("status");
                                            String typeInput = data.getString("type");

                                            //Add this data to local database
                                            myDb.insertData(clsIdInput, muidInput, mgidInput, fromMeInput, needpushInput,
                                                    fileNameInput, callDateTimeInput, statusInput, typeInput);
                                        }

                                        // The flag is set to "1" once every row is inserted, so a
                                        // row that throws leaves it at "0" and the next launch
                                        // imports again. An empty "data" array leaves it at "0"
                                        // too, so every launch imports again.
                                        if (jsonArray.length() > 0) {
                                            SharedPreferences prefs=getSharedPreferences("myloginapp", MODE_PRIVATE);
                                            SharedPreferences.Editor editor=prefs.edit();
                                            editor.putString("db","1");
                                            editor.apply();
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // The import is over: the list is read from the local db now.
                            listMainPage();
                            // The loader is hidden on both the success and the error path.
                            progressLoader.hideDialog();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request still loads the list from the local db, which may
                            // be empty, and hides the loader.
                            System.out.println("Error string = "+error);
                            listMainPage();
                            progressLoader.hideDialog();
                        }
                    }){
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<>();
                    params.put("uid", userID);
                    params.put("countrycode", countryCode);
                    params.put("mobilenumber", fromMobileTxt);
                    return params;
                }
            };
            queue.add(exportRequest);
            myDb.close();
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // The request is answered asynchronously: its listeners read the local db once the
            // answer is in. progressLoader is created in onCreate just before this task is
            // started, which is the only place the task runs, so it is set there.
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

    }
}
