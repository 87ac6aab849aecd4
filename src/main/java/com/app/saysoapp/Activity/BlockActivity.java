/*
 * Shows another user's profile and lets the current user block or unblock them. onCreate reads
 * userId and toId from the launching intent and wires the bottom navigation. When online, it posts
 * both ids to getuserdetails.php to fill the name, phone, country and picture, and sets the
 * blocked flag and button label from isBlock. Each button press posts the same ids to the add or
 * remove endpoint chosen by blocked, and a true status flips the flag and label. Offline, both
 * paths show a dialog that either restarts the activity or goes to the main page.
 */
package com.app.saysoapp.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockActivity extends AppCompatActivity {

    Button block_btn;
    String userId, toId, isblock, groupId, groupname, mobilenumber;
    /**
     * Mirrors the server's block state for toId and picks which endpoint the button calls; it
     * starts false, is set from isBlock on load, and flips after each successful toggle.
     */
    Boolean blocked = false;
    TextView txt_username, txt_userphone, txt_usercountryname;
    ImageView profileimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);

        block_btn = findViewById(R.id.block_btn);
        txt_username = findViewById(R.id.username);
        txt_userphone = findViewById(R.id.userphonenumber);
        txt_usercountryname = findViewById(R.id.usercountryname);
        profileimage = findViewById(R.id.profile_pic);

        final Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        toId = intent.getStringExtra("toId");

        System.out.println("Details in BlockActivity =" + userId + toId + groupname + mobilenumber);

        BottomNavigationView navView = findViewById(R.id.navigation);

        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                final String cmMB = getIntent().getStringExtra("cmMB");
                final String cmUID = getIntent().getStringExtra("cmUID");
                // Each tab leaves this screen through a Utils helper; returning true marks the
                // tapped item as selected.
                switch (item.getItemId()) {
                    case R.id.action_calllog:
                        Utils.goToMainPage(BlockActivity.this);
                        break;

                    case R.id.action_callschedules:
                        Utils.goToContact(BlockActivity.this);

                        break;
                    case R.id.action_group:
                        Utils.goToAddGroup(BlockActivity.this);
                        break;

                    default:
                        break;
                }
                return true;
            }
        };
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        // Connectivity is checked once at start; offline, the details request is never sent, and
        // setCancelable(false) forces the user to choose Retry or Cancel.
        if (!Utils.isInternetAvailable(BlockActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BlockActivity.this);
            builder.setMessage("Internet Connection Required")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry restarts the activity with the same intent, so userId and toId
                            // are read again and the whole load runs once more.
                            final Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel goes to the main page instead of leaving an empty profile on
                            // screen.
                            Utils.goToMainPage(BlockActivity.this);
                        }
                    });

            builder.create().show();
        } else {
            RequestQueue queue = Volley.newRequestQueue(this);

            StringRequest request = new StringRequest(Request.Method.POST, Config.SERVER_URL + "getuserdetails.php",
                    new Response.Listener<String>() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                System.out.println("Response in BlockActivity" + response);
                                // status, message and isBlock are all read before status is
                                // checked, so a response missing any of them throws JSONException
                                // and nothing is shown or changed.
                                String status = responseJson.getString("status");
                                String message = responseJson.getString("message");
                                isblock = responseJson.getString("isBlock");
                                // Only the exact text "1" counts as blocked; any other value shows
                                // the block label.
                                if (isblock.equals("1")) {
                                    blocked = true;
                                    block_btn.setText("UnBlock User");
                                } else {
                                    blocked = false;
                                    block_btn.setText("Block User");
                                }


                                if (status.equals("true")) {
                                    // Every entry rewrites the same views, so when data holds
                                    // several users the last one stays on screen.
                                    JSONArray jsonArray = responseJson.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String userid = jsonObject.getString("userid");
                                        String countryname = jsonObject.getString("countryname");
                                        String mobileNo = jsonObject.getString("mobileno");
                                        String username = jsonObject.getString("username");
                                        String userImage = jsonObject.getString("userimage");

                                        txt_username.setText(username);
                                        txt_userphone.setText(mobileNo);
                                        txt_usercountryname.setText(countryname);
                                        // Picasso loads the image URL asynchronously into the
                                        // profile view.
                                        Picasso.with(BlockActivity.this).load(userImage).into(profileimage);

                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                // A failed details request is ignored, so the views keep their layout defaults and
                // blocked stays false.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {


                // Volley calls this to build the form-encoded POST body: fuid is the current user
                // and tuid the user being viewed.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("fuid", userId); //user ID
                    hashMap.put("tuid", toId);
                    return hashMap;
                }


            };
            queue.add(request);
        }

        block_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // The press repeats the same connectivity check and dialog as onCreate, so an
                // offline tap sends nothing and leaves the current state as it is.
                if (!Utils.isInternetAvailable(BlockActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BlockActivity.this);
                    builder.setMessage("Internet Connection Required")
                            .setCancelable(false)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final Intent intent = getIntent();
                                    finish();
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Utils.goToMainPage(BlockActivity.this);
                                }
                            });

                    builder.create().show();
                } else {
                    // A new queue per press; both the success and error callbacks stop it once
                    // this single request completes.
                    final RequestQueue queue = Volley.newRequestQueue(BlockActivity.this);
                    // One call at a time: the button comes back once the answer is in.
                    block_btn.setEnabled(false);

                    String block_url;
                    // The endpoint follows the current flag: blocked calls the remove script,
                    // otherwise the add script. The flag itself changes only after the server
                    // answers.
                    if (blocked) {
                        System.out.println("Un Block url!");
                        block_url = Config.SERVER_URL + "remove-user-from-block.php";
                    } else {
                        System.out.println("sBlock url!");
                        block_url = Config.SERVER_URL + "add-user-block.php";

                    }

                    StringRequest request = new StringRequest(Request.Method.POST, block_url,
                            new Response.Listener<String>() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onResponse(String response) {
                                    queue.stop();
                                    // Re-enabled before parsing, so a malformed reply still lets
                                    // the user press again.
                                    block_btn.setEnabled(true);
                                    System.out.println("Response string in Blocked api = " + response);
                                    try {
                                        final JSONObject responseJson = new JSONObject(response);
                                        String status = responseJson.getString("status");


                                        // The flag and label flip only when status is "true"; any
                                        // other status leaves both as they were, so the next press
                                        // repeats the same action.
                                        if (status.equals("true") && blocked) {
                                            block_btn.setText("Block User");
                                            blocked = false;
                                        } else if (status.equals("true") && !blocked) {
                                            block_btn.setText("Unblock User");
                                            blocked = true;
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or server error, the state stays unchanged and the
                            // button is re-enabled.
                            queue.stop();
                            block_btn.setEnabled(true);
                        }
                    }) {


                        @Override
                        protected Map<String, String> getParams() {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("fuid", userId); //user ID
                            hashMap.put("tuid", toId); //userId to be blocked
                            return hashMap;
                        }


                    };
                    queue.add(request);
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the main page is opened through
        // Utils.goToMainPage.
        super.onBackPressed();
        Utils.goToMainPage(BlockActivity.this);
    }
}
