/*
 * Shows every stored group as a tappable row with its picture, and opens the group's detail screen
 * on tap. onCreateView reads the caller's user id and mobile number from the arguments and
 * attaches an adapter while the lists are still empty. onResume refills two parallel lists from
 * the database, so one index gives one group's text columns and its photo blob, then refreshes the
 * adapter. The adapter reads both lists by position, and each row's click handler passes the group
 * id and name on with the stored user values.
 */
package com.app.saysoapp.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.Detail_GroupActivity;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups tab: every active group stored in the local database. Reloaded in onResume so a
 * group created meanwhile shows on return.
 */
public class ContactGroupFragment extends Fragment {

    RecyclerView rvGroups;
    TextView tvNoGroups;
    String userID, userMobileNumber;
    /**
     * Each entry is {group name, cgs_id, cgs_usr_id}, and photos holds the same group's blob at
     * the same index, so the two lists must always be cleared and filled together.
     */
    List<String[]> groups = new ArrayList<>();
    List<byte[]> photos = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_group, container, false);
        // With no arguments both values stay null and are later passed on as null extras when a
        // row is tapped.
        if (getArguments() != null) {
            userID = getArguments().getString("userID");
            userMobileNumber = getArguments().getString("userMobileNumber");
        }
        rvGroups = view.findViewById(R.id.rvGroups);
        tvNoGroups = view.findViewById(R.id.tvNoGroups);
        rvGroups.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached before any data exists, so getItemCount is 0 until onResume
        // fills the lists.
        rvGroups.setAdapter(new GroupAdapter());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are emptied first because onResume runs on every return to the tab; without
        // this each return would append a second copy of every group.
        groups.clear();
        photos.clear();
        DatabaseHelper myDb = new DatabaseHelper(getContext());
        // Columns: cgs_group_name, photo, cgs_id, cgs_usr_id
        Cursor res = myDb.getAllGroupData();
        while (res.moveToNext()) {
            // This reorders the cursor columns: column 0 (name) goes to slot 0, column 2 (id) to
            // slot 1 and column 3 to slot 2, so group[1] in the click handler is cgs_id.
            groups.add(new String[]{res.getString(0), res.getString(2), res.getString(3)});
            // The blob may be null; onBindViewHolder falls back to the default picture for it.
            photos.add(res.getBlob(1));
        }
        res.close();
        myDb.close();
        tvNoGroups.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        // The whole data set was replaced, so a full refresh is used rather than per-item
        // notifications.
        rvGroups.getAdapter().notifyDataSetChanged();
    }

    class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // This is final so the anonymous click listener below can capture it.
            final String[] group = groups.get(position);
            byte[] photo = photos.get(position);
            holder.tvGroupName.setText(group[0]);
            // decodeByteArray returns null for bytes it cannot decode, so a null blob and an
            // unreadable blob both end in the default picture.
            Bitmap bitmap = photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
            if (bitmap != null) {
                holder.ivGroupImage.setImageBitmap(bitmap);
            } else {
                holder.ivGroupImage.setImageResource(R.drawable.default_profile);
            }
            // The listener is replaced on every bind so a recycled holder opens the group it now
            // shows, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), Detail_GroupActivity.class);
                    // The extra keys ("userId", "mobilenumber") differ from the argument keys read
                    // in onCreateView, so the receiving screen must use these spellings.
                    intent.putExtra("userId", userID);
                    intent.putExtra("groupId", group[1]);
                    intent.putExtra("groupname", group[0]);
                    intent.putExtra("mobilenumber", userMobileNumber);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from groups alone, which is correct only while photos has the same
            // length.
            return groups.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivGroupImage;
            TextView tvGroupName;

            MyViewHolder(View view) {
                super(view);
                ivGroupImage = view.findViewById(R.id.ivGroupImage);
                tvGroupName = view.findViewById(R.id.tvGroupName);
            }
        }
    }
}
