/*
 * Posts the user id from the "cmID" extra to getprofile.php once in onCreate and fills the name,
 * number, country and photo views from the "data" object in the reply. A failed status, malformed
 * JSON and a network error each end in a short toast, and the views keep their layout defaults.
 */
package com.app.saysoapp.Activity;

import android.os.Bundle;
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
import com.app.saysoapp.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in user's name, mobile number, country and photo from getprofile.php. The
 * user id comes in the "cmID" extra.
 */
public class MyProfile extends AppCompatActivity {
    String userID;
    TextView txt_name, txt_mobile, txt_country;
    ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setTitle("My Profile");

        userID = getIntent().getStringExtra("cmID");

        txt_name = findViewById(R.id.profile_name);
        txt_mobile = findViewById(R.id.profile_mobile);
        txt_country = findViewById(R.id.profile_country);
        profileImage = findViewById(R.id.profile_photo);

        RequestQueue queue = Volley.newRequestQueue(this);
        // The endpoint is SERVER_URL with "getprofile.php" appended, so SERVER_URL must end with a
        // path separator.
        StringRequest request = new StringRequest(Request.Method.POST, Config.SERVER_URL + "getprofile.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Android's org.json getString turns a boolean into text, so both true
                            // and "true" pass; any other value, or a missing "status", leads
                            // elsewhere.
                            if (obj.getString("status").equals("true")) {
                                JSONObject data = obj.getJSONObject("data");
                                txt_name.setText(data.getString("usr_name"));
                                // The stored number has no "+", so one is added for display.
                                txt_mobile.setText("+" + data.getString("usr_mobile"));
                                txt_country.setText(data.getString("ccd_country_name"));
                                String usr_profile_img = data.getString("usr_profile_img");
                                // An empty image value skips loading and leaves the layout's image
                                // in place.
                                if (!usr_profile_img.isEmpty()) {
                                    Picasso.with(MyProfile.this).load(usr_profile_img).into(profileImage);
                                }
                            } else {
                                // The server's "message" is shown when present; otherwise the
                                // fixed fallback text.
                                Toast.makeText(MyProfile.this, obj.optString("message", "Profile not found"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MyProfile.this, "Unable to load profile", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MyProfile.this, "Unable to load profile", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field named "uid".
                params.put("uid", userID);
                return params;
            }
        };
        queue.add(request);
    }
}
