/*
 * Holds one sent history row as eight values that are fixed by the constructor and exposed only
 * through getters. It mirrors LeftReminderListPojo field for field, so code that fills either one
 * should change both together.
 */
package com.app.saysoapp.Pojo;

import android.graphics.Bitmap;

/**
 * One history row sent by the current user (shown on the right).
 */
public class ReminderListPojo {
    private String toId;
    private String name;
    private Bitmap image;
    private String filename;
    private String tickview;
    private String date;
    private String time;
    private String cid;

    /**
     * The arguments are positional and all but image are Strings, so any swap still compiles; keep
     * the order toId, name, image, filename, tickview, date, time, cid.
     */
    public ReminderListPojo(String toId, String name, Bitmap image, String filename, String tickview, String date, String time, String cid) {
        this.toId = toId;
        this.name = name;
        this.image = image;
        this.filename = filename;
        this.tickview = tickview;
        this.date = date;
        this.time = time;
        this.cid = cid;
    }

    public String getToId() {
        return toId;
    }

    public String getName() {
        return name;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getFilename() {
        return filename;
    }

    public String getTickview() {
        return tickview;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCid() {
        return cid;
    }
}
