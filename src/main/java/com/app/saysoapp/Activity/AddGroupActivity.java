/*
 * Creates a chat group from the phone's stored contacts. On start it shows a progress dialog and a
 * modal that asks for a group name and an optional picture. Once READ_CONTACTS is granted, it
 * loads contacts from DatabaseHelper into a sorted list with duplicates removed, shown by
 * AddGroupAdapter. The adapter reports the current selection back through setValues. The add
 * button then posts the name, the selected numbers, a Base64 JPEG and the admin id to
 * create-group.php through Volley. The picture path runs camera or gallery, then onActivityResult,
 * then a crop intent writing to a file from createCropFile, then theImage. The confirm button sets
 * the name and picture that the add button later reads.
 */
package com.app.saysoapp.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DataTransferInterface;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.Common.RecyclerViewClickListener;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.R;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DataTransferInterface so the adapter can push the selection into setValues, and
 * RecyclerViewClickListener for row clicks; the adapter receives this activity for both roles.
 */
public class AddGroupActivity extends AppCompatActivity implements DataTransferInterface, RecyclerViewClickListener {
    /**
     * Matched only in onRequestPermissionsResult. PICK_FROM_CAMERA shares the value 1, but
     * activity results arrive through onActivityResult, a separate callback, so the two never
     * collide.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
    FastScroller fastScroller;
    DatabaseHelper myDb;
    ImageView addGroupbtn;
    RecyclerView recyclerView;
    Dialog dialog;
    EditText et_groupname;
    View view;
    String userId;
    /**
     * MediaStore uri that the camera app writes its photo into; cropCameraImage reads it back as
     * the crop source.
     */
    Uri fileUri;
    /**
     * Base64 text of the cropped picture, set by the confirm button and sent as uploaded_file; it
     * holds an empty string when there is no picture.
     */
    String imageString;
    /**
     * Set only by the confirm button of the name dialog and read when the add button builds the
     * request.
     */
    String groupNameAlert;
    private Cursor res;
    private ProgressDialog pDialog;
    /**
     * Numbers of the contacts currently selected. setValues replaces the whole list, and the add
     * button needs at least two entries before it serializes the list to JSON.
     */
    ArrayList<String> selectedHorizontalList;
    private AlertDialog alertDialog;
    /**
     * Last cropped bitmap, decoded in onActivityResult and compressed by the confirm button.
     */
    private Bitmap theImage;
    private ImageView imageView;
    String mobileNumber;
    ArrayList<String> contactList;
    TextView totalnoText;

    /**
     * file: uri string of the crop output file, written by createCropFile and parsed again when
     * the CROP_IMAGE result arrives.
     */
    String mCurrentPhotoPath;

    /**
     * Request codes for startActivityForResult. The gallery uses PICK_IMAGE_GALLERY = 2, which
     * equals CROP_FROM_CAMERA, so a gallery result takes the branch that starts a crop. CROP_IMAGE
     * is 3.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2, PICK_FROM_FILE = 3;
    private static final int PERMISSIONS_REQUEST_CAPTURE_IMAGE = 4;
    private final int PICK_IMAGE_CAMERA = 1, PICK_IMAGE_GALLERY = 2;
    private Uri mImageCaptureUri;
    private final int CROP_IMAGE = 3;
    private Uri outputFileUri;
    /**
     * Temp file made by createCropFile; the confirm button deletes it once the bitmap is held in
     * memory.
     */
    File file = null;
    /**
     * Full contact list. filter and the selection counter read it, while the adapter may be shown
     * a filtered subset.
     */
    private ArrayList<ContactPojo> contactVOList = new ArrayList<>();
    AddGroupAdapter mAdapter;
    String status, message;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        recyclerView = findViewById(R.id.recyclerView);
        myDb = new DatabaseHelper(AddGroupActivity.this);

        // mobileNumber is passed on to the adapter; userId is sent as adminid and forwarded as
        // cmUID on success.
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        userId = getIntent().getStringExtra("userId");
        totalnoText = findViewById(R.id.totText);

        selectedHorizontalList = new ArrayList<>();
        selectedHorizontalList.clear();
        addGroupbtn = findViewById(R.id.addGroupbtn);
        new Intent(Intent.ACTION_SEND).setType("text/plain");
        getIntent().getStringArrayExtra("file");

        // Stays up until contacts are loaded or the permission request is answered; both paths
        // cancel it.
        pDialog = new ProgressDialog(AddGroupActivity.this);
        pDialog.setMessage("Reading contacts...");
        pDialog.setCancelable(false);
        pDialog.show();

        // Create the dialog box
        final View dialogBox = LayoutInflater.from(this).inflate(R.layout.group_name_dialog_confirm, null);
        AppCompatButton confirmBtn = dialogBox.findViewById(R.id.buttonNameConfirm);
        AppCompatButton cancelBtn = dialogBox.findViewById(R.id.buttonNameCancel);
        et_groupname = dialogBox.findViewById(R.id.et_groupname);
        // The image view inside the name dialog; it previews the cropped picture.
        imageView = dialogBox.findViewById(R.id.groupProfileImage);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectImage shows its chooser only when CAMERA is already granted. The first tap
                // may therefore only raise the permission request, and the chooser opens on a
                // later tap.
                checkCamerapermission();
                selectImage();
            }
        });

        // Not cancelable, so the dialog closes only through its confirm or cancel button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogBox);
        builder.setCancelable(false);
        alertDialog = builder.create();

        // Shown at once, so the user names the group while contacts load underneath.
        alertDialog.show();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the dialog open, so groupNameAlert is never set to an empty
                // string from here.
                if (et_groupname.getText().toString().isEmpty()) {
                    Toast.makeText(AddGroupActivity.this, "Group name cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                        // The picture chosen and cropped earlier, if any; none leaves the string empty.
                        if (theImage != null) {
                            // Quality 100 keeps the JPEG at full quality. Base64.DEFAULT then
                            // wraps the output with line breaks every 76 characters.
                            theImage.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                        }
                        byte[] byteArray = bytearrayoutputstream.toByteArray();
                        imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    }catch(Exception e){
                        e.printStackTrace();
                        // On failure the upload goes ahead with no picture rather than blocking
                        // group creation.
                        imageString = "";
                    }

                    groupNameAlert = et_groupname.getText().toString();
                    // The dialog closes before the temp crop file is removed; theImage already
                    // holds the decoded picture, so deleting the file loses nothing.
                    alertDialog.cancel();
                    if(file != null && file.exists()){
                        file.delete();
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves this screen through Utils.goToContact instead of returning to
                // the list.
                alertDialog.cancel();
                Utils.goToContact(AddGroupActivity.this);
            }
        });

        // Checked once at start. Retry restarts the activity with its own intent, so the
        // mobileNumber and userId extras carry over; Cancel goes to Utils.goToMainPage.
        if (!Utils.isInternetAvailable(AddGroupActivity.this)) {
            AlertDialog.Builder internetAlert = new AlertDialog.Builder(AddGroupActivity.this);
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
                            Utils.goToMainPage(AddGroupActivity.this);
                        }
                    });
            internetAlert.create().show();
        }

        // Bottom navigation
        BottomNavigationView navigation = findViewById(R.id.navigation);

        // Always returns true, so the tapped item is shown as selected even for ids not listed
        // here.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_calllog:
                        Utils.goToMainPage(AddGroupActivity.this);
                        break;
                    case R.id.action_callschedules:
                        Utils.goToContact(AddGroupActivity.this);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        addGroupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isInternetAvailable(AddGroupActivity.this)) {
                    AlertDialog.Builder internetAlert = new AlertDialog.Builder(AddGroupActivity.this);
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
                                    Utils.goToMainPage(AddGroupActivity.this);
                                }
                            });
                    internetAlert.create().show();
                } else {
                    // Hides the selection bar as the request starts; setValues shows it again the
                    // next time the selection changes.
                    FrameLayout selectionBar = findViewById(R.id.frmAddLayout);
                    selectionBar.setVisibility(View.GONE);

                    // The button is disabled before validation to stop double submissions. Every
                    // exit below must re-enable it and dismiss this dialog, and each branch does
                    // so.
                    pDialog = ProgressDialog.show(AddGroupActivity.this, "Authenticating", "Please wait ...", false, false);
                    pDialog.setCancelable(false);
                    addGroupbtn.setEnabled(false);
                    addGroupbtn.setClickable(false);
                    RequestQueue queue = Volley.newRequestQueue(AddGroupActivity.this);
                    // groupNameAlert comes only from the confirm button, so the name dialog must
                    // have been confirmed before this point.
                    if (groupNameAlert.isEmpty()){
                        Toast.makeText(AddGroupActivity.this, "Group name cannot be empty", Toast.LENGTH_SHORT).show();
                        addGroupbtn.setEnabled(true);
                        addGroupbtn.setClickable(true);
                        if (pDialog != null) {
                            pDialog.hide();
                            pDialog.dismiss();
                        }
                    }else if(selectedHorizontalList.size() < 2){
                        Toast.makeText(AddGroupActivity.this, "Select atleast two contacts", Toast.LENGTH_SHORT).show();
                        addGroupbtn.setEnabled(true);
                        addGroupbtn.setClickable(true);
                        if (pDialog != null) {
                            pDialog.hide();
                            pDialog.dismiss();
                        }
                    }
                    else {
                        // A null picture string becomes empty text so the form parameter is never
                        // null.
                        if (imageString == null || imageString.isEmpty()){
                            imageString = "";
                        }
                        // The selection as JSON text. For the two numbers +12 and +34 it reads
                        // ["+12","+34"].
                        String list = new JSONArray(selectedHorizontalList).toString();
                        // Local time in the pattern yyyyMMdd_HHmmss, sent as createdDate.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                        // Form-encoded POST whose body comes from getParams below; the reply is
                        // parsed as a JSON object with a status field.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.SERVER_URL + "create-group.php", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Re-enabled before parsing, so every outcome, including a
                                // malformed reply, lets the user try again.
                                addGroupbtn.setEnabled(true);
                                addGroupbtn.setClickable(true);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("status").equals("true")) {
                                        if (pDialog != null) {
                                            pDialog.hide();
                                            pDialog.dismiss();
                                        }
                                        Toast.makeText(AddGroupActivity.this, "Group created successfully", Toast.LENGTH_SHORT).show();
                                        // On success control moves to Pick_ContactsActivity with
                                        // the user id as cmUID, and this activity finishes so back
                                        // does not return to it.
                                        Intent intent = new Intent(AddGroupActivity.this, Pick_ContactsActivity.class);
                                        intent.putExtra("cmUID",userId);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(AddGroupActivity.this, "Error in Creating Group! Try again !", Toast.LENGTH_SHORT).show();
                                        if (pDialog != null) {
                                            pDialog.hide();
                                            pDialog.dismiss();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON dismisses the dialog but
                                    // shows no toast.
                                    e.printStackTrace();
                                    if (pDialog != null) {
                                        pDialog.hide();
                                        pDialog.dismiss();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP failure shows the same message as a false
                                // status.
                                if (pDialog != null) {
                                    pDialog.hide();
                                    pDialog.dismiss();
                                }
                                addGroupbtn.setEnabled(true);
                                addGroupbtn.setClickable(true);
                                Toast.makeText(AddGroupActivity.this, "Error in Creating Group! Try again !", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // Strips the characters - + . ^ and : from the JSON text, so
                                // ["+12","+34"] is sent as ["12","34"].
                                String listId = list.replaceAll("[-+.^:]", "");
                                params.put("groupName", groupNameAlert);
                                params.put("groupListid", listId);
                                params.put("uploaded_file", imageString);
                                params.put("adminid", userId);
                                params.put("createdDate", timeStamp);
                                return params;
                            }
                        };
                        // A new queue is created per click and the request runs off the main
                        // thread; the listeners above run back on it.
                        queue.add(stringRequest);
                    }
                }
            }
        });

        // Runs last because getContacts may run right away and needs recyclerView, mAdapter's host
        // views and pDialog already set up.
        getPermissionToReadUserContacts();

    } // End of On Create

    /**
     * Hands the adapter a subset without changing contactVOList, so each later search starts again
     * from the full list. With text "an", both "Anna" and "Dan" match.
     */
    void filter(String text) {
        if (text.length() == 0) {
            mAdapter.filterList(contactVOList);
        } else {
            ArrayList<ContactPojo> filteredName = new ArrayList<>();

            for (ContactPojo item : contactVOList) {
                // Name and text are both lowercased, so the match ignores case. Empty text restores
                // the full list.
                if (item.getContactName().toLowerCase().contains((text.toLowerCase()))) {
                    filteredName.add(item);
                }
            }
            mAdapter.filterList(filteredName);
        }
    }

    /**
     * Rebuilds the list from scratch on each call, reading every row from myDb.getAllContact.
     */
    public void getContacts() {
        contactList = new ArrayList<String>();
        contactVOList = new ArrayList<>();

        res = myDb.getAllContact();
        if (res != null) {
            if (res.getCount() > 0) {
                if (res.moveToFirst()) {
                    do {
                        // Deduplicates by number: when two rows share a number, the first row read
                        // wins and later ones are skipped.
                        if (!contactList.contains("+" + res.getString(2))) {
                            contactList.add("+" + res.getString(2));
                            // Column 3 is an image blob, decoded and handed to
                            // Utils.getResizedBitmap with 100; a contact stored without one keeps
                            // a null image. Column 2 is stored with a "+" prefix.
                            byte[] contactImage = res.getBlob(3);
                            Bitmap userImage = null;
                            if (contactImage != null) {
                                InputStream imageStream = new ByteArrayInputStream(contactImage);
                                Bitmap bitmapImage = BitmapFactory.decodeStream(imageStream);
                                userImage = Utils.getResizedBitmap(bitmapImage, 100);
                            }
                            // Columns 0 and 1 go into ContactPojo as its first and third
                            // arguments; the last argument starts every contact as unselected.
                            ContactPojo contactModal = new ContactPojo(
                                    res.getString(0),
                                    userImage,
                                    res.getString(1),
                                    "+" + res.getString(2),
                                    false);
                            contactVOList.add(contactModal);
                        }
                    } while (res.moveToNext());
                }
            }
            // Closed here because the cursor is not needed once the rows are copied out.
            res.close();
        }

        // Prevent duplicate
        Set<ContactPojo> set = new HashSet<>(contactVOList);
        contactVOList = new ArrayList<>();
        contactVOList.addAll(set);

        // This activity is passed twice, once as the data sink for setValues and once as the click
        // listener.
        mAdapter = new AddGroupAdapter(AddGroupActivity.this, contactVOList, userId, mobileNumber, AddGroupActivity.this, this);

        // Sorts contactVOList in place and then notifies mAdapter, so it must run after the
        // adapter is built.
        sortArrayList();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AddGroupActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The database is closed after each load; the next getContacts call uses the same helper
        // again.
        myDb.close();
    }

    /**
     * requestPermissions on the activity exists only from API 23, hence the annotation. When
     * permission is already held, contacts load here and the progress dialog is cancelled right
     * away.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissionToReadUserContacts() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(AddGroupActivity.this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // The permission is NOT already granted.
            // Ask even when the user denied it before; the answer closes the progress dialog.
            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {
            getContacts();
            pDialog.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only a single granted result loads contacts; a denial just cancels the progress dialog
        // and leaves the list empty.
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // getContacts fills the list's views, so it runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getContacts();

                    }
                });
                pDialog.cancel();
            } else {
                pDialog.cancel();
            }
        } else {
            // Other codes, such as the camera request with code 4, go to the superclass untouched.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * String.compareTo compares UTF-16 values and is case-sensitive, so uppercase sorts first:
     * "Zoe" comes before "adam".
     */
    private void sortArrayList() {
        Collections.sort(contactVOList, new Comparator<ContactPojo>() {
            public int compare(ContactPojo s1, ContactPojo s2) {
                return s1.getContactName().compareTo(s2.getContactName());
            }
        });

        mAdapter.notifyDataSetChanged();

    }

    private void selectImage() {
        try {
            PackageManager pm = getPackageManager();
            // Asks PackageManager about CAMERA; without it, the method returns without showing
            // anything, and checkCamerapermission handles the request.
            int hasPermission = pm.checkPermission(
                    Manifest.permission.CAMERA, getPackageName());
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Option");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Options are matched by their label text, so renaming an entry in options
                        // means changing these comparisons as well.
                        if (options[item].equals("Take Photo")) {
                            dialog.dismiss();
                            onClickCamera();
                        } else if (options[item].equals("Choose From Gallery")) {
                            dialog.dismiss();
                            onClickGallery();
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of the camera or crop screen
        // leaves the previous picture in place.
        if (resultCode == RESULT_OK) {
            // Code 2 is also the gallery pick code, so a picked image's uri is sent straight to
            // the crop step.
            if (requestCode == CROP_FROM_CAMERA) {
                Uri uri = data.getData();
                cropImage(uri);
            } else if (requestCode == CROP_IMAGE) {
                // mCurrentPhotoPath holds a file: uri string; parsing it and taking its path gives
                // the file the crop activity wrote.
                Uri uriImage = Uri.parse(mCurrentPhotoPath);
                File croppedFile = new File(uriImage.getPath());
                Bitmap myBitmap;
                try {
                    FileInputStream in = new FileInputStream(croppedFile);
                    myBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Shown in the dialog and kept for the confirm button, which compresses it.
                    imageView.setImageBitmap(myBitmap);
                    theImage = myBitmap;
                } catch (IOException e) {
                    Toast.makeText(AddGroupActivity.this, "Could not load the picture", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Code 1 is the camera capture; its photo sits at fileUri.
                if (requestCode == PICK_FROM_CAMERA) {
                    // A camera result carries no image of its own. The photo was written to
                    // fileUri, which cropCameraImage crops.
                    cropCameraImage();
                }
            }
        }
    }

    private void onClickCamera() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Inserting an empty MediaStore entry yields a uri the camera app can write to. The grant
        // flags let that app read and write it.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        fileUri = getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(camera, PICK_FROM_CAMERA);
    }

    private void onClickGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        // Wrapped in a chooser; the result comes back with code 2.
        startActivityForResult(Intent.createChooser(i, "Select Picture"), PICK_IMAGE_GALLERY);
    }

    /**
     * Asks for a square crop (aspect 1:1) written to a fresh file. When createCropFile fails, its
     * toast is the only feedback and the flow stops.
     */
    private void cropImage(Uri fileUri) {
        Intent cropImage = new Intent("com.android.camera.action.CROP");
        cropImage.setDataAndType(fileUri, "image/*");
        cropImage.putExtra("crop", "true");
        cropImage.putExtra("aspectX", 1);
        cropImage.putExtra("aspectY", 1);
        cropImage.putExtra("return-data", true); // boolean

        File cropFile = createCropFile();
        if (cropFile == null) {
            return;
        }
        outputFileUri = Uri.fromFile(cropFile);
        cropImage.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); // Uri
        startActivityForResult(cropImage, CROP_IMAGE);
    }

    /**
     * Same crop request as cropImage, but its source is the captured photo at fileUri rather than
     * a passed uri.
     */
    private void cropCameraImage() {
        Intent cropImage = new Intent("com.android.camera.action.CROP");
        cropImage.setDataAndType(fileUri, "image/*");
        cropImage.putExtra("crop", "true");
        cropImage.putExtra("aspectX", 1);
        cropImage.putExtra("aspectY", 1);
        cropImage.putExtra("return-data", true); // boolean

        File cropFile = createCropFile();
        if (cropFile == null) {
            return;
        }
        outputFileUri = Uri.fromFile(cropFile);
        cropImage.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); // Uri
        startActivityForResult(cropImage, CROP_IMAGE);
    }

    /**
     * Puts the file in a folder named after the app string under external storage. The mkdirs
     * result is not checked, so a missing folder surfaces as the IOException from createTempFile.
     */
    private File createCropFile() {
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        storageDir.mkdirs();
        try {
            // createTempFile adds random digits after the timestamp prefix, so two crops in the
            // same second still get distinct names.
            file = File.createTempFile(
                    timeStamp,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(AddGroupActivity.this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Path read back once the crop result arrives
        mCurrentPhotoPath = String.valueOf(Uri.fromFile(file));
        return file;
    }

    public void checkCamerapermission() {
        // Requests only when permission is missing and no rationale is due; when Android says a
        // rationale should be shown, nothing is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAPTURE_IMAGE);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setValues(ArrayList<String> tempLists) {
        // Keeps the adapter's list reference, so later changes the adapter makes to that list are
        // seen here too.
        this.selectedHorizontalList = tempLists;

        // An empty selection hides the bar and leaves a 55 dp bottom margin; any selection shows
        // the bar and raises the margin to 115 dp to clear it.
        if(tempLists.size()<1){
            FrameLayout selectionBar = findViewById(R.id.frmAddLayout);
            selectionBar.setVisibility(View.GONE);
            recyclerView = findViewById(R.id.recyclerView);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
            // The margin in pixels is the constant in dp times density. At density 2.0, 55 gives
            // 110 px and 115 gives 230 px.
            marginLayoutParams.setMargins( 0, 0, 0, (int) (55 * Resources.getSystem().getDisplayMetrics().density));
            recyclerView.setLayoutParams(marginLayoutParams);
        } else{
            FrameLayout selectionBar = findViewById(R.id.frmAddLayout);
            selectionBar.setVisibility(View.VISIBLE);
            recyclerView = findViewById(R.id.recyclerView);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
            marginLayoutParams.setMargins( 0, 0, 0, (int) (115 * Resources.getSystem().getDisplayMetrics().density));
            recyclerView.setLayoutParams(marginLayoutParams);
        }
        // Counts against the full list, not the filtered one. With 3 chosen out of 120 it reads "3
        // of 120 contacts selected".
        totalnoText.setText(selectedHorizontalList.size()+" of "+contactVOList.size()+" contacts selected");
    }

    @Override
    public void recyclerViewListClicked(View v, int position, Boolean value) {
        // Only logs the click; the selection itself arrives through setValues.
        System.out.println("Clicked Value = "+value);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the page from Utils.goToMainPage is then started on top.
        super.onBackPressed();
       Utils.goToMainPage(AddGroupActivity.this);
    }

    /**
     * Restarts this screen with its original intent, so the extras and the fresh load of contacts
     * and dialogs all repeat.
     */
    public void onPageRefresh() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
