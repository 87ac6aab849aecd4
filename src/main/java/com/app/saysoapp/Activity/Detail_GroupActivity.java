/*
 * Loads one group's name, photo and member rows from DatabaseHelper inside onCreate, then closes
 * the cursors and the helper before any view is filled. The rows go into two parallel lists that
 * the inner MemberAdapter reads by position, one row of the list per member. The send button
 * starts SoundRecordActivity with the sender's ids and the group id as the recipient.
 */
package com.app.saysoapp.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's name, photo and members from the local database, and the button that records a voice
 * call for the whole group.
 */
public class Detail_GroupActivity extends AppCompatActivity {

    /**
     * Taken from the starting intent; groupname is replaced by the stored name when the group row
     * exists.
     */
    String userId, groupId, groupname, mobilenumber;
    /**
     * Each entry is {member user id, admin flag, display name}, in cursor order; memberPhotos
     * holds the photo at the same index, so both lists must always grow together.
     */
    List<String[]> members = new ArrayList<>();
    List<byte[]> memberPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_group);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        groupId = intent.getStringExtra("groupId");
        groupname = intent.getStringExtra("groupname");
        mobilenumber = intent.getStringExtra("mobilenumber");

        ImageView ivGroupPhoto = findViewById(R.id.ivGroupPhoto);
        TextView tvGroupTitle = findViewById(R.id.tvGroupTitle);
        RecyclerView rvMembers = findViewById(R.id.rvMembers);
        Button btnSend = findViewById(R.id.btnSendGroup);

        DatabaseHelper myDb = new DatabaseHelper(this);
        byte[] groupPhoto = null;
        // Columns: cgs_group_name, photo, cgs_id, cgs_usr_id
        Cursor group = myDb.getGroupParticularData(groupId);
        // Only the first matching row is used; if there is none, the name from the intent stays
        // and the default photo is shown.
        if (group.moveToFirst()) {
            groupname = group.getString(0);
            groupPhoto = group.getBlob(1);
        }
        // The cursors are closed before the helper, and all reads finish here, so the adapter
        // works only on the copied lists and never on a live cursor.
        group.close();
        // Columns: cgm_usr_id, cgm_is_admin, display_name, photo
        Cursor users = myDb.getAllGroupUsersData(groupId);
        while (users.moveToNext()) {
            // Columns 0 to 2 are copied in order, so member[1] is the admin flag and member[2] is
            // the display name that the adapter reads.
            members.add(new String[]{users.getString(0), users.getString(1), users.getString(2)});
            memberPhotos.add(users.getBlob(3));
        }
        users.close();
        myDb.close();

        tvGroupTitle.setText(groupname);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(groupname);
        }
        // decodeByteArray returns null for bytes it can't decode, so both a missing blob and an
        // unreadable one end in the default picture.
        Bitmap bitmap = groupPhoto == null ? null : BitmapFactory.decodeByteArray(groupPhoto, 0, groupPhoto.length);
        if (bitmap != null) {
            ivGroupPhoto.setImageBitmap(bitmap);
        } else {
            ivGroupPhoto.setImageResource(R.drawable.default_profile);
        }

        rvMembers.setLayoutManager(new LinearLayoutManager(this));
        rvMembers.setAdapter(new MemberAdapter());

        // The extras name the sender (mobile number, user id) and the target (group id, group
        // name). "fromactivity" tells SoundRecordActivity that the call came from this screen.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Detail_GroupActivity.this, SoundRecordActivity.class);
                i.putExtra("fromactivity", "DetailGroupActivity");
                i.putExtra("frommobile", mobilenumber);
                i.putExtra("fromuserID", userId);
                i.putExtra("toID", groupId);
                i.putExtra("name", groupname);
                startActivity(i);
            }
        });
    }

    /**
     * Binds one member_row per entry of members; it keeps no data of its own and reads the
     * activity's lists directly.
     */
    class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            String[] member = members.get(position);
            byte[] photo = memberPhotos.get(position);
            holder.tvMemberName.setText(member[2]);
            // The admin badge shows only for the exact text "1"; null or any other value hides it.
            holder.tvMemberAdmin.setVisibility("1".equals(member[1]) ? View.VISIBLE : View.GONE);
            // A member with no photo or an unreadable one gets default_profile. Both branches set
            // an image, so a recycled row never keeps the previous member's picture.
            Bitmap bitmap = photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
            if (bitmap != null) {
                holder.ivMemberImage.setImageBitmap(bitmap);
            } else {
                holder.ivMemberImage.setImageResource(R.drawable.default_profile);
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivMemberImage;
            TextView tvMemberName, tvMemberAdmin;

            MyViewHolder(View view) {
                super(view);
                ivMemberImage = view.findViewById(R.id.ivMemberImage);
                tvMemberName = view.findViewById(R.id.tvMemberName);
                tvMemberAdmin = view.findViewById(R.id.tvMemberAdmin);
            }
        }
    }
}
