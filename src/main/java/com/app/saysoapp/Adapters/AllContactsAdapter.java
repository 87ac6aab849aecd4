/*
 * Binds a list of contacts to rows that show a name, a number and a picture. Tapping a row opens
 * SoundRecordActivity with extras for the user ID and mobile number given at construction, the
 * tapped contact, and a time zone. The zone comes from the contact's number in a chain:
 * convertPhoneNumber normalises the number to E.164, and getRegionOfPhoneNumber parses it into a
 * region code. getCountryNameOfPhoneNumber turns that region into a display name, and
 * getTimeZoneOfCountry matches the name back to an ISO code and reads the zone from TZList through
 * tzsearch. The list is held by reference and filterList can swap it.
 */
package com.app.saysoapp.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.SoundRecordActivity;
import com.app.saysoapp.Pojo.ContactVO;
import com.app.saysoapp.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each adapter instance carries its own TZList table and the lookup helpers, so every tap runs the
 * whole conversion chain against this instance. Its inputs are the context, the bound list and the
 * two identity strings. After construction, filterList is the only method that changes any of
 * them, and it changes only the list.
 */
public class AllContactsAdapter extends RecyclerView.Adapter<AllContactsAdapter.MyViewHolder> {

    /**
     * Used for two things: as the Picasso context when the fallback picture is loaded, and as the
     * context that starts SoundRecordActivity when a row is tapped.
     */
    private Context context;
    /**
     * getItemCount and onBindViewHolder both read this list directly, with no copy. If a caller
     * adds or removes items in this list, it must notify the adapter before the next layout, or
     * the recycler's idea of the item count and the list's real size disagree.
     */
    private List<ContactVO> contactList;
    /**
     * Both strings go unchanged into every launch intent, as the "cmUID" and "cmMB" extras. They
     * are the same for every row; only the contact-derived extras differ per tap.
     */
    private String userID,mobilenumber;
    private Dialog dialog;

    /**
     * No argument is checked here. contactList must be non-null, because getItemCount calls size()
     * on it as soon as the adapter is attached. context must also be non-null, because the click
     * handler starts the activity through it and Picasso is built from it.
     */
    public AllContactsAdapter(Context context, List<ContactVO> contactList, String userID, String mobilenumber) {
        this.context = context;
        this.contactList = contactList;
        this.userID = userID;
        this.mobilenumber = mobilenumber;
    }

    /**
     * Replaces the list reference without copying, so later changes the caller makes to
     * filteredList show up once the adapter is notified. notifyDataSetChanged rebinds every visible
     * row because no item-level change is computed between the old and new lists.
     */
    public void filterList(ArrayList<ContactVO> filteredList) {
        // After this assignment the adapter no longer refers to the list it had before. To show
        // all contacts again, the caller has to pass the full list back in through this same
        // method.
        contactList = filteredList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AllContactsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout parameters suited to the
        // RecyclerView while leaving the actual attaching to the RecyclerView. With attachToRoot
        // true, inflate would return the parent instead of the row, and RecyclerView rejects
        // holder views that are already attached.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_group_view, parent, false);
        // The holder looks up its child views once, when it is created, so later binds only set
        // their contents and never search the view tree again.
        return new AllContactsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final AllContactsAdapter.MyViewHolder holder, int position) {
        // position is within 0 to getItemCount()-1 for the list as it stood at the last notify, so
        // after filterList it indexes the filtered list, not the original one.
        final ContactVO contact = contactList.get(position);
        // Name and number are set on every bind, so a reused holder never keeps showing the
        // previous contact's text.
        holder.contactname.setText(contact.getContactName());
        holder.contactnumber.setText(contact.getContactNumber());
        // Both branches set the image, which matters because holders are reused. Without the
        // fallback load, a contact with no bitmap would keep the picture of whichever contact the
        // holder showed before.
        if (contact.getContactImage() != null)
            holder.contactImage.setImageBitmap(contact.getContactImage());
        else
            Picasso.with(context).load(R.drawable.image).into(holder.contactImage);
        // A new listener is set on each bind so it captures this row's contact. A recycled holder
        // is rebound and its old listener replaced.
        holder.parentlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup runs only on tap, not during binding, so scrolling never pays for it.
                // Example: with a device locale of en_GB and a stored number "020 7946 0000",
                // convertPhoneNumber gives "+442079460000" and the region is "GB". The display
                // name is "United Kingdom", the ISO loop matches "GB" again, and tzsearch returns
                // "Europe/London". A number without "+" is read against the device's country, so
                // the same entry can give different zones on differently set devices.
                String countryName = getCountryNameOfPhoneNumber(contact.getContactNumber());
                // A time zone ID such as "America/New_York", or null when no TZList row matches.
                String timeZone = getTimeZoneOfCountry(countryName);
                // Intent extras are looked up by key, so the key strings below are what a receiver
                // must use. Every value is a String. timeZone may be null, and the other values
                // come straight from the contact or from the constructor.
                Intent appInfo = new Intent(context,SoundRecordActivity.class);
                appInfo.putExtra("fromactivity","ContactListFragment");
                // The identity strings are put in as given; putExtra also accepts null String
                // values, so a null ID travels as a null extra.
                appInfo.putExtra("cmMB",mobilenumber);
                appInfo.putExtra("cmUID",userID);
                appInfo.putExtra("cmSUID",contact.getContactSID());
                appInfo.putExtra("timeZone",timeZone);
                // Name and number are joined with a line break in that order, so a receiver that
                // splits on the first newline gets the name first and the number second.
                appInfo.putExtra("CONTACT_DETAILS",contact.getContactName()+"\n"+contact.getContactNumber());
                // The activity is started through the constructor's context with no extra intent
                // flags, so it opens as a normal launch from that context.
                context.startActivity(appInfo);
            }
        });
    }

    /**
     * Maps a display country name back to an ISO 3166 code by comparing it with each ISO country's
     * name in the default locale, then looks that code up in TZList. Example: a +1 202 number gives
     * region "US" and its display name, which matches "US" again, and the first "US" row yields
     * "America/New_York". A name with no match leaves no code, so no row matches and the result is
     * null.
     */
    public String getTimeZoneOfCountry(String country) {
        // getISOCountries returns the two-letter ISO 3166 codes. The loop builds a Locale for each
        // code and compares display names, so every tap makes one name lookup per code until it
        // finds a match.
        String[] countryCodes = Locale.getISOCountries();

        String countryCode = "";

        for (String code : countryCodes) {
            // An empty language with a country code gives a Locale that is used only for its
            // country name. getDisplayCountry() with no argument names the country in the default
            // display locale; on an English-language device, "DE" gives "Germany".
            // getCountryNameOfPhoneNumber produces its name the same way, which is why the
            // comparison can find the code again.
            Locale locale = new Locale("", code);
            String countryName = locale.getDisplayCountry();
            // The comparison is exact and case-sensitive. A null country never matches, because
            // String.equals returns false for null, so the code stays empty instead of the loop
            // throwing.
            if (countryName.equals(country)) {
                countryCode = code;
                // Stopping at the first match means that if two codes ever shared a display name,
                // the one earlier in getISOCountries order would be used.
                break;
            }
        }
        // The TZList field is passed in explicitly. Inside tzsearch, the parameter of the same
        // name shadows the field.
        return tzsearch(TZList, countryCode);
    }

    // Returns the entry two columns after the first match of key (the time zone ID for a country code).
    private String tzsearch(String[][] TZList, String key) {
        // getTimeZoneOfCountry never passes null, because its code variable starts as the empty
        // string and is only ever replaced by an ISO code. This guard matters only for other
        // callers.
        if (key == null) return null;
        // The field is final and initialised at construction, so when called from
        // getTimeZoneOfCountry the table is always non-null; this check covers other arguments.
        if (TZList == null) return null;
        // Rows are scanned in array order, so for codes with several rows (US, RU, CA, AU, AQ and
        // others) the first listed row, the country's main zone, decides. For example, "AU" gives
        // "Australia/Sydney".
        for (int j=0;j< TZList.length; j++) {
            String[] row = TZList[j];
            // Null rows are skipped rather than dereferenced. The table in this class has none,
            // but the method accepts any array.
            if (row == null) continue;
            // Every column is compared, not only the first. But only column 0 holds two-letter
            // strings, so an ISO code can match only there, and k+2 then lands on the zone ID
            // column. Example: key "JP" matches row {"JP","Japan","Asia/Tokyo",...} at k=0, and
            // the method returns row[2], "Asia/Tokyo".
            for (int k=0; k<row.length;k++) {
                if (key.equals(row[k])) {
                    return row[k+2];
                }
            }
        }
        // Reached when no row carries the key. That covers the empty code left by a failed name
        // match and ISO codes the table has no row for, such as "BV". The click handler then sends
        // a null timeZone.
        return null;
    }

    @Override
    public int getItemCount() {
        // Counts whatever list filterList installed last, or the constructor's list if filterList
        // was never called.
        return contactList.size();
    }

    /**
     * As a non-static inner class, each holder also keeps a reference to its adapter. The four
     * views are resolved once, in the constructor, and reused by every later bind of this holder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView contactname, contactnumber;
        ImageView contactImage;
        LinearLayout parentlayout;

        MyViewHolder(View itemView) {
            super(itemView);
            // These IDs must exist in add_group_view. findViewById returns null for a missing ID,
            // and the first bind would then throw a NullPointerException. parentlayoutLL must also
            // be a LinearLayout, or the assignment fails with a ClassCastException.
            parentlayout = itemView.findViewById(R.id.parentlayoutLL);
            contactname = itemView.findViewById(R.id.tvContactName);
            contactnumber = itemView.findViewById(R.id.tvPhoneNumber);
            contactImage = itemView.findViewById(R.id.ivContactImage);
        }
    }

    /**
     * Returns the number formatted with pnf, or the empty string when libphonenumber cannot parse
     * it. phoneNumber must be non-null, because startsWith is called on it before anything else.
     * The "+" test decides which default region the parse assumes for a number written without a
     * calling code.
     */
    private String convertPhoneNumber(String phoneNumber, PhoneNumberUtil.PhoneNumberFormat pnf) {
        // getInstance returns the library's shared instance, so calling it for each number does
        // not rebuild the metadata.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // Without a leading "+", the number is read as a national number of the device's country.
        // Example: on a device whose default locale has country GB, "020 7946 0000" parses as a UK
        // number. If the default locale has no country, the region is empty and the parse throws,
        // so the result is the empty string.
        if (!phoneNumber.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber phoneNumberObj = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry().toUpperCase());

                // E164 output is "+", the calling code and the national number with no separators;
                // "020 7946 0000" on a GB device becomes "+442079460000".
                return phoneUtil.format(phoneNumberObj, pnf);
            } catch (NumberParseException e) {
                // The failure is only printed to standard error, and control falls through to the
                // empty-string return at the end.
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else {
            try {
                // A leading "+" means the number carries its own calling code, so the unknown
                // region "ZZ" is enough. Example: "+44 20 7946 0000" parses without any device
                // setting and formats to "+442079460000".
                Phonenumber.PhoneNumber phoneNumberObj = phoneUtil.parse(phoneNumber, "ZZ");

                return phoneUtil.format(phoneNumberObj, pnf);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }

        // Reached only when one of the two parses threw. getRegionOfPhoneNumber then parses this
        // empty string, which fails too, so a number that cannot be parsed ends as an empty
        // region.
        return "";
    }

    /**
     * Returns the number's ISO region (the main one of its calling code when the number fits no
     * region), or "" when parsing fails.
     */
    private String getRegionOfPhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // Normalising first means every number that converted successfully starts with "+". The
        // "ZZ" parse below can then succeed whatever the device's locale. A local number is tied
        // to the device's country only once, inside convertPhoneNumber.
        phoneNumber = convertPhoneNumber(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

        Phonenumber.PhoneNumber phoneNumberObj = null;
        try {
            // For an E.164 string, this parse gives back the number convertPhoneNumber already
            // parsed. For the empty string it throws.
            phoneNumberObj = phoneUtil.parse(phoneNumber, "ZZ");
        } catch (NumberParseException e) {
            // The stack trace is printed and phoneNumberObj stays null, which leads to the
            // empty-string return below.
            e.printStackTrace();
        }

        if (phoneNumberObj != null) {
            int code = phoneNumberObj.getCountryCode();
            // The region comes from the number itself, so a Canadian +1 number gives "CA" and a
            // Kazakh +7 number "KZ". A number that fits no region gets the main region of its
            // calling code, and an unknown code gives "ZZ".
            String region = phoneUtil.getRegionCodeForNumber(phoneNumberObj);
            return region != null ? region : phoneUtil.getRegionCodeForCountryCode(code);
        }

        // Returned for any number convertPhoneNumber could not handle. getCountryNameOfPhoneNumber
        // treats this empty value as "no region found".
        return "";
    }

    /**
     * Returns the country name in the default locale, or "" if no region was found. The name is
     * only used to be matched again in getTimeZoneOfCountry.
     */
    private String getCountryNameOfPhoneNumber(String phoneNumber) {
        // regionCode is empty only when parsing failed. Otherwise it is whatever region code
        // libphonenumber reports, and getTimeZoneOfCountry can use it only if its display name
        // equals the name of an ISO country.
        String regionCode = getRegionOfPhoneNumber(phoneNumber);

        if (!regionCode.equals("")) {
            Locale loc = new Locale("", regionCode);
            // This must use the same locale as getDisplayCountry() in getTimeZoneOfCountry, or the
            // round trip back to the ISO code finds nothing.
            return loc.getDisplayCountry(Locale.getDefault());
        }

        // This empty name is what the click handler passes on to getTimeZoneOfCountry when the
        // number could not be parsed.
        return "";
    }
    /**
     * Columns are ISO 3166 code, English country name, IANA zone ID and offset label. tzsearch
     * returns column 2 of the first row whose code matches, so the order of rows within a code
     * decides which zone is sent: each code lists its main zone first, and the zone ID must stay
     * in column 2. The offset labels are fixed text and do not follow daylight saving changes.
     */
    private final String[][] TZList = {
            { "AF", "Afghanistan", "Asia/Kabul",                 "UTC +04:30" },
            { "AX", "Aland Islands", "Europe/Mariehamn",         "UTC +03:00" },
            { "AL", "Albania", "Europe/Tirane",                  "UTC +02:00" },
            { "DZ", "Algeria", "Africa/Algiers",                 "UTC +01:00" },
            { "AS", "American Samoa", "Pacific/Pago_Pago",       "UTC -11:00" },
            { "AD", "Andorra", "Europe/Andorra",                 "UTC +02:00" },
            { "AO", "Angola", "Africa/Luanda",                   "UTC +01:00" },
            { "AI", "Anguilla", "America/Anguilla",              "UTC -04:00" },
            { "AQ", "Antarctica", "Antarctica/Casey",            "UTC +08:00" },
            { "AQ", "Antarctica", "Antarctica/Davis",            "UTC +07:00" },
            { "AQ", "Antarctica", "Antarctica/DumontDUrville",   "UTC +10:00" },
            { "AQ", "Antarctica", "Antarctica/Mawson",           "UTC +05:00" },
            { "AQ", "Antarctica", "Antarctica/McMurdo",          "UTC +13:00" },
            { "AQ", "Antarctica", "Antarctica/Palmer",           "UTC -03:00" },
            { "AQ", "Antarctica", "Antarctica/Rothera",          "UTC -03:00" },
            { "AQ", "Antarctica", "Antarctica/Syowa",            "UTC +03:00" },
            { "AQ", "Antarctica", "Antarctica/Troll",            "UTC +02:00" },
            { "AQ", "Antarctica", "Antarctica/Vostok",           "UTC +06:00" },
            { "AG", "Antigua and Barbuda", "America/Antigua",    "UTC -04:00" },
            { "AR", "Argentina", "America/Argentina/Buenos_Aires",     "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/Catamarca",        "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/Cordoba",          "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/Jujuy",            "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/La_Rioja",         "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/Mendoza",          "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/Rio_Gallegos",     "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/Salta",            "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/San_Juan",         "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/San_Luis",         "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/Tucuman",          "UTC -03:00" },
            { "AR", "Argentina", "America/Argentina/Ushuaia",          "UTC -03:00" },
            { "AM", "Armenia", "Asia/Yerevan",                   "UTC +04:00" },
            { "AW", "Aruba", "America/Aruba",                    "UTC -04:00" },
            { "AU", "Australia", "Australia/Sydney",             "UTC +10:00" },
            { "AU", "Australia", "Antarctica/Macquarie",         "UTC +11:00" },
            { "AU", "Australia", "Australia/Adelaide",           "UTC +09:30" },
            { "AU", "Australia", "Australia/Brisbane",           "UTC +10:00" },
            { "AU", "Australia", "Australia/Broken_Hill",        "UTC +09:30" },
            { "AU", "Australia", "Australia/Currie",             "UTC +10:00" },
            { "AU", "Australia", "Australia/Darwin",             "UTC +09:30" },
            { "AU", "Australia", "Australia/Eucla",              "UTC +08:45" },
            { "AU", "Australia", "Australia/Hobart",             "UTC +10:00" },
            { "AU", "Australia", "Australia/Lindeman",           "UTC +10:00" },
            { "AU", "Australia", "Australia/Lord_Howe",          "UTC +10:30" },
            { "AU", "Australia", "Australia/Melbourne",          "UTC +10:00" },
            { "AU", "Australia", "Australia/Perth",              "UTC +08:00" },
            { "AT", "Austria", "Europe/Vienna",                  "UTC +02:00" },
            { "AZ", "Azerbaijan", "Asia/Baku",                   "UTC +04:00" },
            { "BS", "Bahamas", "America/Nassau",                 "UTC -04:00" },
            { "BH", "Bahrain", "Asia/Bahrain",                   "UTC +03:00" },
            { "BD", "Bangladesh", "Asia/Dhaka",                  "UTC +06:00" },
            { "BB", "Barbados", "America/Barbados",              "UTC -04:00" },
            { "BY", "Belarus", "Europe/Minsk",                   "UTC +03:00" },
            { "BE", "Belgium", "Europe/Brussels",                "UTC +02:00" },
            { "BZ", "Belize", "America/Belize",                  "UTC -06:00" },
            { "BJ", "Benin", "Africa/Porto-Novo",                "UTC +01:00" },
            { "BM", "Bermuda", "Atlantic/Bermuda",               "UTC -03:00" },
            { "BT", "Bhutan", "Asia/Thimphu",                    "UTC +06:00" },
            { "BO", "Bolivia", "America/La_Paz",                 "UTC -04:00" },
            { "BQ", "Bonaire, Saint Eustatius and Saba", "America/Kralendijk",    "UTC -04:00" },
            { "BA", "Bosnia and Herzegovina", "Europe/Sarajevo", "UTC +02:00" },
            { "BW", "Botswana", "Africa/Gaborone",               "UTC +02:00" },
            { "BR", "Brazil", "America/Sao_Paulo",               "UTC -03:00" },
            { "BR", "Brazil", "America/Araguaina",               "UTC -03:00" },
            { "BR", "Brazil", "America/Bahia",                   "UTC -03:00" },
            { "BR", "Brazil", "America/Belem",                   "UTC -03:00" },
            { "BR", "Brazil", "America/Boa_Vista",               "UTC -04:00" },
            { "BR", "Brazil", "America/Campo_Grande",            "UTC -04:00" },
            { "BR", "Brazil", "America/Cuiaba",                  "UTC -04:00" },
            { "BR", "Brazil", "America/Eirunepe",                "UTC -05:00" },
            { "BR", "Brazil", "America/Fortaleza",               "UTC -03:00" },
            { "BR", "Brazil", "America/Maceio",                  "UTC -03:00" },
            { "BR", "Brazil", "America/Manaus",                  "UTC -04:00" },
            { "BR", "Brazil", "America/Noronha",                 "UTC -02:00" },
            { "BR", "Brazil", "America/Porto_Velho",             "UTC -04:00" },
            { "BR", "Brazil", "America/Recife",                  "UTC -03:00" },
            { "BR", "Brazil", "America/Rio_Branco",              "UTC -05:00" },
            { "BR", "Brazil", "America/Santarem",                "UTC -03:00" },
            { "IO", "British Indian Ocean Territory", "Indian/Chagos",      "UTC +06:00" },
            { "VG", "British Virgin Islands", "America/Tortola", "UTC -04:00" },
            { "BN", "Brunei", "Asia/Brunei",                     "UTC +08:00" },
            { "BG", "Bulgaria", "Europe/Sofia",                  "UTC +03:00" },
            { "BF", "Burkina Faso", "Africa/Ouagadougou",        "UTC" },
            { "BI", "Burundi", "Africa/Bujumbura",               "UTC +02:00" },
            { "KH", "Cambodia", "Asia/Phnom_Penh",               "UTC +07:00" },
            { "CM", "Cameroon", "Africa/Douala",                 "UTC +01:00" },
            { "CA", "Canada", "America/Toronto",                 "UTC -04:00" },
            { "CA", "Canada", "America/Atikokan",                "UTC -05:00" },
            { "CA", "Canada", "America/Blanc-Sablon",            "UTC -04:00" },
            { "CA", "Canada", "America/Cambridge_Bay",           "UTC -06:00" },
            { "CA", "Canada", "America/Creston",                 "UTC -07:00" },
            { "CA", "Canada", "America/Dawson",                  "UTC -07:00" },
            { "CA", "Canada", "America/Dawson_Creek",            "UTC -07:00" },
            { "CA", "Canada", "America/Edmonton",                "UTC -06:00" },
            { "CA", "Canada", "America/Fort_Nelson",             "UTC -07:00" },
            { "CA", "Canada", "America/Glace_Bay",               "UTC -03:00" },
            { "CA", "Canada", "America/Goose_Bay",               "UTC -03:00" },
            { "CA", "Canada", "America/Halifax",                 "UTC -03:00" },
            { "CA", "Canada", "America/Inuvik",                  "UTC -06:00" },
            { "CA", "Canada", "America/Iqaluit",                 "UTC -04:00" },
            { "CA", "Canada", "America/Moncton",                 "UTC -03:00" },
            { "CA", "Canada", "America/Nipigon",                 "UTC -04:00" },
            { "CA", "Canada", "America/Pangnirtung",             "UTC -04:00" },
            { "CA", "Canada", "America/Rainy_River",             "UTC -05:00" },
            { "CA", "Canada", "America/Rankin_Inlet",            "UTC -05:00" },
            { "CA", "Canada", "America/Regina",                  "UTC -06:00" },
            { "CA", "Canada", "America/Resolute",                "UTC -05:00" },
            { "CA", "Canada", "America/St_Johns",                "UTC -02:30" },
            { "CA", "Canada", "America/Swift_Current",           "UTC -06:00" },
            { "CA", "Canada", "America/Thunder_Bay",             "UTC -04:00" },
            { "CA", "Canada", "America/Vancouver",               "UTC -07:00" },
            { "CA", "Canada", "America/Whitehorse",              "UTC -07:00" },
            { "CA", "Canada", "America/Winnipeg",                "UTC -05:00" },
            { "CA", "Canada", "America/Yellowknife",             "UTC -06:00" },
            { "CV", "Cape Verde", "Atlantic/Cape_Verde",         "UTC -01:00" },
            { "KY", "Cayman Islands", "America/Cayman",          "UTC -05:00" },
            { "CF", "Central African Republic", "Africa/Bangui", "UTC +01:00" },
            { "TD", "Chad", "Africa/Ndjamena",                   "UTC +01:00" },
            { "CL", "Chile", "America/Santiago",                 "UTC -03:00" },
            { "CL", "Chile", "America/Punta_Arenas",             "UTC -03:00" },
            { "CL", "Chile", "Pacific/Easter",                   "UTC -05:00" },
            { "CN", "China", "Asia/Shanghai",                    "UTC +08:00" },
            { "CN", "China", "Asia/Urumqi",                      "UTC +06:00" },
            { "CX", "Christmas Island", "Indian/Christmas",      "UTC +07:00" },
            { "CC", "Cocos Islands", "Indian/Cocos",             "UTC +06:30" },
            { "CO", "Colombia", "America/Bogota",                "UTC -05:00" },
            { "KM", "Comoros", "Indian/Comoro",                  "UTC +03:00" },
            { "CK", "Cook Islands", "Pacific/Rarotonga",         "UTC -10:00" },
            { "CR", "Costa Rica", "America/Costa_Rica",          "UTC -06:00" },
            { "HR", "Croatia", "Europe/Zagreb",                  "UTC +02:00" },
            { "CU", "Cuba", "America/Havana",                    "UTC -04:00" },
            { "CW", "Curaçao", "America/Curacao",       "UTC -04:00" },
            { "CY", "Cyprus", "Asia/Nicosia",                    "UTC +03:00" },
            { "CY", "Cyprus", "Asia/Famagusta",                  "UTC +03:00" },
            { "CZ", "Czech Republic", "Europe/Prague",           "UTC +02:00" },
            { "CD", "Democratic Republic of the Congo", "Africa/Kinshasa",         "UTC +01:00" },
            { "CD", "Democratic Republic of the Congo", "Africa/Lubumbashi",       "UTC +02:00" },
            { "DK", "Denmark", "Europe/Copenhagen",              "UTC +02:00" },
            { "DJ", "Djibouti", "Africa/Djibouti",               "UTC +03:00" },
            { "DM", "Dominica", "America/Dominica",              "UTC -04:00" },
            { "DO", "Dominican Republic", "America/Santo_Domingo", "UTC -04:00" },
            { "TL", "East Timor", "Asia/Dili",                   "UTC +09:00" },
            { "EC", "Ecuador", "America/Guayaquil",              "UTC -05:00" },
            { "EC", "Ecuador", "Pacific/Galapagos",              "UTC -06:00" },
            { "EG", "Egypt", "Africa/Cairo",                     "UTC +02:00" },
            { "SV", "El Salvador", "America/El_Salvador",        "UTC -06:00" },
            { "GQ", "Equatorial Guinea", "Africa/Malabo",        "UTC +01:00" },
            { "ER", "Eritrea", "Africa/Asmara",                  "UTC +03:00" },
            { "EE", "Estonia", "Europe/Tallinn",                 "UTC +03:00" },
            { "ET", "Ethiopia", "Africa/Addis_Ababa",            "UTC +03:00" },
            { "FK", "Falkland Islands", "Atlantic/Stanley",      "UTC -03:00" },
            { "FO", "Faroe Islands", "Atlantic/Faroe",           "UTC +01:00" },
            { "FJ", "Fiji", "Pacific/Fiji",                      "UTC +12:00" },
            { "FI", "Finland", "Europe/Helsinki",                "UTC +03:00" },
            { "FR", "France", "Europe/Paris",                    "UTC +02:00" },
            { "GF", "French Guiana", "America/Cayenne",          "UTC -03:00" },
            { "PF", "French Polynesia", "Pacific/Tahiti",        "UTC -10:00" },
            { "PF", "French Polynesia", "Pacific/Gambier",       "UTC -09:00" },
            { "PF", "French Polynesia", "Pacific/Marquesas",     "UTC -09:30" },
            { "TF", "French Southern Territories", "Indian/Kerguelen",      "UTC +05:00" },
            { "GA", "Gabon", "Africa/Libreville",                "UTC +01:00" },
            { "GM", "Gambia", "Africa/Banjul",                   "UTC" },
            { "GE", "Georgia", "Asia/Tbilisi",                   "UTC +04:00" },
            { "DE", "Germany", "Europe/Berlin",                  "UTC +02:00" },
            { "DE", "Germany", "Europe/Busingen",                "UTC +02:00" },
            { "GH", "Ghana", "Africa/Accra",                     "UTC" },
            { "GI", "Gibraltar", "Europe/Gibraltar",             "UTC +02:00" },
            { "GR", "Greece", "Europe/Athens",                   "UTC +03:00" },
            { "GL", "Greenland", "America/Godthab",              "UTC -02:00" },
            { "GL", "Greenland", "America/Danmarkshavn",         "UTC" },
            { "GL", "Greenland", "America/Scoresbysund",         "UTC" },
            { "GL", "Greenland", "America/Thule",                "UTC -03:00" },
            { "GD", "Grenada", "America/Grenada",                "UTC -04:00" },
            { "GP", "Guadeloupe", "America/Guadeloupe",          "UTC -04:00" },
            { "GU", "Guam", "Pacific/Guam",                      "UTC +10:00" },
            { "GT", "Guatemala", "America/Guatemala",            "UTC -06:00" },
            { "GG", "Guernsey", "Europe/Guernsey",               "UTC +01:00" },
            { "GN", "Guinea", "Africa/Conakry",                  "UTC" },
            { "GW", "Guinea-Bissau", "Africa/Bissau",            "UTC" },
            { "GY", "Guyana", "America/Guyana",                  "UTC -04:00" },
            { "HT", "Haiti", "America/Port-au-Prince",           "UTC -04:00" },
            { "HN", "Honduras", "America/Tegucigalpa",           "UTC -06:00" },
            { "HK", "Hong Kong", "Asia/Hong_Kong",               "UTC +08:00" },
            { "HU", "Hungary", "Europe/Budapest",                "UTC +02:00" },
            { "IS", "Iceland", "Atlantic/Reykjavik",             "UTC" },
            { "IN", "India", "Asia/Kolkata",                     "UTC +05:30" },
            { "ID", "Indonesia", "Asia/Jakarta",                 "UTC +07:00" },
            { "ID", "Indonesia", "Asia/Jayapura",                "UTC +09:00" },
            { "ID", "Indonesia", "Asia/Makassar",                "UTC +08:00" },
            { "ID", "Indonesia", "Asia/Pontianak",               "UTC +07:00" },
            { "IR", "Iran", "Asia/Tehran",                       "UTC +03:30" },
            { "IQ", "Iraq", "Asia/Baghdad",                      "UTC +03:00" },
            { "IE", "Ireland", "Europe/Dublin",                  "UTC +01:00" },
            { "IM", "Isle of Man", "Europe/Isle_of_Man",         "UTC +01:00" },
            { "IL", "Israel", "Asia/Jerusalem",                  "UTC +03:00" },
            { "IT", "Italy", "Europe/Rome",                      "UTC +02:00" },
            { "CI", "Ivory Coast", "Africa/Abidjan",             "UTC" },
            { "JM", "Jamaica", "America/Jamaica",                "UTC -05:00" },
            { "JP", "Japan", "Asia/Tokyo",                       "UTC +09:00" },
            { "JE", "Jersey", "Europe/Jersey",                   "UTC +01:00" },
            { "JO", "Jordan", "Asia/Amman",                      "UTC +03:00" },
            { "KZ", "Kazakhstan", "Asia/Almaty",                 "UTC +06:00" },
            { "KZ", "Kazakhstan", "Asia/Aqtau",                  "UTC +05:00" },
            { "KZ", "Kazakhstan", "Asia/Aqtobe",                 "UTC +05:00" },
            { "KZ", "Kazakhstan", "Asia/Atyrau",                 "UTC +05:00" },
            { "KZ", "Kazakhstan", "Asia/Oral",                   "UTC +05:00" },
            { "KZ", "Kazakhstan", "Asia/Qyzylorda",              "UTC +06:00" },
            { "KE", "Kenya", "Africa/Nairobi",                   "UTC +03:00" },
            { "KI", "Kiribati", "Pacific/Tarawa",                "UTC +12:00" },
            { "KI", "Kiribati", "Pacific/Enderbury",             "UTC +13:00" },
            { "KI", "Kiribati", "Pacific/Kiritimati",            "UTC +14:00" },
            { "KW", "Kuwait", "Asia/Kuwait",                     "UTC +03:00" },
            { "KG", "Kyrgyzstan", "Asia/Bishkek",                "UTC +06:00" },
            { "LA", "Laos", "Asia/Vientiane",                    "UTC +07:00" },
            { "LV", "Latvia", "Europe/Riga",                     "UTC +03:00" },
            { "LB", "Lebanon", "Asia/Beirut",                    "UTC +03:00" },
            { "LS", "Lesotho", "Africa/Maseru",                  "UTC +02:00" },
            { "LR", "Liberia", "Africa/Monrovia",                "UTC" },
            { "LY", "Libya", "Africa/Tripoli",                   "UTC +02:00" },
            { "LI", "Liechtenstein", "Europe/Vaduz",             "UTC +02:00" },
            { "LT", "Lithuania", "Europe/Vilnius",               "UTC +03:00" },
            { "LU", "Luxembourg", "Europe/Luxembourg",           "UTC +02:00" },
            { "MO", "Macao", "Asia/Macau",                       "UTC +08:00" },
            { "MK", "Macedonia", "Europe/Skopje",                "UTC +02:00" },
            { "MG", "Madagascar", "Indian/Antananarivo",         "UTC +03:00" },
            { "MW", "Malawi", "Africa/Blantyre",                 "UTC +02:00" },
            { "MY", "Malaysia", "Asia/Kuala_Lumpur",             "UTC +08:00" },
            { "MY", "Malaysia", "Asia/Kuching",                  "UTC +08:00" },
            { "MV", "Maldives", "Indian/Maldives",               "UTC +05:00" },
            { "ML", "Mali", "Africa/Bamako",                     "UTC" },
            { "MT", "Malta", "Europe/Malta",                     "UTC +02:00" },
            { "MH", "Marshall Islands", "Pacific/Majuro",        "UTC +12:00" },
            { "MH", "Marshall Islands", "Pacific/Kwajalein",     "UTC +12:00" },
            { "MQ", "Martinique", "America/Martinique",          "UTC -04:00" },
            { "MR", "Mauritania", "Africa/Nouakchott",           "UTC" },
            { "MU", "Mauritius", "Indian/Mauritius",             "UTC +04:00" },
            { "YT", "Mayotte", "Indian/Mayotte",                 "UTC +03:00" },
            { "MX", "Mexico", "America/Mexico_City",             "UTC -05:00" },
            { "MX", "Mexico", "America/Bahia_Banderas",          "UTC -05:00" },
            { "MX", "Mexico", "America/Cancun",                  "UTC -05:00" },
            { "MX", "Mexico", "America/Chihuahua",               "UTC -06:00" },
            { "MX", "Mexico", "America/Hermosillo",              "UTC -07:00" },
            { "MX", "Mexico", "America/Matamoros",               "UTC -05:00" },
            { "MX", "Mexico", "America/Mazatlan",                "UTC -06:00" },
            { "MX", "Mexico", "America/Merida",                  "UTC -05:00" },
            { "MX", "Mexico", "America/Monterrey",               "UTC -05:00" },
            { "MX", "Mexico", "America/Ojinaga",                 "UTC -06:00" },
            { "MX", "Mexico", "America/Tijuana",                 "UTC -07:00" },
            { "FM", "Micronesia", "Pacific/Chuuk",               "UTC +10:00" },
            { "FM", "Micronesia", "Pacific/Kosrae",              "UTC +11:00" },
            { "FM", "Micronesia", "Pacific/Pohnpei",             "UTC +11:00" },
            { "MD", "Moldova", "Europe/Chisinau",                "UTC +03:00" },
            { "MC", "Monaco", "Europe/Monaco",                   "UTC +02:00" },
            { "MN", "Mongolia", "Asia/Ulaanbaatar",              "UTC +08:00" },
            { "MN", "Mongolia", "Asia/Choibalsan",               "UTC +08:00" },
            { "MN", "Mongolia", "Asia/Hovd",                     "UTC +07:00" },
            { "ME", "Montenegro", "Europe/Podgorica",            "UTC +02:00" },
            { "MS", "Montserrat", "America/Montserrat",          "UTC -04:00" },
            { "MA", "Morocco", "Africa/Casablanca",              "UTC +01:00" },
            { "MZ", "Mozambique", "Africa/Maputo",               "UTC +02:00" },
            { "MM", "Myanmar", "Asia/Yangon",                    "UTC +06:30" },
            { "NA", "Namibia", "Africa/Windhoek",                "UTC +02:00" },
            { "NR", "Nauru", "Pacific/Nauru",                    "UTC +12:00" },
            { "NP", "Nepal", "Asia/Kathmandu",                   "UTC +05:45" },
            { "NL", "Netherlands", "Europe/Amsterdam",           "UTC +02:00" },
            { "NC", "New Caledonia", "Pacific/Noumea",           "UTC +11:00" },
            { "NZ", "New Zealand", "Pacific/Auckland",           "UTC +13:00" },
            { "NZ", "New Zealand", "Pacific/Chatham",            "UTC +13:45" },
            { "NI", "Nicaragua", "America/Managua",              "UTC -06:00" },
            { "NE", "Niger", "Africa/Niamey",                    "UTC +01:00" },
            { "NG", "Nigeria", "Africa/Lagos",                   "UTC +01:00" },
            { "NU", "Niue", "Pacific/Niue",                      "UTC -11:00" },
            { "NF", "Norfolk Island", "Pacific/Norfolk",         "UTC +11:00" },
            { "KP", "North Korea", "Asia/Pyongyang",             "UTC +09:00" },
            { "MP", "Northern Mariana Islands", "Pacific/Saipan", "UTC +10:00" },
            { "NO", "Norway", "Europe/Oslo",                     "UTC +02:00" },
            { "OM", "Oman", "Asia/Muscat",                       "UTC +04:00" },
            { "PK", "Pakistan", "Asia/Karachi",                  "UTC +05:00" },
            { "PW", "Palau", "Pacific/Palau",                    "UTC +09:00" },
            { "PS", "Palestinian Territory", "Asia/Gaza",        "UTC +03:00" },
            { "PS", "Palestinian Territory", "Asia/Hebron",      "UTC +03:00" },
            { "PA", "Panama", "America/Panama",                  "UTC -05:00" },
            { "PG", "Papua New Guinea", "Pacific/Port_Moresby",  "UTC +10:00" },
            { "PG", "Papua New Guinea", "Pacific/Bougainville",  "UTC +11:00" },
            { "PY", "Paraguay", "America/Asuncion",              "UTC -04:00" },
            { "PE", "Peru", "America/Lima",                      "UTC -05:00" },
            { "PH", "Philippines", "Asia/Manila",                "UTC +08:00" },
            { "PN", "Pitcairn", "Pacific/Pitcairn",              "UTC -08:00" },
            { "PL", "Poland", "Europe/Warsaw",                   "UTC +02:00" },
            { "PT", "Portugal", "Europe/Lisbon",                 "UTC +01:00" },
            { "PT", "Portugal", "Atlantic/Azores",               "UTC" },
            { "PT", "Portugal", "Atlantic/Madeira",              "UTC +01:00" },
            { "PR", "Puerto Rico", "America/Puerto_Rico",        "UTC -04:00" },
            { "QA", "Qatar",  "Asia/Qatar",                      "UTC +03:00" },
            { "CG", "Republic of the Congo", "Africa/Brazzaville","UTC +01:00" },
            { "RE", "Reunion", "Indian/Reunion",                 "UTC +04:00" },
            { "RO", "Romania", "Europe/Bucharest",               "UTC +03:00" },
            { "RU", "Russia", "Europe/Moscow",                   "UTC +03:00" },
            { "RU", "Russia", "Asia/Anadyr",                     "UTC +12:00" },
            { "RU", "Russia", "Asia/Barnaul",                    "UTC +07:00" },
            { "RU", "Russia", "Asia/Chita",                      "UTC +09:00" },
            { "RU", "Russia", "Asia/Irkutsk",                    "UTC +08:00" },
            { "RU", "Russia", "Asia/Kamchatka",                  "UTC +12:00" },
            { "RU", "Russia", "Asia/Khandyga",                   "UTC +09:00" },
            { "RU", "Russia", "Asia/Krasnoyarsk",                "UTC +07:00" },
            { "RU", "Russia", "Asia/Magadan",                    "UTC +11:00" },
            { "RU", "Russia", "Asia/Novokuznetsk",               "UTC +07:00" },
            { "RU", "Russia", "Asia/Novosibirsk",                "UTC +07:00" },
            { "RU", "Russia", "Asia/Omsk",                       "UTC +06:00" },
            { "RU", "Russia", "Asia/Sakhalin",                   "UTC +11:00" },
            { "RU", "Russia", "Asia/Srednekolymsk",              "UTC +11:00" },
            { "RU", "Russia", "Asia/Tomsk",                      "UTC +07:00" },
            { "RU", "Russia", "Asia/Ust-Nera",                   "UTC +10:00" },
            { "RU", "Russia", "Asia/Vladivostok",                "UTC +10:00" },
            { "RU", "Russia", "Asia/Yakutsk",                    "UTC +09:00" },
            { "RU", "Russia", "Asia/Yekaterinburg",              "UTC +05:00" },
            { "RU", "Russia", "Europe/Astrakhan",                "UTC +04:00" },
            { "RU", "Russia", "Europe/Kaliningrad",              "UTC +02:00" },
            { "RU", "Russia", "Europe/Kirov",                    "UTC +03:00" },
            { "RU", "Russia", "Europe/Samara",                   "UTC +04:00" },
            { "RU", "Russia", "Europe/Saratov",                  "UTC +04:00" },
            { "RU", "Russia", "Europe/Simferopol",               "UTC +03:00" },
            { "RU", "Russia", "Europe/Ulyanovsk",                "UTC +04:00" },
            { "RU", "Russia", "Europe/Volgograd",                "UTC +03:00" },
            { "RW", "Rwanda", "Africa/Kigali",                   "UTC +02:00" },
            { "BL", "Saint Barthélemy", "America/St_Barthelemy", "UTC -04:00" },
            { "SH", "Saint Helena", "Atlantic/St_Helena",        "UTC" },
            { "KN", "Saint Kitts and Nevis", "America/St_Kitts", "UTC -04:00" },
            { "LC", "Saint Lucia", "America/St_Lucia",           "UTC -04:00" },
            { "MF", "Saint Martin", "America/Marigot",           "UTC -04:00" },
            { "PM", "Saint Pierre and Miquelon", "America/Miquelon","UTC -02:00" },
            { "VC", "Saint Vincent and the Grenadines", "America/St_Vincent",     "UTC -04:00" },
            { "WS", "Samoa", "Pacific/Apia",                     "UTC +14:00" },
            { "SM", "San Marino", "Europe/San_Marino",           "UTC +02:00" },
            { "ST", "Sao Tome and Principe", "Africa/Sao_Tome",  "UTC +01:00" },
            { "SA", "Saudi Arabia", "Asia/Riyadh",               "UTC +03:00" },
            { "SN", "Senegal", "Africa/Dakar",                   "UTC" },
            { "RS", "Serbia", "Europe/Belgrade",                 "UTC +02:00" },
            { "SC", "Seychelles", "Indian/Mahe",                 "UTC +04:00" },
            { "SL", "Sierra Leone", "Africa/Freetown",           "UTC" },
            { "SG", "Singapore", "Asia/Singapore",               "UTC +08:00" },
            { "SX", "Sint Maarten", "America/Lower_Princes",     "UTC -04:00" },
            { "SK", "Slovakia", "Europe/Bratislava",             "UTC +02:00" },
            { "SI", "Slovenia", "Europe/Ljubljana",              "UTC +02:00" },
            { "SB", "Solomon Islands", "Pacific/Guadalcanal",    "UTC +11:00" },
            { "SO", "Somalia", "Africa/Mogadishu",               "UTC +03:00" },
            { "ZA", "South Africa", "Africa/Johannesburg",       "UTC +02:00" },
            { "GS", "South Georgia and the South Sandwich Islands", "Atlantic/South_Georgia", "UTC -02:00" },
            { "KR", "South Korea", "Asia/Seoul",                 "UTC +09:00" },
            { "SS", "South Sudan", "Africa/Juba",                "UTC +03:00" },
            { "ES", "Spain", "Europe/Madrid",                    "UTC +02:00" },
            { "ES", "Spain", "Africa/Ceuta",                     "UTC +02:00" },
            { "ES", "Spain", "Atlantic/Canary",                  "UTC +01:00" },
            { "LK", "Sri Lanka", "Asia/Colombo",                 "UTC +05:30" },
            { "SD", "Sudan", "Africa/Khartoum",                  "UTC +02:00" },
            { "SR", "Suriname", "America/Paramaribo",            "UTC -03:00" },
            { "SJ", "Svalbard and Jan Mayen", "Arctic/Longyearbyen", "UTC +02:00" },
            { "SZ", "Swaziland", "Africa/Mbabane",               "UTC +02:00" },
            { "SE", "Sweden", "Europe/Stockholm",                "UTC +02:00" },
            { "CH", "Switzerland", "Europe/Zurich",              "UTC +02:00" },
            { "SY", "Syria", "Asia/Damascus",                    "UTC +03:00" },
            { "TW", "Taiwan", "Asia/Taipei",                     "UTC +08:00" },
            { "TJ", "Tajikistan", "Asia/Dushanbe",               "UTC +05:00" },
            { "TZ", "Tanzania", "Africa/Dar_es_Salaam",          "UTC +03:00" },
            { "TH", "Thailand", "Asia/Bangkok",                  "UTC +07:00" },
            { "TG", "Togo", "Africa/Lome",                       "UTC" },
            { "TK", "Tokelau", "Pacific/Fakaofo",                "UTC +13:00" },
            { "TO", "Tonga", "Pacific/Tongatapu",                "UTC +13:00" },
            { "TT", "Trinidad and Tobago", "America/Port_of_Spain","UTC -04:00" },
            { "TN", "Tunisia", "Africa/Tunis",                   "UTC +01:00" },
            { "TR", "Turkey", "Europe/Istanbul",                 "UTC +03:00" },
            { "TM", "Turkmenistan", "Asia/Ashgabat",             "UTC +05:00" },
            { "TC", "Turks and Caicos Islands", "America/Grand_Turk", "UTC -04:00" },
            { "TV", "Tuvalu", "Pacific/Funafuti",                "UTC +12:00" },
            { "VI", "U.S. Virgin Islands", "America/St_Thomas",  "UTC -04:00" },
            { "UG", "Uganda", "Africa/Kampala",                  "UTC +03:00" },
            { "UA", "Ukraine", "Europe/Kiev",                    "UTC +03:00" },
            { "UA", "Ukraine", "Europe/Uzhgorod",                "UTC +03:00" },
            { "UA", "Ukraine", "Europe/Zaporozhye",              "UTC +03:00" },
            { "AE", "United Arab Emirates", "Asia/Dubai",        "UTC +04:00" },
            { "GB", "United Kingdom", "Europe/London",           "UTC +01:00" },
            { "US", "United States", "America/New_York",         "UTC -04:00" },
            { "US", "United States", "America/Adak",             "UTC -09:00" },
            { "US", "United States", "America/Anchorage",        "UTC -08:00" },
            { "US", "United States", "America/Boise",            "UTC -06:00" },
            { "US", "United States", "America/Chicago",          "UTC -05:00" },
            { "US", "United States", "America/Denver",           "UTC -06:00" },
            { "US", "United States", "America/Detroit",          "UTC -04:00" },
            { "US", "United States", "America/Indiana/Indianapolis","UTC -04:00" },
            { "US", "United States", "America/Indiana/Knox",     "UTC -05:00" },
            { "US", "United States", "America/Indiana/Marengo",  "UTC -04:00" },
            { "US", "United States", "America/Indiana/Petersburg","UTC -04:00" },
            { "US", "United States", "America/Indiana/Tell_City","UTC -05:00" },
            { "US", "United States", "America/Indiana/Vevay",    "UTC -04:00" },
            { "US", "United States", "America/Indiana/Vincennes","UTC -04:00" },
            { "US", "United States", "America/Indiana/Winamac",  "UTC -04:00" },
            { "US", "United States", "America/Juneau",           "UTC -08:00" },
            { "US", "United States", "America/Kentucky/Louisville", "UTC -04:00" },
            { "US", "United States", "America/Kentucky/Monticello", "UTC -04:00" },
            { "US", "United States", "America/Los_Angeles",      "UTC -07:00" },
            { "US", "United States", "America/Menominee",        "UTC -05:00" },
            { "US", "United States", "America/Metlakatla",       "UTC -08:00" },
            { "US", "United States", "America/Nome",             "UTC -08:00" },
            { "US", "United States", "America/North_Dakota/Beulah", "UTC -05:00" },
            { "US", "United States", "America/North_Dakota/Center", "UTC -05:00" },
            { "US", "United States", "America/North_Dakota/New_Salem", "UTC -05:00" },
            { "US", "United States", "America/Phoenix",          "UTC -07:00" },
            { "US", "United States", "America/Sitka",            "UTC -08:00" },
            { "US", "United States", "America/Yakutat",          "UTC -08:00" },
            { "US", "United States", "Pacific/Honolulu",         "UTC -10:00" },
            { "UM", "United States Minor Outlying Islands", "Pacific/Midway",         "UTC -11:00" },
            { "UM", "United States Minor Outlying Islands", "Pacific/Wake",           "UTC +12:00" },
            { "UY", "Uruguay", "America/Montevideo",             "UTC -03:00" },
            { "UZ", "Uzbekistan", "Asia/Tashkent",               "UTC +05:00" },
            { "UZ", "Uzbekistan", "Asia/Samarkand",              "UTC +05:00" },
            { "VU", "Vanuatu", "Pacific/Efate",                  "UTC +11:00" },
            { "VA", "Vatican", "Europe/Vatican",                 "UTC +02:00" },
            { "VE", "Venezuela", "America/Caracas",              "UTC -04:00" },
            { "VN", "Vietnam", "Asia/Ho_Chi_Minh",               "UTC +07:00" },
            { "WF", "Wallis and Futuna", "Pacific/Wallis",       "UTC +12:00" },
            { "EH", "Western Sahara", "Africa/El_Aaiun",         "UTC +01:00" },
            { "YE", "Yemen", "Asia/Aden",                        "UTC +03:00" },
            { "ZM", "Zambia", "Africa/Lusaka",                   "UTC +02:00" },
            { "ZW", "Zimbabwe", "Africa/Harare",                 "UTC +02:00" }
    };
}
