/*
 * Sets up a two-tab pager of contacts and groups for one user, whose mobile number and user id
 * come from the intent or from stored preferences. TabLayout and ViewPager are kept in step both
 * ways, so a swipe moves the selected tab and a tab tap moves the page. The bottom navigation
 * marks this screen's item and moves to the main page or to group creation.
 */
package com.app.saysoapp.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.Pager;
import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

/**
 * Two tabs over Pager: the contacts (tab 0) and the groups (tab 1) of the signed-in user.
 */
public class Pick_ContactsActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    String cmMB, cmUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contacts);

        cmMB = getIntent().getStringExtra("cmMB");
        cmUID = getIntent().getStringExtra("cmUID");
        // AddGroupActivity passes only cmUID; the signed-in user's own values fill the gaps,
        // here and in the intent that the contacts tab reads.
        SharedPreferences sharedPreferences = getSharedPreferences(Utils.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (cmMB == null) {
            cmMB = sharedPreferences.getString("mobile", "");
        }
        if (cmUID == null) {
            cmUID = sharedPreferences.getString(String.valueOf(Config.MOBILE_SHARED_USID), "");
        }
        // This has to run before the Pager creates its fragments, since they read these extras
        // from this activity's intent.
        getIntent().putExtra("cmMB", cmMB).putExtra("cmUID", cmUID);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Contacts"));
        tabLayout.addTab(tabLayout.newTab().setText("Groups"));

        viewPager = findViewById(R.id.pager);
        // The tab count (2) tells Pager how many pages to make, and both ids go to the fragments
        // it builds.
        Pager adapter = new Pager(getSupportFragmentManager(), tabLayout.getTabCount(), cmUID, cmMB);
        viewPager.setAdapter(adapter);
        // This listener carries swipes over to the tab strip, and the tab listener below does the
        // reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // Marks the call schedules item as the current screen; choosing it again does nothing in
        // the switch below.
        navigation.getMenu().findItem(R.id.action_callschedules).setChecked(true);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_calllog:
                        Utils.goToMainPage(Pick_ContactsActivity.this);
                        break;
                    case R.id.action_group:
                        Utils.goToAddGroup(Pick_ContactsActivity.this);
                        break;
                    default:
                        break;
                }
                // Returning true makes the navigation view show the tapped item as selected.
                return true;
            }
        });
    }
}
