/*
 * Sign-in runs in two steps that must happen in order. sendLogin checks the form, works out the
 * dial code and the full number from the selected country, and posts the details with a push
 * token. On success it reveals the code field. confirmCode then posts the full number from that
 * earlier step together with the typed or SMS-filled code, and on success stores the user in
 * preferences and replaces this screen with MainActivity. Both requests share the pDialog field,
 * which stays up until the response or error listener dismisses it.
 */
package com.app.saysoapp.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.FirebaseId;
import com.app.saysoapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in: name, country and mobile go to login.php, the code that arrives by SMS goes to
 * otp_confirm.php, and a confirmed user is stored in the "myloginapp" preferences.
 */
public class LoginActivity extends AppCompatActivity {

    EditText et_name, et_mobile, et_code;
    Spinner spinner_country;
    Button btn_send, btn_verify;
    LinearLayout layout_code;
    /**
     * Raw entries of the CountryCodes array, in the same order as the spinner rows, so a spinner
     * position indexes this array directly.
     */
    String[] countryCodes;
    /**
     * Both are set only by sendLogin. confirmCode reads fullNumber, so it relies on an earlier
     * sendLogin call.
     */
    String dialCode, fullNumber;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        et_name = findViewById(R.id.et_name);
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        spinner_country = findViewById(R.id.spinner_country);
        btn_send = findViewById(R.id.btn_send);
        btn_verify = findViewById(R.id.btn_verify);
        layout_code = findViewById(R.id.layout_code);

        // Each entry is "dialcode,ISO", shown as "+dialcode Country name".
        countryCodes = getResources().getStringArray(R.array.CountryCodes);
        List<String> countryNames = new ArrayList<>();
        for (String entry : countryCodes) {
            // Each entry must contain a comma, or parts[1] throws. Locale("",
            // iso).getDisplayCountry() gives the country name in the device's language, for
            // example "44,GB" becomes "+44 United Kingdom" on an English device.
            String[] parts = entry.split(",");
            countryNames.add("+" + parts[0] + " " + new Locale("", parts[1]).getDisplayCountry());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_country.setAdapter(adapter);

        // The SMS holding the code fills the code field; a part without a code gives "".
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageCode) {
                if (!messageCode.isEmpty()) {
                    et_code.setText(messageCode);
                }
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLogin();
            }
        });

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCode();
            }
        });
    }

    private void sendLogin() {
        final String name = et_name.getText().toString().trim();
        final String mobile = et_mobile.getText().toString().trim();
        int position = spinner_country.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected, which would otherwise index
        // countryCodes out of range.
        if (name.isEmpty() || mobile.isEmpty() || position < 0) {
            Toast.makeText(LoginActivity.this, "Please fill all the fields", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] parts = countryCodes[position].split(",");
        dialCode = parts[0];
        final String countryName = new Locale("", parts[1]).getDisplayCountry();
        // Full number: dial code + the mobile's digits without leading zeros.
        fullNumber = dialCode + mobile.replaceAll("[^0-9]", "").replaceFirst("^0+", "");

        // The token comes from the "deviceIdFcm" extra, else from FirebaseId, else falls back to
        // an empty string, so the "token" parameter is never null.
        String token = getIntent().getStringExtra("deviceIdFcm");
        if (token == null) {
            token = FirebaseId.firebaseID();
        }
        final String fcmToken = token == null ? "" : token;

        // The last argument makes the dialog non-cancelable, so only the listeners below close it.
        pDialog = ProgressDialog.show(LoginActivity.this, "Sending code", "Please wait ...", false, false);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Config.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString(Config.TAG_RESPONSE);
                            // Only a response matching LOGIN_SUCCESS (ignoring case) shows the
                            // code field; any other message is shown to the user as it came.
                            if (message.equalsIgnoreCase(Config.LOGIN_SUCCESS)) {
                                layout_code.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_USERNAME, name);
                params.put(Config.KEY_MOBILE, mobile);
                params.put(Config.KEY_COUNTRY, dialCode);
                params.put("countryname", countryName);
                params.put("timezone", TimeZone.getDefault().getID());
                params.put("token", fcmToken);
                return params;
            }
        };
        queue.add(request);
    }

    private void confirmCode() {
        final String otp = et_code.getText().toString().trim();
        // Captured as final so that the number posted, stored and passed on stays the same even if
        // sendLogin runs again during the request.
        final String mobile = fullNumber;

        pDialog = ProgressDialog.show(LoginActivity.this, "Verifying", "Please wait ...", false, false);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Config.CONFIRM_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString(Config.TAG_RESPONSE);
                            if (!message.equalsIgnoreCase(Config.LOGIN_SUCCESS)) {
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // A missing field here throws JSONException into the catch below, so
                            // nothing is stored and the screen stays open.
                            String userid = jsonObject.getString("userid");
                            String username = jsonObject.getString("username");
                            String countrycode = jsonObject.getString("countrycode");
                            String image = jsonObject.getString("image");

                            SharedPreferences sharedPreferences = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The logged-in flag, the joined number and the server's user id and
                            // country code are all written in one editor and applied together.
                            editor.putBoolean(Config.LOGGEDIN_SHARED_PREF, true);
                            editor.putString(Config.MOBILE_SHARED_PREF, mobile);
                            // String.valueOf turns the key constant into a string, whatever its
                            // declared type.
                            editor.putString(String.valueOf(Config.MOBILE_SHARED_USID), userid);
                            editor.putString(Config.COUNTRY_CODE_PREFS, countrycode);
                            editor.putInt(Config.PREFERENCE_VERSION, Config.APP_VERSION_CODE);
                            editor.putString("ownerid", userid);
                            editor.putString("ownername", username);
                            // Stored with a "+" in front, unlike MOBILE_SHARED_PREF, which keeps
                            // the bare digits.
                            editor.putString("ownerphone", "+" + mobile);
                            editor.putString("ownerimage", image);
                            editor.apply();

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("cmMB", mobile);
                            intent.putExtra("cmUID", userid);
                            intent.putExtra("countryCode", countrycode);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so Back from
                            // MainActivity doesn't return here.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_MOBILE, mobile);
                params.put(Config.KEY_OTP, otp);
                return params;
            }
        };
        queue.add(request);
    }
}
