/*
 * Shows the owner's own card and a searchable, sortable list of contacts kept in the local
 * database, and refreshes that database from the phone's address book through a server lookup.
 * onCreateView reads the owner's details from shared preferences and the database, wires the
 * click, reload, sort and search handlers, then checks contact permission; once it is granted,
 * getAllContacts builds contactVOList and mAdapter. Reload deletes short stored numbers, reads the
 * phone's contacts on a background thread in getContacts, posts the numbers not yet stored to the
 * server in DownloadContactTask, stores the server's answer, and after a fixed delay rebuilds the
 * list. contactVOList and mAdapter are shared by filter and both sort methods, which return early
 * while mAdapter is still null.
 */
package com.app.saysoapp.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Activity.SoundRecordActivity;
import com.app.saysoapp.Adapters.AllContactsAdapter;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.Common.ProgressLoader;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.Pojo.ContactVO;
import com.app.saysoapp.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends Fragment {
    View view;
    private AlertDialog.Builder builder;
    private ProgressDialog pDialog;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
    ArrayList<String> contactList;
    DatabaseHelper myDb;
    Cursor cursor;
    String name, phoneNumber, imageUri, timeZone;
    Bitmap theUImage;
    RecyclerView rvContacts;
    ProgressLoader progressLoader;
    Dialog dialog;
    private ListView mListView;
    EditText et_search;
    /**
     * Full list built by getAllContacts; filter reads from it and the sort methods reorder it in
     * place, so it must be set before either is used.
     */
    ArrayList<ContactVO> contactVOList;
    private Cursor res;
    String urlParameters;
    /**
     * True means the next sort click sorts ascending; each click flips it.
     */
    Boolean firstClick = true;
    ImageView imgSort;
    ImageView imgReload;
    private AllContactsAdapter mAdapter;
    private Cursor ownerCursor;
    private android.os.Handler updateBarHandler;
    /**
     * mobilenumber and userId come from the hosting activity's intent, the owner fields from
     * shared preferences; the owner fields default to "" so a missing value shows as empty text.
     */
    String mobilenumber, userId = "", ownername = "", ownerphone = "", ownerimage = "", ownerid = "";
    int counter;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = Objects.requireNonNull(inflater).inflate(R.layout.fragment_contactlist, container, false);
        // This loader is shown and hidden within onCreateView; the reload path uses its own
        // progressLoader.
        ProgressLoader loader = new ProgressLoader(getContext());
        loader.showDialog();
        // userId is later sent to the server as "uid" and passed on to the adapter and to
        // SoundRecordActivity.
        mobilenumber = getActivity().getIntent().getStringExtra("cmMB");
        userId = getActivity().getIntent().getStringExtra("cmUID");
        mListView = view.findViewById(R.id.list);
        et_search = view.findViewById(R.id.et_search);
        imgSort = view.findViewById(R.id.imgSort);
        imgReload = view.findViewById(R.id.imgRefresh);
        ImageView ivPic = view.findViewById(R.id.ivContactImage);
        TextView tvName = view.findViewById(R.id.tvContactName);
        TextView tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber);
        SharedPreferences prefs = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        ownerid = prefs.getString("ownerid", "");
        ownername = prefs.getString("ownername", "");
        ownerphone = prefs.getString("ownerphone", "");
        ownerimage = prefs.getString("ownerimage", "");
        Bitmap ownerBitmap = null;
        myDb = new DatabaseHelper(getContext());
        // The owner's photo is looked up by ownerid; with no row, a null blob or undecodable bytes
        // ownerBitmap stays null and setImageBitmap shows no picture.
        ownerCursor = myDb.getContactImage(ownerid);
        if (ownerCursor.getCount() > 0) {
            ownerCursor.moveToFirst();
            if (ownerCursor.getBlob(ownerCursor.getColumnIndex("photo")) != null) {
                byte[] imageContact = ownerCursor.getBlob(ownerCursor.getColumnIndex("photo"));
                ownerBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageContact));
            }
        }
        // Cursor and helper are closed here; every later method opens a DatabaseHelper of its own.
        ownerCursor.close();
        myDb.close();
        ivPic.setImageBitmap(ownerBitmap);
        tvName.setText(ownername);
        tvPhoneNumber.setText(ownerphone);
        LinearLayout linearLayout = view.findViewById(R.id.parentlayoutLL);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The zone ID is read at click time, so a zone change since the view was built is
                // picked up.
                timeZone = TimeZone.getDefault().getID();
                Intent intent = new Intent(getContext(), SoundRecordActivity.class);
                intent.putExtra("fromactivity", "ContactListFragment");
                // Tapping the owner card opens the recorder for the owner's own number, with
                // userId sent as both cmUID and cmSUID.
                intent.putExtra("cmMB", ownerphone);
                intent.putExtra("cmUID", userId);
                intent.putExtra("cmSUID", userId);
                intent.putExtra("timeZone", timeZone);
                intent.putExtra("CONTACT_DETAILS", ownername + "\n" + ownerphone);
                getContext().startActivity(intent);
            }
        });
        imgReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone's contacts cannot be read without access to them: ask for it instead.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    getPermissionToReadUserContacts();
                    return;
                }
                // This loader stays visible until DownloadContactTask.onPostExecute hides it after
                // its delay.
                progressLoader = new ProgressLoader(getContext());
                progressLoader.showDialog();
                myDb = new DatabaseHelper(getContext());
                // Each stored row whose number (column 2), trimmed and stripped of "+", has ten or
                // fewer characters is deleted by its column 0 key; e.g. " +123456789 " becomes
                // "123456789", nine characters, and is removed, while a twelve-digit number stays.
                // This matches the server path, which stores only numbers longer than ten
                // characters.
                res = myDb.getAllContact();
                if (res != null) {
                    if (res.getCount() > 0) {
                        if (res.moveToFirst()) {
                            do {
                                String number = res.getString(2);
                                number = number.trim().replace("+", "");
                                if (number.length() <= 10) {
                                    myDb.deleteContactData(res.getString(0));
                                }

                            } while (res.moveToNext());
                        }
                    }
                    res.close();
                    myDb.close();
                }
                // The phone's contacts are read and matched off the main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        getContacts();
                    }
                });

            }
        });
        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks alternate between ascending and descending order, starting with
                // ascending. Nothing is listed before getAllContacts has run.
                if (mAdapter == null) {
                    return;
                }
                if (firstClick) {
                    sortArrayList();
                    firstClick = false;
                } else {
                    reversesortArrayList();
                    firstClick = true;
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so each keystroke rescans the whole list.
                filter(editable.toString());
            }
        });
        rvContacts = view.findViewById(R.id.rvContacts);
        String[] stringArray = getActivity().getIntent().getStringArrayExtra("file");
        getPermissionToReadUserContacts();
        loader.hideDialog();
        return view;
    }


    /**
     * The match is a case-insensitive substring test on the name, and an empty query restores the
     * full list. Before getAllContacts has created mAdapter there is nothing to filter.
     */
    void filter(String text) {
        if (mAdapter == null) {
            return;
        }
        if (text.length() == 0) {
            mAdapter.filterList(contactVOList);
        } else {
            ArrayList<ContactVO> temp = new ArrayList();
            for (ContactVO d : contactVOList) {
                // Lower-casing both sides makes "ann" match "Joanna".
                if (d.getContactName().toLowerCase().contains(text.toLowerCase())) {
                    temp.add(d);
                }
            }
            mAdapter.filterList(temp);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissionToReadUserContacts() {
        // A request is made only when the system reports no rationale is needed; otherwise the
        // method returns without requesting or loading anything.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
            }
        } else {
            // Permission already granted: load the contacts right away.
            getAllContacts();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            // Only a single-entry grant loads the list; on denial the list stays empty. pDialog is
            // cancelled in both branches when it is non-null.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAllContacts();
                if (pDialog != null) {
                    pDialog.cancel();
                }
            } else {
                if (pDialog != null) {
                    pDialog.cancel();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A number without a leading "+" is parsed against the default locale's country, while one
     * with "+" uses the unknown region "ZZ" and must carry its own country code. With locale
     * country "US" and E164 format, "2025550123" gives "+12025550123". A parse failure is printed
     * and "" is returned.
     */
    public String convertPhoneNumber(String phoneNumber, PhoneNumberUtil.PhoneNumberFormat format) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String outputNumberString = "";
        if (!phoneNumber.substring(0, 1).equals("+")) {
            try {
                String currentLocale = Locale.getDefault().getCountry().toUpperCase();
                Phonenumber.PhoneNumber phoneNumberObject = phoneUtil.parse(phoneNumber, currentLocale);
                outputNumberString = phoneUtil.format(phoneNumberObject, format);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else {
            try {
                Phonenumber.PhoneNumber phoneNumberObject = phoneUtil.parse(phoneNumber, "ZZ");
                outputNumberString = phoneUtil.format(phoneNumberObject, format);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }
        return outputNumberString;
    }

    /**
     * The number is first normalised to E164 and reparsed with "ZZ" so only its country calling
     * code decides the region; e.g. "+442079460018" gives "GB". A calling code shared by several
     * regions maps to the library's main region for it, such as "US" for 1. A failed conversion
     * yields "", the parse then throws, phoneNumber stays null and "" is returned.
     */
    public String getRegionOfPhoneNumber(String phoneNum) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        String E164Num = convertPhoneNumber(phoneNum, PhoneNumberUtil.PhoneNumberFormat.E164);

        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneUtil.parse(E164Num, "ZZ");
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        String country = "";
        if (phoneNumber != null) {
            country = phoneUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
        }
        return country;
    }

    /**
     * Builds the list from every stored row: columns 0, 1 and 2 go into a ContactVO with "+" put
     * before column 2, and the column 3 blob, when present, is decoded and passed through
     * Utils.getResizedBitmap with 100.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void getAllContacts() {
        contactVOList = new ArrayList<ContactVO>();
        Set<ContactVO> uniqueContacts = null;
        myDb = new DatabaseHelper(getContext());
        res = myDb.getAllContact();
        if (res != null) {
            if (res.getCount() > 0) {
                if (res.moveToFirst()) {
                    do {
                        if (!contactVOList.contains(res.getString(2))) {
                            if (res.getBlob(3) != null) {
                                byte[] imageContact = res.getBlob(3);
                                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageContact));
                                // theUImage is a field reused for every row, so the else branch
                                // resets it to null to keep the previous row's picture from
                                // carrying over.
                                theUImage = Utils.getResizedBitmap(bitmap, 100);

                            } else {
                                theUImage = null;
                            }
                            contactVOList.add(new ContactVO(res.getString(0), theUImage, res.getString(1), "+" + res.getString(2), false));
                        }
                    } while (res.moveToNext());
                }
            }
            res.close();
            myDb.close();
        }
        // Going through a HashSet drops entries that ContactVO's equals and hashCode treat as
        // equal, but the list then follows the set's iteration order, not the cursor's; the sort
        // button restores name order.
        uniqueContacts = new HashSet<ContactVO>(contactVOList);
        contactVOList = new ArrayList<>();
        contactVOList.addAll(uniqueContacts);
        // A new adapter and layout manager are attached on each call, so this must run on the main
        // thread, as it does from the permission paths and from onPostExecute's handler.
        mAdapter = new AllContactsAdapter(getContext(), contactVOList,userId,mobilenumber);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvContacts.setLayoutManager(mLayoutManager);
        rvContacts.setItemAnimator(new DefaultItemAnimator());
        rvContacts.setAdapter(mAdapter);

    }

    private void sortArrayList() {
        // String.compareTo is case-sensitive, so upper-case initials come first: "Zoe" sorts
        // before "adam". The whole list is reordered even while a search filter is showing.
        Collections.sort(contactVOList, new Comparator<ContactVO>() { // sort ascending order
            public int compare(ContactVO s1,
                               ContactVO s2) {
                return s1.getContactName().compareTo(s2.getContactName());
            }
        });
        mAdapter.notifyDataSetChanged();

    }

    private void reversesortArrayList() {
        Collections.sort(contactVOList, new Comparator<ContactVO>() { // sort descending order
            public int compare(ContactVO s1,
                               ContactVO s2) {
                // Swapping the arguments reverses the ascending rule, so "adam" now comes before
                // "Zoe".
                return s2.getContactName().compareTo(s1.getContactName());
            }
        });
        mAdapter.notifyDataSetChanged();

    }

    /**
     * doInBackground only queues the Volley request and returns 0 at once; Volley delivers the
     * answer on the main thread. onPostExecute does not wait for that answer but for a fixed 6000
     * ms, so a slower reply is stored after the list has already been rebuilt.
     */
    private class DownloadContactTask extends AsyncTask<ArrayList<String>, Integer, Long> {

        protected Long doInBackground(ArrayList<String>... listData) {
            // Each entry, built in getContacts, joins number, photo URI, contact id, name and
            // country name with "[,!!,]".
            ArrayList<String> numbers = listData[0];
            // A new request queue and a database helper of this run alone are created for each
            // run; both are closed once the server has answered. The view's context stays valid
            // when the user has left the screen meanwhile.
            final RequestQueue ctQueue = Volley.newRequestQueue(view.getContext());
            final DatabaseHelper myDb = new DatabaseHelper(view.getContext());
            // Request a string response from the provided URL.
            StringRequest ctRequest = new StringRequest(Request.Method.POST, Config.SERVER_URL + "getContactIdFromServer.php",
                    new Response.Listener<String>() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onResponse(String response) {
                            // The reply must be JSON with string "status" and "message"; only
                            // status "true" reads the "value" array, whose objects must each hold
                            // every field read below or a JSONException ends the loop. Anything
                            // else stores nothing.
                            if (response != null) {
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    String status = jObject.getString("status");
                                    String message = jObject.getString("message");
                                    if (status.equals("true")) {
                                        JSONArray jArray = jObject.getJSONArray("value");

                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jo_inside = jArray.getJSONObject(i);
                                            String userIdfromApi = jo_inside.getString("userIdfromApi");
                                            String is_saysoapp_user = jo_inside.getString("is_saysoapp_user");
                                            String is_iphone = jo_inside.getString("is_iphone");
                                            String stts = jo_inside.getString("status");
                                            String phoneNumber = jo_inside.getString("phoneNumber");
                                            int rawContactId = Integer.parseInt(jo_inside.getString("rawContactId"));
                                            String name = jo_inside.getString("name");
                                            String timeZone = jo_inside.getString("timeZone");
                                            // The stored photo is a server URL keyed by the
                                            // returned user id, not image bytes.
                                            String photo = Config.SERVER_URL + "image.php?uid=" + jo_inside.getString("userIdfromApi");
                                            // Only numbers longer than ten characters are stored,
                                            // the same limit the reload button uses when deleting;
                                            // afterwards deleteDuplicateContactRecords removes
                                            // repeats across runs.
                                            if (phoneNumber.length() > 10) {
                                                myDb.insert(userIdfromApi, is_saysoapp_user, is_iphone, stts, phoneNumber, rawContactId, name, timeZone, photo);
                                            }

                                        }
                                        myDb.deleteDuplicateContactRecords();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The helper is closed after a JSON error too, but only for a
                                // non-null reply; the queue is stopped in every case.
                                myDb.close();
                            }
                            ctQueue.stop();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error nothing is stored; both resources are released
                    // and a short message is shown.
                    myDb.close();
                    ctQueue.stop();
                    Toast.makeText(view.getContext(), "Could not reach the server", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Posting params to service url
                    Map<String, String> params = new HashMap<String, String>();
                    // Numbers go out as form fields arr[0], arr[1], ... in list order, plus uid;
                    // two entries give arr[0], arr[1] and uid. This local counter hides the field
                    // of the same name.
                    int counter = 0;
                    for (String contact : numbers) {
                        params.put("arr[" + counter + "]", String.valueOf(contact));
                        counter += 1;
                    }
                    params.put("uid", userId);
                    return params;
                }
            };
            // Add the request to the RequestQueue.
            ctQueue.add(ctRequest);
            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            // The Handler is created in onPostExecute, which runs on the main thread, so the
            // rebuild also runs there.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Nothing is left to update once the user has left the screen.
                    if (!isAdded()) {
                        return;
                    }
                    getAllContacts();
                    // progressLoader is the one shown by the reload click, which is the only
                    // caller of this task.
                    progressLoader.hideDialog();
                }
            }, 6000);
        }

        protected void onPreExecute() {
        }
    }

    @SuppressLint("NewApi")
    public void getContacts() {
        contactList = new ArrayList<>();
        contactVOList = new ArrayList<>();
        DatabaseHelper myDb = new DatabaseHelper(view.getContext());
        // The contacts query runs synchronously on the calling thread, which the reload button
        // makes a background one; a CursorLoader could not be built there, as it needs a looper.
        Cursor cursor = view.getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                "UPPER(display_name)" + "ASC");
        ArrayList<String> contactData = new ArrayList<>();
        // The upload task starts even when the phone has no contact row, so the list is rebuilt
        // and the loader hidden. Numbers already present locally (checkContact != 0) are not sent
        // again.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                // Spaces, dashes and parentheses are removed, so "(020) 7946-0018" becomes
                // "02079460018".
                number = number.replace(" ", "");
                number = number.replace(" ", "");
                number = number.replace("-", "");
                number = number.replace("(", "");
                number = number.replace(")", "");
                String imageURI = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                // The country goes from number to region, to the region's display name in the
                // default locale, to an ISO code, to the first field of the matching CountryCodes
                // entry; an unrecognised number ends up with "".
                String countryCode = getCountryCode(getCountryNameOfPhoneNumber(number));
                String lastTenDigits = "";
                if (number != null) {
                    // Only the last ten digits form the lookup key, so national and international
                    // forms of one number match; shorter numbers are used whole, e.g. "12345"
                    // stays "12345".
                    if (number.length() >= 10) {
                        lastTenDigits = number.substring(number.length() - 10);
                    } else {
                        lastTenDigits = number;
                    }
                }
                if (contactVOList.size() == 0) {
                    // The key is the country value followed by the last ten digits, e.g. the GB
                    // entry's value plus "2079460018"; a result of 0 means no stored row matches,
                    // and only then is the number queued for the server.
                    int checkContact = myDb.checkContactAlreadyExist(countryCode + lastTenDigits);
                    if (checkContact == 0) {
                        String countryName = getCountryNameOfPhoneNumber(number);
                        contactData.add(number + "[,!!,]" + imageURI + "[,!!,]" + String.valueOf(contactId) + "[,!!,]" + name + "[,!!,]" + countryName);
                    }
                } else {
                    if (!contactVOList.contains(number)) {
                        int checkContact = myDb.checkContactAlreadyExist(countryCode + lastTenDigits);
                        if (checkContact == 0) {
                            String countryName = getCountryNameOfPhoneNumber(number);
                            contactData.add(number + "[,!!,]" + imageURI + "[,!!,]" + String.valueOf(contactId) + "[,!!,]" + name + "[,!!,]" + countryName);
                        }
                    }
                }
            }
        }
        // The task starts even when no row was read, so the loader is still hidden and the list
        // rebuilt.
        new DownloadContactTask().execute(contactData);
        cursor.close();
        myDb.close();
    }

    /**
     * Every ISO country's display name is compared with countryName; when none matches,
     * countryCode stays "" and the second loop looks for an entry whose second field trims to "".
     * Each CountryCodes entry must contain a comma or fields[1] throws. The first field of the
     * first matching entry is returned, or "" when none matches.
     */
    public String getCountryCode(String countryName) {
        String[] isoCountryCodes = Locale.getISOCountries();
        String countryCode = "";
        String result = "";
        for (String code : isoCountryCodes) {
            Locale locale = new Locale("", code);
            String country = locale.getDisplayCountry();
            if (country.equals(countryName)) {
                countryCode = code;
                break;
            }
        }
        String[] countryCodes = view.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(countryCode.trim())) {
                result = fields[0];
                break;
            }
        }
        return result;
    }

    /**
     * An empty region gives "", which getCountryCode then receives as the country name.
     */
    private String getCountryNameOfPhoneNumber(String phoneNumber) {
        String regionCode = getRegionOfPhoneNumber(phoneNumber);
        String countryName = "";
        if (!regionCode.equals("")) {
            countryName = new Locale("", regionCode).getDisplayCountry(Locale.getDefault());
        }
        return countryName;
    }

}
