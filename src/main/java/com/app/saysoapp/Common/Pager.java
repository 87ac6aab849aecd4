/*
 * Supplies the fragments of a tabbed pager: a contact list at position 0 and a contact group
 * screen at position 1. The group screen receives the user id and mobile number through its
 * arguments bundle, and the page count is whatever tabCount the caller passes.
 */
package com.app.saysoapp.Common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.saysoapp.Fragments.ContactGroupFragment;
import com.app.saysoapp.Fragments.ContactListFragment;

public class Pager extends FragmentStatePagerAdapter {
    private int tabCount;
    private String userID, mobileNumber;

    //Constructor to the class
    public Pager(FragmentManager fm, int tabCount, String userID, String mobileNumber) {
        super(fm);
        //Initializing tab count
        this.tabCount= tabCount;
        this.userID= userID;
        this.mobileNumber= mobileNumber;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 produce a fragment, and any other position returns null;
        // FragmentStatePagerAdapter may call this again after destroying a page, so each call
        // builds a new instance.
        switch (position) {
            case 0:
                return new ContactListFragment();
            case 1:
                ContactGroupFragment tab2 = new ContactGroupFragment();
                Bundle bundle2 = new Bundle(); // Send UserID
                bundle2.putString("userID",userID);
                bundle2.putString("userMobileNumber",mobileNumber);
                tab2.setArguments(bundle2);
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
