/*
 * Holds one contact's display data (image, name, number) along with an SID string, a separate id
 * and a clicked selection flag. One constructor sets only id, and the other sets everything except
 * id. equals and hashCode both read name and number, so they throw on objects made with the
 * id-only constructor.
 */
package com.app.saysoapp.Activity;

import android.graphics.Bitmap;

public class ContactPojo {

    private String SID;
    private Bitmap ContactImage;
    private String ContactName;
    private String ContactNumber;
    private boolean clicked;
    String id;
    private int hashCode;

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public ContactPojo(String i) {
        this.id = i;
    }

    public String getId() {
        return id;
    }

    public void setId(String InStr) {
        this.id = InStr;
    }

    /**
     * Package-private full constructor; id stays null here.
     */
    ContactPojo(String loadIn, Bitmap loadImg, String loadName, String loadNum, Boolean clicked) {
        this.SID = loadIn;
        this.ContactImage = loadImg;
        this.ContactName = loadName;
        this.ContactNumber = loadNum;
        this.clicked = clicked;
    }

    public String getContactSID() {
        return this.SID;
    }

    public void setContactSID(String InStr) {
        this.SID = InStr;
    }

    public Bitmap getContactImage() {
        return this.ContactImage;
    }

    public void setContactImage(Bitmap BmpImg) {
        this.ContactImage = BmpImg;
    }

    public String getContactName() {
        return this.ContactName;
    }

    public void setContactName(String InStr) {
        this.ContactName = InStr;
    }

    public String getContactNumber() {
        return this.ContactNumber;
    }

    public void setContactNumber(String InStr) {
        this.ContactNumber = InStr;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContactPojo) {
            ContactPojo temp = (ContactPojo) obj;
            // Two contacts are equal when both their number and their name match; the contains
            // check follows from equal numbers.
            if (this.getContactNumber().equals(temp.getContactNumber()) && this.getContactName().equals(temp.getContactName()) && this.getContactNumber().contains(temp.getContactNumber())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Sum of the number and name hashes, consistent with equals; int overflow simply wraps
        // around.
        return this.getContactNumber().hashCode() + this.getContactName().hashCode();
    }
}
