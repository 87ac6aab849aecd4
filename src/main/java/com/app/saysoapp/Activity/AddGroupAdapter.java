/*
 * Shows device contacts in a RecyclerView where tapping a row toggles that contact's SID in a
 * selection list, shows or hides a tick, and passes the whole selection to a DataTransferInterface
 * after every change. filterList swaps the displayed list but keeps the selection, so ticks
 * survive a search. Each holder also forwards root-view clicks to a RecyclerViewClickListener and
 * gives the first letter of a name as the fast-scroll bubble title. Private helpers turn a phone
 * number into a country display name with libphonenumber: format to E164, parse again, map the
 * country code to a region, then to a localized name.
 */
package com.app.saysoapp.Activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Common.DataTransferInterface;
import com.app.saysoapp.Common.RecyclerViewClickListener;
import com.app.saysoapp.R;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddGroupAdapter extends RecyclerView.Adapter<AddGroupAdapter.MyViewHolder> {

    Context context;
    private List<ContactPojo> contactList;
    private Boolean Clicked;
    private DataTransferInterface dtInterface;
    private RecyclerViewClickListener recyclerViewClickListener;

    /**
     * Holds contact SIDs, not positions, so a selection stays valid when filterList swaps or
     * reorders contactList; the same list object is passed to dtInterface on each change.
     */
    private ArrayList<String> selectedHorizontalList = new ArrayList<>();
    private Dialog dialog;

    // declare constructor
    AddGroupAdapter(Context context, List<ContactPojo> contactList, String mob, String uid, DataTransferInterface dtInterface,
                    RecyclerViewClickListener recyclerViewClickListener) {
        //Constructor
        this.context = context;
        // Kept by reference: the adapter shows whatever list it is given until filterList replaces
        // it.
        this.contactList = contactList;
        this.dtInterface = dtInterface;
        this.recyclerViewClickListener = recyclerViewClickListener;
    }

    /**
     * Returns the full contact name at position; the printed first letter needs a non-empty name,
     * because substring(0,1) throws on an empty string.
     */
    public String getItem(int position) {
        String contactName = contactList.get(position).getContactName();
        System.out.println("GetItem retirn = " + contactName.substring(0,1));
        return contactName;
    }


    /**
     * Replaces the shown list and redraws every row; selectedHorizontalList is untouched, so
     * contacts picked before a search stay picked.
     */
    public void filterList(ArrayList<ContactPojo> filteredList) {
        contactList = filteredList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_contact_view, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The contact is captured per bind, so the click listener below acts on the contact shown
        // at bind time.
        final ContactPojo contact = contactList.get(position);

        holder.contactname.setText(contact.getContactName());

        holder.contactnumber.setText(contact.getContactNumber());

        if (contact.getContactImage() != null) {
            holder.contactImage.setImageBitmap(contact.getContactImage());
        } else {
            // Contacts with no bitmap get the bundled placeholder image.
            Picasso.with(context).load(R.drawable.image).into(holder.contactImage);
        }
        // The tick follows the selection, so a filtered list shows it on the picked contacts only.
        holder.imageAddedTick.setVisibility(selectedHorizontalList.contains(contact.getContactSID()) ? View.VISIBLE : View.INVISIBLE);

        holder.parentlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selection is keyed on SID, so two entries sharing a SID toggle together.
                String contactSid = contact.getContactSID();
                String countryName = getCountryNameOfPhoneNumber((String) holder.contactnumber.getText());
                String finalContactNumber = (String) holder.contactnumber.getText();


                // Toggle: an unpicked SID is added and ticked, a picked one is removed and
                // unticked; both branches push the updated list, so the receiver always sees the
                // current selection.
                if (!selectedHorizontalList.contains(contactSid)) {
                    Toast.makeText(context, "IF Add =" + contactSid, Toast.LENGTH_SHORT).show();
                    selectedHorizontalList.add(contactSid);
                    dtInterface.setValues(selectedHorizontalList);
                    holder.imageAddedTick.setVisibility(View.VISIBLE);
                } else if (selectedHorizontalList.contains(contactSid)) {
                    Toast.makeText(context, "Else If Remove =" + contactSid, Toast.LENGTH_SHORT).show();
                    selectedHorizontalList.remove(contactSid);
                    dtInterface.setValues(selectedHorizontalList);
                    int index = holder.getLayoutPosition();
                    holder.imageAddedTick.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SectionTitleProvider{

        public TextView contactname, contactnumber;
        ImageView contactImage, imageAddedTick;

        LinearLayout parentlayout;

        MyViewHolder(View view) {
            super(view);

            parentlayout = view.findViewById(R.id.parentlayoutLL);
            contactname = view.findViewById(R.id.tvContactName);
            contactnumber = view.findViewById(R.id.tvPhoneNumber);
            contactImage = view.findViewById(R.id.ivContactImage);
            imageAddedTick = view.findViewById(R.id.imageAdded);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current layout position and true to the shared listener,
            // separately from the tick toggle set in onBindViewHolder.
            recyclerViewClickListener.recyclerViewListClicked(view, getLayoutPosition(), true);
        }

        @Override
        public String getSectionTitle(int position) {
            //this String will be shown as a bubble for specified position
            System.out.println("GetItem details = " + getItem(position).substring(0,1));
           // The fast-scroll bubble shows the first character of the name at that position; for
           // example, "Anna" gives "A".
           return getItem(position).substring(0,1);
        }
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Formats a non-empty number into formatRequired and returns an empty string if libphonenumber
     * cannot parse it. Without a leading plus, the device's country supplies the region, so a
     * local number is read as belonging to that country. With a plus, the region is "ZZ"
     * (unknown), and the country code written in the number decides the region.
     */
    private String convertPhoneNumber(String number, PhoneNumberUtil.PhoneNumberFormat formatRequired) {

        String PhoneNumberInFormat = "";

        // get the phone number util instance.
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        // if we don't have the + plus symbol in front of number.
        if (!number.substring(0, 1).equals("+")) {
            try {
                // get object of PhoneNumber class by parsing the number with the default country of the device.
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, Locale.getDefault().getCountry().toUpperCase());

                // convert the number to the format required
                PhoneNumberInFormat = phoneNumberUtil.format(phoneNumber, formatRequired);

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else { // if + present in front of number

            try {
                // just parse the number
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, "ZZ");

                //convert it to format required
                PhoneNumberInFormat = phoneNumberUtil.format(phoneNumber, formatRequired);

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }

        //return the formatted number, or empty if parsing failed.
        return PhoneNumberInFormat;
    }

    private String getRegionOfPhoneNumber(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // Normalising to E164 gives a plus-prefixed string, so parsing with "ZZ" below can read
        // the country code; if formatting failed, the empty string makes that parse throw,
        // phoneNumber stays null and the result is empty.
        String E164Number = convertPhoneNumber(number, PhoneNumberUtil.PhoneNumberFormat.E164);

        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneUtil.parse(E164Number, "ZZ");
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        String regionCode = "";
        if (phoneNumber != null) {
            // Maps the calling code to its main region; for example, 33 gives "FR". A code shared
            // by several regions, such as 1, yields only its main region.
            regionCode = phoneUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
        }
        return regionCode;
    }

    private String getCountryNameOfPhoneNumber(String number) {
        String regionCodeString = getRegionOfPhoneNumber(number);
        String countryName = "";
        // An empty region code, from a failed parse, skips the Locale lookup and returns an empty
        // name.
        if (!regionCodeString.equals("")) {
            // A Locale with no language and only this region lets getDisplayCountry name the
            // country in the device language; for example, "FR" becomes "France" on an English
            // device.
            Locale l = new Locale("", regionCodeString);
            countryName = l.getDisplayCountry(Locale.getDefault());

        } else {
            countryName = "";
        }
        return countryName;
    }

    /**
     * Every position reports its own view type, so a holder is only rebound to the position it was
     * created for. After a filter that position may hold another contact; onBindViewHolder sets
     * the tick from the selection.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


}
