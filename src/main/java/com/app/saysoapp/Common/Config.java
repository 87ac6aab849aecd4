/*
 * Constants shared across the app: server endpoints built by appending script names to a base URL,
 * JSON and shared-preference keys, and folders on external storage. None of these fields is a
 * compile-time constant, so they are computed once when the class is first loaded. The
 * "saysoapp.server.url" property therefore has to be set before any code touches this class.
 */
package com.app.saysoapp.Common;

import android.os.Environment;

public class Config {
    // Server URLs: the system property "saysoapp.server.url" points the app at another server,
    // such as the stand-in of local runs and tests.
    public static final String SERVER_URL = System.getProperty("saysoapp.server.url", "https://www.talkapp.example/api/");

    public static final String LOGIN_URL = SERVER_URL + "login.php";
    public static final String CONFIRM_URL = SERVER_URL + "otp_confirm.php";

    // JSON keys
    public static final String KEY_USERNAME = "username";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_OTP = "otp";
    public static final String KEY_COUNTRY = "country";
    public static final String TAG_RESPONSE = "ErrorMessage";

    public static final String LOGIN_SUCCESS = "success";
    public static final String SHARED_PREF_NAME = "myloginapp";
    public static final String LOCAL_DB_UPDATE = "db";
    public static final String SHARE_TEXT = "Kindly Download app from link below https://www.talkapp.example/app";
    public static final String PREFERENCE_VERSION = "preferenceversion";

    public static final String MOBILE_SHARED_PREF = "mobile";
    public static final String COUNTRY_CODE_PREFS = "CountryCode";
    /**
     * An int used as a preference key; readers turn it into a key with String.valueOf, so the
     * stored key is the text "0".
     */
    public static final int MOBILE_SHARED_USID = 0;
    public static final String LOGGEDIN_SHARED_PREF = "loggedin";

    public static final int APP_VERSION_CODE = 6;

    // Storage paths
    public final static String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SaySoApp/Recordings/";
    /**
     * All three paths share the same "/SaySoApp/" base under the external storage root and end in
     * "/", so file names can be appended directly.
     */
    public final static String DB_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SaySoApp/Databases/";
    public final static String PRO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SaySoApp/Profile/";

}
