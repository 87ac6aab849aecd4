/*
 * Holds one home-list row as eleven values that are set once in the constructor and only read
 * through getters afterwards. With no setters, changing a row means building a new object. The
 * picture is kept as an already decoded Bitmap, so every row keeps its image in memory for as long
 * as the object lives.
 */
package com.app.saysoapp.Pojo;

import android.graphics.Bitmap;

/**
 * One home list row: the latest call with a contact (type "p") or a group (type "g").
 */
public class CallListPojo {
    private String userID;
    private String muId;
    private String date;
    private String name;
    private String number;
    private Bitmap image;
    private String type;
    private String fromMobile;
    private String timezone;
    private String callStatus;
    private String groupId;

    /**
     * All eleven arguments are positional and nine are Strings, several of them next to each
     * other. Swapping two of them, for example number and fromMobile, still compiles and only
     * shows up as wrong data.
     */
    public CallListPojo(String userID, String muId, String date, String name, String number, Bitmap image,
                        String type, String fromMobile, String timezone, String callStatus, String groupId) {
        this.userID = userID;
        this.muId = muId;
        this.date = date;
        this.name = name;
        this.number = number;
        this.image = image;
        this.type = type;
        this.fromMobile = fromMobile;
        this.timezone = timezone;
        this.callStatus = callStatus;
        this.groupId = groupId;
    }

    public String getUserID() {
        return userID;
    }

    public String getMuId() {
        return muId;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getFromMobile() {
        return fromMobile;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getGroupId() {
        return groupId;
    }
}
