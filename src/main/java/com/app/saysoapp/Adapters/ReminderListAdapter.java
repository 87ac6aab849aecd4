/*
 * Shows a call history as a RecyclerView that mixes two row kinds, chosen by each item's class:
 * ReminderListPojo items get the right-side layout and LeftReminderListPojo items the left-side
 * one. Each row shows a name, date, time, tick image and thumbnail. Tapping the name opens
 * BlockActivity; a confirmed long press deletes the call on the server and then locally; the play
 * icon plays the row's audio file from Config.FILE_PATH. All rows share one MediaPlayer, one
 * Handler and the fields audioPath and mediaFileLengthInMilliseconds, so isFilePresent must set
 * audioPath before the player is given it. The context must be a ReminderHistoryActivity: its
 * lifecycle ends the player, and its onPageRefreshRL reloads the list after a delete.
 */
package com.app.saysoapp.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.saysoapp.Activity.BlockActivity;
import com.app.saysoapp.Activity.ReminderHistoryActivity;
import com.app.saysoapp.Common.Config;
import com.app.saysoapp.Common.DatabaseHelper;
import com.app.saysoapp.Pojo.LeftReminderListPojo;
import com.app.saysoapp.Pojo.ReminderListPojo;
import com.app.saysoapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.himanshusoni.chatmessageview.ChatMessageView;

/**
 * The adapter only reads items, through get and size, and never changes it. A deleted row
 * therefore disappears only when the activity's refresh supplies new data.
 */
public class ReminderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cast to ReminderHistoryActivity in the constructor and after every delete reply, so any
     * other kind of Context throws ClassCastException as soon as the adapter is built.
     */
    private Context context;
    /**
     * Each entry's class picks its view type. Entries of neither pojo class, null included, become
     * a blank default row.
     */
    private List<Object> items;
    /**
     * Created once in the constructor and shared by every row, so starting any clip replaces
     * whatever was loaded before. It is reset before each new clip and released on ON_DESTROY.
     */
    private MediaPlayer mediaPlayer;
    private String titleImage;
    /**
     * type decides which target id a name tap uses ("p" means the adapter's toID). type, userID
     * and toID also go with every delete. audioPath is written by isFilePresent and read by the
     * play branch that follows it.
     */
    private String type,userID,toID,mobilenumber,cid,titlename,audioPath;

    private static final String TAG = "LOG Message";
    /**
     * Reassigned to a fresh DatabaseHelper for each delete or status update and closed right after
     * that single call, so no helper stays open between actions.
     */
    DatabaseHelper myDb;
    private Cursor res;
    public static int oneTimeOnly = 0;
    private final int RIGHT = 0; //view type for right-side rows
    private final int LEFT = 1; //view type for left-side rows

    /**
     * Set only when a clip starts. Both the seek listener and the progress loop divide by it, so
     * they always work from the length of the clip started last.
     */
    private int mediaFileLengthInMilliseconds; // duration of the current audio in milliseconds, from MediaPlayer.getDuration()

    /**
     * Bound to the looper of the thread that builds the adapter. The progress runnables run there
     * and update views, so the adapter must be built on the main thread.
     */
    private final Handler handler = new Handler();
    private double finalTime = 0;
    private double startTime = 0;
    int PSTOP = 1;

    /**
     * The player is made here once for the adapter's whole life; rows never create their own.
     */
    public ReminderListAdapter(Context context, List<Object> items, String type, String userId,String toId, String mobileNumber, Bitmap imageGalleryBitmap, String message_file) {
        this.items = items;
        this.context=context;
        this.type=type;
        this.userID=userId;
        this.toID=toId;
        this.mobilenumber=mobileNumber;
        mediaPlayer = new MediaPlayer();
        // The player and its polling loop live as long as the screen that shows the rows.
        ((ReminderHistoryActivity)context).getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Removing the queued progress updates first keeps any later tick from querying
                // the player after it has been released.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    handler.removeCallbacksAndMessages(null);
                    mediaPlayer.release();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The class is checked on every call. An item of neither class, including null, yields -1.
        if(items.get(position) instanceof ReminderListPojo){
            return RIGHT;
        }else if(items.get(position) instanceof LeftReminderListPojo){
            return LEFT;
        }
        return -1;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType, so -1 falls to the default case and uses the
        // platform's one-line list layout.
        switch (viewType) {
            case RIGHT:
                View v1 = inflater.inflate(R.layout.custom_right_layout, parent, false);
                viewHolder = new ViewHolder1(v1);
                break;
            case LEFT:
                View v2 = inflater.inflate(R.layout.custom_left_layout, parent, false);
                viewHolder = new ViewHolder2(v2);
                break;
            default:
                View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new RecyclerViewSimpleTextViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type rather than reading the item again, so each cast
        // matches the holder class made in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case RIGHT:
                ViewHolder1 vh1 = (ViewHolder1) holder;
                configureViewHolder1(vh1,position);
                break;
            case LEFT:
                ViewHolder2 vh2 = (ViewHolder2) holder;
                configureViewHolder2(vh2,position);
                break;
            default:
                // Default rows get no data; configureDefaultViewHolder leaves the inflated layout
                // as it is.
                RecyclerViewSimpleTextViewHolder vh = (RecyclerViewSimpleTextViewHolder) holder;
                configureDefaultViewHolder(vh,position);
                break;
        }
    }

    /**
     * Binds a right-side row. Every listener is set again on each bind and captures this
     * position's reminder and views, so a recycled view acts for its newest item.
     */
    private void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
        final ReminderListPojo reminder = (ReminderListPojo) items.get(position);
        if (reminder != null) {

            viewHolder.name.setText(reminder.getName());
            viewHolder.date.setText(reminder.getDate());
            viewHolder.time.setText(reminder.getTime());
            // A long press only opens a confirmation dialog. YES sends the delete; NO just closes
            // the dialog.
            viewHolder.rowlayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder alertname= new AlertDialog.Builder(context);
                    alertname.setTitle("Alert!!");
                    alertname.setMessage("Are you sure to delete this record");
                    alertname.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The local row and audio file are removed once the server has deleted
                            // the call. The list refreshes whatever the server answers; a failed
                            // delete keeps them and says that the server could not be reached.
                            // Each delete builds a new request queue, stopped once the server has
                            // answered. The request posts cid, type, uid and tid as form parameters.
                            RequestQueue saysoRequestQueue = Volley.newRequestQueue(context);
                            // Posts to Config.SERVER_URL plus pcalldelete.php. Volley delivers
                            // both callbacks on the main thread, which lets them show a toast and
                            // refresh the activity. The reply body is never read, so any
                            // successful HTTP answer counts as a delete.
                            StringRequest saysoRequest = new StringRequest(Request.Method.POST, Config.SERVER_URL + "pcalldelete.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The local row is found by cid, and the audio file by
                                            // the same FILE_PATH plus file name that isFilePresent
                                            // builds, so the file removed is the one the play
                                            // button plays.
                                            saysoRequestQueue.stop();
                                            myDb = new DatabaseHelper(context);
                                            myDb.deleteData(reminder.getCid());
                                            myDb.close();
                                            File myFile = new File(Config.FILE_PATH+reminder.getFilename());
                                            if (myFile.exists()) {
                                                myFile.delete();
                                            }
                                            ((ReminderHistoryActivity)context).onPageRefreshRL();
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    saysoRequestQueue.stop();
                                    Toast.makeText(context, "Could not reach the server", Toast.LENGTH_SHORT).show();
                                    ((ReminderHistoryActivity)context).onPageRefreshRL();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    // tid is always the adapter-level toID, even for rows whose
                                    // name tap uses their own toId.
                                    params.put("cid", reminder.getCid());
                                    params.put("type", type);
                                    params.put("uid", userID);
                                    params.put("tid", toID);
                                    return params;
                                }
                            };
                            saysoRequestQueue.add(saysoRequest);
                            dialog.dismiss();
                        }
                    });
                    alertname.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertname.show();
                    // Returns false after showing the dialog, so the long press is reported to the
                    // view as not consumed.
                    return false;
                }
            });
            viewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For type "p" every row opens the same adapter-level toID; any other type
                    // uses the row's own toId. type must be non-null, because equals is called on
                    // it.
                    if(type.equals("p")){
                        Intent intent=new Intent(context, BlockActivity.class);
                        intent.putExtra("userId",userID);
                        intent.putExtra("toId",toID);
                        context.startActivity(intent);
                    }else{
                        Intent intent=new Intent(context, BlockActivity.class);
                        intent.putExtra("userId",userID);
                        intent.putExtra("toId",reminder.getToId());
                        context.startActivity(intent);
                    }
                }
            });
            // Maps the status string to a tick: 0 sendtick, 1 bluetick, 2 greentick, 3 greytick.
            // Any other value loads nothing and leaves the recycled view's previous image. A null
            // status throws NullPointerException in the string switch.
            switch(reminder.getTickview()){
                case "0":
                    Picasso.with(context).load(R.drawable.sendtick).into(viewHolder.tickImage);
                    break;
                case "1":
                    Picasso.with(context).load(R.drawable.bluetick).into(viewHolder.tickImage);
                    break;
                case "2":
                    Picasso.with(context).load(R.drawable.greentick).into(viewHolder.tickImage);
                    break;
                case "3":
                    Picasso.with(context).load(R.drawable.greytick).into(viewHolder.tickImage);
                    break;
            }
            // The bitmap comes straight from the pojo. A null bitmap clears the image.
            viewHolder.img.setImageBitmap(reminder.getImage());
            viewHolder.filename.setText(reminder.getFilename());
            // This is a fresh helper for each bind, linking this row's play icon, seek bar and
            // current-time label to the shared player for the polling loop.
            final ViewHolder holder = new ViewHolder();
            holder.currentPlaytime = viewHolder.currentPlaytime;
            holder.play = viewHolder.play;
            holder.seekBarProgress = viewHolder.seekBar;
            // With a max of 99 the bar moves in 1% steps of the clip. It starts disabled, so an
            // idle row's bar cannot be dragged.
            holder.seekBarProgress.setMax(99); // 100% (0~99)
            holder.seekBarProgress.setEnabled(false);
            // Each tap first checks the file and may reset the status, then either stops whatever
            // is playing or starts this row's clip.
            viewHolder.play.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void onClick(View v) {
                    // Besides checking existence, isFilePresent stores the path in audioPath,
                    // which setDataSource reads below. This call must therefore stay ahead of the
                    // player branch.
                    if(isFilePresent(reminder.getFilename())){
                        // Statuses 0, 2 and 3 become 1: resetview.php gets id and uid, and the
                        // local row is set to 1 at once without waiting for the reply. Status 1
                        // sends nothing. The tick picture stays as it is until the row is bound
                        // again.
                        if(reminder.getTickview().equals( "0") || reminder.getTickview().equals("2") || reminder.getTickview().equals("3")){
                            RequestQueue saysoRequestQueue = Volley.newRequestQueue(context);
                            // Both callbacks only stop the one-off queue; the server's answer
                            // changes nothing locally.
                            StringRequest saysoRequest = new StringRequest(Request.Method.POST, Config.SERVER_URL + "resetview.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) { saysoRequestQueue.stop(); }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) { saysoRequestQueue.stop(); }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", reminder.getCid());
                                    params.put("uid", userID);
                                    return params;
                                }
                            };
                            saysoRequestQueue.add(saysoRequest);
                            myDb=new DatabaseHelper(context);
                            myDb.updateCallStatus(reminder.getCid(),"1");
                            myDb.close();
                        }
                        // If any clip is playing, even another row's, this tap stops and resets
                        // the player and puts the play icon on this row. A second tap is then
                        // needed to start this row's clip. On its next tick, the running poll loop
                        // finds the player stopped and resets the row that started it.
                        if(mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            mediaPlayer.reset();
                            viewHolder.play.setImageResource(R.drawable.play_icon);
                        }else{
                            // reset returns the player to the idle state, which setDataSource
                            // needs, whether the last clip finished, was stopped or failed to
                            // load.
                            mediaPlayer.reset();
                            try {
                                mediaPlayer.setDataSource(audioPath);
                                // prepare loads the file synchronously on the calling thread,
                                // which here is the UI thread.
                                mediaPlayer.prepare(); // might take long!
                                mediaPlayer.start();
                                mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // length of the audio file in milliseconds
                                viewHolder.seekBar.setEnabled(true);
                                // playTime shows the full length. For example, a 65,432 ms clip
                                // shows "1:05".
                                viewHolder.playTime.setText(milliSecondsToTimer(mediaFileLengthInMilliseconds));
                                // Set again on each start, replacing this bar's earlier listener.
                                // It returns true for every touch, so the bar never handles
                                // touches by itself and stays put whenever nothing is playing.
                                viewHolder.seekBar.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (v.getId() == R.id.seekbar) {
                                            if (mediaPlayer.isPlaying()) {
                                                SeekBar sb = (SeekBar) v;
                                                // The bar takes the touch first, so it follows
                                                // the finger and the seek uses its new progress.
                                                sb.onTouchEvent(event);
                                                // Integer math. A 65,432 ms clip gives 654 ms per
                                                // step, so progress 50 seeks to 32,700 ms and the
                                                // top step, 99, to 64,746 ms, just short of the end.
                                                int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                                                mediaPlayer.seekTo(playPositionInMilliseconds);
                                            }
                                        }
                                        return true;
                                    }
                                });

                                // Replaces any earlier completion listener on the shared player,
                                // so only the row that started the latest clip has its icon
                                // restored here.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion( MediaPlayer mediaPlayer) {
                                        viewHolder.play.setImageResource(R.drawable.play_icon);
                                    }
                                });
                                // Must come after start(): the loop stops on its first call if the
                                // player is not playing yet.
                                holder.primarySeekBarProgressUpdater();
                                viewHolder.play.setImageResource(R.drawable.ic_pause);
                            }catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // Shown when the file is missing. No status is reset and the player is
                        // left untouched.
                        Toast.makeText(context, "Oops! File not found!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Binds a left-side row like a right-side one, using LeftReminderListPojo. The delete, status
     * reset and playback share the same adapter fields as right-side rows.
     */
    private void configureViewHolder2(final ViewHolder2 viewHolder, int position) {
        final LeftReminderListPojo reminder = (LeftReminderListPojo) items.get(position);
        if (reminder != null) {
            viewHolder.name.setText(reminder.getName());
            viewHolder.filename.setText(reminder.getFilename());
            viewHolder.date.setText(reminder.getDate());
            viewHolder.time.setText(reminder.getTime());
            viewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same target choice as for right-side rows: "p" uses the adapter's toID, any
                    // other type the row's own toId.
                    if(type.equals("p")){
                        Intent intent=new Intent(context, BlockActivity.class);
                        intent.putExtra("userId",userID);
                        intent.putExtra("toId",toID);
                        context.startActivity(intent);
                    }else{
                        Intent intent=new Intent(context, BlockActivity.class);
                        intent.putExtra("userId",userID);
                        intent.putExtra("toId",reminder.getToId());
                        context.startActivity(intent);
                    }
                }
            });
            // Same status-to-tick mapping as right-side rows. Unknown values leave the old image,
            // and null throws.
            switch(reminder.getTickview()){
                case "0":
                    Picasso.with(context).load(R.drawable.sendtick).into(viewHolder.tickImage);
                    break;
                case "1":
                    Picasso.with(context).load(R.drawable.bluetick).into(viewHolder.tickImage);
                    break;
                case "2":
                    Picasso.with(context).load(R.drawable.greentick).into(viewHolder.tickImage);
                    break;
                case "3":
                    Picasso.with(context).load(R.drawable.greytick).into(viewHolder.tickImage);
                    break;
            }
            viewHolder.img.setImageBitmap(reminder.getImage());

            // A long press asks for confirmation. The delete request below matches the right-side
            // one field for field.
            viewHolder.rowlayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    AlertDialog.Builder alertname= new AlertDialog.Builder(context);
                    alertname.setTitle("Alert!!");
                    alertname.setMessage("Are you sure to delete this record");
                    alertname.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            RequestQueue saysoRequestQueue = Volley.newRequestQueue(context);
                            StringRequest saysoRequest = new StringRequest(Request.Method.POST, Config.SERVER_URL + "pcalldelete.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // As for a sent row, the local row and file go only
                                            // once the server has deleted the call.
                                            myDb = new DatabaseHelper(context);
                                            myDb.deleteData(reminder.getCid());
                                            myDb.close();
                                            File myFile = new File(Config.FILE_PATH+reminder.getFilename());
                                            if (myFile.exists()) {
                                                myFile.delete();
                                            }
                                            // The queue is stopped after the local delete here
                                            // rather than before. Either way, everything finishes
                                            // before the refresh.
                                            saysoRequestQueue.stop();
                                            ((ReminderHistoryActivity)context).onPageRefreshRL();
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    saysoRequestQueue.stop();
                                    Toast.makeText(context, "Could not reach the server", Toast.LENGTH_SHORT).show();
                                    ((ReminderHistoryActivity)context).onPageRefreshRL();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    // As on the right side, tid is the adapter's toID whatever the
                                    // row's own toId is.
                                    params.put("cid", reminder.getCid());
                                    params.put("type", type);
                                    params.put("uid", userID);
                                    params.put("tid", toID);
                                    return params;
                                }
                            };
                            saysoRequestQueue.add(saysoRequest);
                            dialog.dismiss();
                        }
                    });
                    alertname.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertname.show();
                    return false;
                }
            });
            // A fresh helper for this bind, so the poll loop it starts writes only to this row's
            // views.
            final ViewHolder holder = new ViewHolder();
            holder.currentPlaytime = viewHolder.currentPlaytime;
            holder.play = viewHolder.play;
            holder.seekBarProgress = viewHolder.seekBar;
            holder.seekBarProgress.setMax(99); // 100% (0~99)
            holder.seekBarProgress.setEnabled(false);
            viewHolder.play.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void onClick(View v) {
                    if(isFilePresent(reminder.getFilename())){
                        // Statuses 0, 2 and 3 are reset to 1 on the server and locally before
                        // playback, exactly as for right-side rows.
                        if(reminder.getTickview().equals( "0") || reminder.getTickview().equals("2") || reminder.getTickview().equals("3")){
                            RequestQueue saysoRequestQueue = Volley.newRequestQueue(context);
                            StringRequest saysoRequest = new StringRequest(Request.Method.POST, Config.SERVER_URL + "resetview.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) { saysoRequestQueue.stop(); }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) { saysoRequestQueue.stop(); }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", reminder.getCid());
                                    params.put("uid", userID);
                                    return params;
                                }
                            };
                            saysoRequestQueue.add(saysoRequest);
                            myDb=new DatabaseHelper(context);
                            myDb.updateCallStatus(reminder.getCid(),"1");
                            myDb.close();
                        }
                        // Stops any playing clip, even another row's, and shows play on this row.
                        // Nothing starts on the same tap.
                        if(mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            mediaPlayer.reset();
                            viewHolder.play.setImageResource(R.drawable.play_icon);
                        }else{
                            mediaPlayer.reset();
                            try {
                                // audioPath was just set by isFilePresent in this same click.
                                mediaPlayer.setDataSource(audioPath);
                                mediaPlayer.prepare(); // might take long!
                                mediaPlayer.start();
                                mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // length of the audio file in milliseconds
                                viewHolder.playTime.setText(milliSecondsToTimer(mediaFileLengthInMilliseconds));
                                viewHolder.seekBar.setEnabled(true);
                                viewHolder.seekBar.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (v.getId() == R.id.seekbar) {
                                            if (mediaPlayer.isPlaying()) {
                                                SeekBar sb = (SeekBar) v;
                                                // The bar takes the touch first, so it follows
                                                // the finger and the seek uses its new progress.
                                                sb.onTouchEvent(event);
                                                // Same step math as on the right side: length
                                                // divided by 100, then times progress 0 to 99.
                                                int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                                                mediaPlayer.seekTo(playPositionInMilliseconds);
                                            }
                                        }
                                        return true;
                                    }
                                });

                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion( MediaPlayer mediaPlayer) {
                                        viewHolder.play.setImageResource(R.drawable.play_icon);
                                    }
                                });
                                // Started after start(), so the first tick sees the player playing
                                // and keeps polling.
                                holder.primarySeekBarProgressUpdater();
                                viewHolder.play.setImageResource(R.drawable.ic_pause);
                            }catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        Toast.makeText(context, "Oops! File not found!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Looks up the right-side row's views once per inflated view; configureViewHolder1 fills them
     * on every bind.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        ChatMessageView rowlayout;
        TextView name,cid,filename,date,time,playTime,currentPlaytime;
        ImageView tickImage,img,play;
        SeekBar seekBar;

        ViewHolder1(View itemView) {
            super(itemView);
            rowlayout= itemView.findViewById(R.id.row_layout);
            name= itemView.findViewById(R.id.name);
            filename= itemView.findViewById(R.id.filename);
            img= itemView.findViewById(R.id.image);
            play = itemView.findViewById(R.id.play);
            seekBar = itemView.findViewById(R.id.seekbar);
            tickImage = itemView.findViewById(R.id.tickImage);
            date = itemView.findViewById(R.id.txt_date);
            time = itemView.findViewById(R.id.txt_time);
            playTime = itemView.findViewById(R.id.playTime);
            currentPlaytime = itemView.findViewById(R.id.currplayTime);

        }
    }

    /**
     * Looks up the left-side row's views once per inflated view; configureViewHolder2 fills them
     * on every bind.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        MediaPlayer mediaPlayer;
        ChatMessageView rowlayout;
        TextView name,filename,date,time,playTime,currentPlaytime;
        ImageView tickImage,img,play;
        SeekBar seekBar;

        @SuppressLint("CutPasteId")
        ViewHolder2(View itemView) {
            super(itemView);
            rowlayout= itemView.findViewById(R.id.row_layout);
            name= itemView.findViewById(R.id.name);
            filename= itemView.findViewById(R.id.filename);
            img= itemView.findViewById(R.id.image);
            play = itemView.findViewById(R.id.play);
            seekBar = itemView.findViewById(R.id.seekbar);
            tickImage = itemView.findViewById(R.id.tickImage);
            date = itemView.findViewById(R.id.txt_date);
            time = itemView.findViewById(R.id.txt_time);
            playTime = itemView.findViewById(R.id.playTime);
            currentPlaytime = itemView.findViewById(R.id.currplayTime);
            // Sets the bar to 0 to 99 and disabled as soon as the row is created, through a local
            // helper that is not kept. configureViewHolder2 does the same again on each bind.
            final ViewHolder holder = new ViewHolder();
            holder.seekBarProgress = itemView.findViewById(R.id.seekbar);
            holder.seekBarProgress.setMax(99); // 100% (0~99)
            holder.seekBarProgress.setEnabled(false);
        }
    }

    /**
     * Default rows have no data to show, so nothing is bound.
     */
    private void configureDefaultViewHolder(RecyclerViewSimpleTextViewHolder viewHolder, int position) {}
    /**
     * Also stores Config.FILE_PATH plus the name in the shared audioPath, which the play code
     * hands to the player. It prints the path to standard output and returns whether that file
     * exists.
     */
    private boolean isFilePresent(String fileName) {
        audioPath= Config.FILE_PATH+fileName;
        System.out.println("File path = "+audioPath);
        File file = new File(audioPath);
        return file.exists();
    }
    /**
     * Turns milliseconds into hours, minutes and seconds. For example, 3,725,000 ms gives 1 h, 2
     * min, 5 s and "1:2:05"; 65,432 ms gives "1:05"; 0 gives "0:00". Only seconds get a leading
     * zero, so minutes are never padded, even after an hour.
     */
    private static String milliSecondsToTimer(long milliseconds){
        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // The remainder is below 3,600,000, so the cast to int before dividing cannot overflow.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        String finalTimerString = "";
        String secondsString = "";
        // Hours appear only when the time reaches one hour; shorter clips show minutes and seconds
        // alone.
        if(hours > 0){
            finalTimerString = hours + ":";
        }
        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        // return timer string
        return finalTimerString;

    }

    private class RecyclerViewSimpleTextViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewSimpleTextViewHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * Ties one row's play icon, seek bar and time label to the shared player and the adapter's
     * handler while that row's clip plays.
     */
    private class ViewHolder {
        /**
         * These point at the row's own views, copied in by the bind that made this helper. The
         * loop writes only to these, never to other rows.
         */
        ImageView play;
        SeekBar seekBarProgress;
        Button fav,set;
        TextView currentPlaytime;
        /**
         * Reads the shared player's position twice per tick, once for the bar and once for the
         * label, then decides whether to schedule another tick.
         */
        void primarySeekBarProgressUpdater() {
            // Casting to float before dividing matters, because integer division would give 0
            // until the very end. For example, 32,500 ms of 65,000 ms gives 0.5 × 100 = 50. Near
            // the end the value can reach 100, above the max of 99, and the bar clamps it.
            seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
            currentPlaytime.setText(milliSecondsToTimer(mediaPlayer.getCurrentPosition()));
            if (mediaPlayer.isPlaying()) {
                // Each tick posts a new runnable that calls back into this same helper. The loop
                // stays tied to the row that started it for as long as the shared player keeps
                // playing.
                Runnable nextUpdate = new Runnable() {
                    public void run() {
                        primarySeekBarProgressUpdater();
                    }
                };
                // Polls every 100 ms only while the shared player is playing. The first update
                // that finds it stopped ends the loop, resets this row's bar and label to zero,
                // disables the bar and shows the play icon again.
                handler.postDelayed(nextUpdate,100);
            }else{
                seekBarProgress.setProgress(0);
                seekBarProgress.setEnabled(false);
                currentPlaytime.setText(milliSecondsToTimer(0));
                play.setImageResource(R.drawable.play_icon);
            }
        }
    }

}
