/*
 * Binds each CallListPojo to a custom_list_row showing its name, date, picture and, for contacts
 * only, a status tick chosen from the call status code. The list is held by reference, so the
 * owner changes it and notifies the adapter. Each bind sets a click listener that copies the row's
 * ids, names, numbers and time zone into the intent for ReminderHistoryActivity, which can tell a
 * contact from a group by "type" and "groupid".
 */
package com.app.saysoapp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.saysoapp.Activity.ReminderHistoryActivity;
import com.app.saysoapp.Pojo.CallListPojo;
import com.app.saysoapp.R;

import java.util.List;

/**
 * Home list: one row per contact or group with its latest call. A tap opens that contact's or
 * group's ReminderHistoryActivity.
 */
public class CustomListAdapter extends RecyclerView.Adapter<CustomListAdapter.MyViewHolder> {
    /**
     * Used both to start ReminderHistoryActivity from a row tap and as that intent's source.
     */
    private Context context;
    /**
     * Kept as the same list the caller passed, not a copy; getItemCount and binding read it live.
     */
    private List<CallListPojo> callsList;

    public CustomListAdapter(Context context, List<CallListPojo> callsList) {
        this.context = context;
        this.callsList = callsList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Final so the click listener below opens this row's item.
        final CallListPojo call = callsList.get(position);
        holder.name.setText(call.getName());
        holder.date.setText(call.getDate());
        holder.photo.setImageBitmap(call.getImage());
        // Group rows carry no status of their own, so they show no tick.
        if ("g".equals(call.getType())) {
            holder.statusTick.setVisibility(View.GONE);
        } else {
            holder.statusTick.setVisibility(View.VISIBLE);
            // A null status becomes "" and falls to the default branch.
            String status = call.getCallStatus() == null ? "" : call.getCallStatus();
            // Codes "0" to "3" choose sendtick, bluetick, greentick and greytick. Any other value
            // clears the image while keeping the view visible, so a recycled row never shows an
            // earlier item's tick.
            switch (status) {
                case "0":
                    holder.statusTick.setImageResource(R.drawable.sendtick);
                    break;
                case "1":
                    holder.statusTick.setImageResource(R.drawable.bluetick);
                    break;
                case "2":
                    holder.statusTick.setImageResource(R.drawable.greentick);
                    break;
                case "3":
                    holder.statusTick.setImageResource(R.drawable.greytick);
                    break;
                default:
                    holder.statusTick.setImageDrawable(null);
                    break;
            }
        }
        // Set on each bind, replacing the listener from the row's earlier use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ReminderHistoryActivity.class);
                // "toID" is the row's contact or member id and "fromID" the signed-in user's id;
                // "mobilenumber" is the sender's number, while "userMobile" is the contact's.
                intent.putExtra("toID", call.getMuId());
                intent.putExtra("type", call.getType());
                intent.putExtra("groupid", call.getGroupId());
                intent.putExtra("userName", call.getName());
                intent.putExtra("userMobile", call.getNumber());
                intent.putExtra("mobilenumber", call.getFromMobile());
                intent.putExtra("fromID", call.getUserID());
                intent.putExtra("timezone", call.getTimezone());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return callsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView photo, statusTick;
        TextView name, date;

        MyViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            statusTick = itemView.findViewById(R.id.statusTick);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
        }
    }
}
