/*
 * Static helpers shared across the app: dp-to-pixel conversion and screen size, login-gated
 * navigation into four screens, a connectivity check, a blocking download of a URL into a byte
 * array, and bitmap scaling and conversion. Each goTo method reads the same three values from the
 * private preferences file named by SHARED_PREF_NAME. If the stored user id is empty it opens
 * LoginActivity; otherwise it opens its target screen with those values as extras. Screen width
 * and height are measured on the first call and kept in static fields, so later calls return that
 * first value.
 */
package com.app.saysoapp.Common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.app.saysoapp.Activity.AddGroupActivity;
import com.app.saysoapp.Activity.LoginActivity;
import com.app.saysoapp.Activity.MainActivity;
import com.app.saysoapp.Activity.MyProfile;
import com.app.saysoapp.Activity.Pick_ContactsActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Utils {

    /**
     * Name of the private SharedPreferences file; the navigation helpers read the mobile number,
     * country code and user id from it.
     */
    public static final String SHARED_PREF_NAME = "myloginapp";
    public static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 123;

    /**
     * Zero means not yet measured; getScreenWidth and getScreenHeight each fill their own field
     * once and keep it for the life of the process.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static boolean sucVal;
    Context context;

    /**
     * Multiplies by the system display density and truncates toward zero; e.g. 10 dp at density
     * 2.75 gives 27.5, returned as 27.
     */
    public static int dpToPx(int i) {
        return (int) (i * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        // Only the first call measures the display; later calls ignore the context and return the
        // size seen at that first call.
        if(screenHeight == 0){
            WindowManager w = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
            Display d = w.getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            screenHeight = size.y;
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context){
        if(screenWidth == 0){
            WindowManager w = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
            Display d = w.getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            screenWidth = size.x;
        }
        return screenWidth;
    }

    public static boolean isAndroid5(){
        return Build.VERSION.SDK_INT >= 21;
    }

    public static void goToMainPage(Context context){
        // Missing keys read as empty strings, so a never-logged-in user has an empty user id and
        // takes the login branch.
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.SHARED_PREF_NAME,Context.MODE_PRIVATE);
        String cmRMB = sharedPreferences.getString("mobile", "");
        String cmRUID = sharedPreferences.getString(String.valueOf(Config.MOBILE_SHARED_USID),"");
        String countryCode = sharedPreferences.getString("CountryCode","");
        // Only the user id decides the route; an empty mobile or country code still opens the main
        // screen with empty extras.
        if (cmRUID.equals("")) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("cmMB", cmRMB);
            i.putExtra("cmUID", cmRUID);
            i.putExtra("countryCode", countryCode);
            context.startActivity(i);
        }
    }

    /**
     * Same login gate and the same cmMB, cmUID and countryCode extra keys as goToMainPage, but it
     * opens Pick_ContactsActivity.
     */
    public static void goToContact(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.SHARED_PREF_NAME,Context.MODE_PRIVATE);
        String cmRMB = sharedPreferences.getString("mobile", "");
        String cmRUID = sharedPreferences.getString(String.valueOf(Config.MOBILE_SHARED_USID),"");
        String countryCode = sharedPreferences.getString("CountryCode","");
        if (cmRUID.equals("")) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent i = new Intent(context, Pick_ContactsActivity.class);
            i.putExtra("cmMB", cmRMB);
            i.putExtra("cmUID", cmRUID);
            i.putExtra("countryCode", countryCode);
            context.startActivity(i);
        }
    }

    public static void goToProfile(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.SHARED_PREF_NAME,Context.MODE_PRIVATE);
        String cmRMB = sharedPreferences.getString("mobile", "");
        String cmRUID = sharedPreferences.getString(String.valueOf(Config.MOBILE_SHARED_USID),"");
        String countryCode = sharedPreferences.getString("CountryCode","");
        if (cmRUID.equals("")) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            // The profile screen gets its extras under cmID and countrycode (lower-case c) rather
            // than cmUID and countryCode, so these keys must match what MyProfile reads.
            Intent i = new Intent(context, MyProfile.class);
            i.putExtra("cmMB", cmRMB);
            i.putExtra("cmID", cmRUID);
            i.putExtra("countrycode", countryCode);
            context.startActivity(i);
        }
    }

    public static void goToAddGroup(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.SHARED_PREF_NAME,Context.MODE_PRIVATE);
        String cmRMB = sharedPreferences.getString("mobile", "");
        String cmRUID = sharedPreferences.getString(String.valueOf(Config.MOBILE_SHARED_USID),"");
        String countryCode = sharedPreferences.getString("CountryCode","");
        if (cmRUID.equals("")) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            // AddGroupActivity takes the same three values under mobileNumber, userId and
            // countrycode instead of the cm-prefixed keys.
            Intent i = new Intent(context, AddGroupActivity.class);
            i.putExtra("mobileNumber", cmRMB);
            i.putExtra("userId", cmRUID);
            i.putExtra("countrycode", countryCode);
            context.startActivity(i);
        }
    }

    // Checks whether a network connection is available.
    public static boolean isInternetAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean status;
        // A network still being set up counts as available; with no active network
        // getActiveNetworkInfo returns null and the result is false.
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            status= true;
        }
        else {
            status= false;
        }
        System.out.println("Check internet avaiable"+ status);
        return status;
    }

    public void get(View view){
    }

    public void save(View view) throws IOException
    {
        byte[] imagInByte;
        FileInputStream fis = new FileInputStream("/storage/sdcard/demoImage.jpg");
        imagInByte = new byte[fis.available()];
        fis.read(imagInByte);
        ContentValues cv=new ContentValues();
        cv.put("a", imagInByte);
        fis.close();
    }

    /**
     * Instance wrapper over getLogoImage, with the same null result on any failure.
     */
    public byte[] updateImageURL(String url)
    {
        return getLogoImage(url);
    }

    /**
     * The whole response body is read on the calling thread before this returns. A malformed URL,
     * a failed connection or a read error is logged and gives null rather than an exception.
     */
    public static byte[] getLogoImage(String url) {
        // allow network access on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try{
            URL imageUrl = new URL(url);
            URLConnection ucon = imageUrl.openConnection();

            // try-with-resources closes the connection's input stream whether the loop ends
            // normally or throws.
            try (InputStream imageInFile = ucon.getInputStream()) {
                BufferedInputStream in = new BufferedInputStream(imageInFile);
                // 500 is only the starting capacity; the buffer grows as bytes are appended one at
                // a time until read returns -1.
                ByteArrayBuffer baf = new ByteArrayBuffer(500);

                int current;
                while ((current = in.read()) != -1) {
                    baf.append((byte) current);
                }
                return baf.toByteArray();
            }
        }
        catch(Exception e)
        {
            Log.d("ImageManager", "Error: " + e.toString());
            return null;
        }
    }

    /**
     * Fits the image inside a maxSize square and keeps its aspect ratio, so the longer side
     * becomes maxSize. E.g. 400x200 with maxSize 100 gives ratio 2.0, width 100 and height 50;
     * 200x400 gives ratio 0.5, height 100 and width 50. A square image takes the else branch and
     * becomes maxSize by maxSize, and smaller images are scaled up.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static Bitmap drawableToBitmap (Drawable drawable) {

        // A BitmapDrawable that already holds a bitmap returns that same bitmap object, so drawing
        // on the result changes what the drawable shows.
        if (drawable instanceof BitmapDrawable){
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if(bitmapDrawable.getBitmap() != null) return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size reports a width or height of zero or less, so it is
        // drawn onto a 1x1 bitmap.
        if(drawable.getIntrinsicWidth()<= 0 || drawable.getIntrinsicHeight() <= 0){
            bitmap = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
        }else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, so that the drawable fills the whole bitmap instead
        // of using whatever bounds it had before.
        drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
