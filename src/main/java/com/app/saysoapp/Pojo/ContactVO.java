/*
 * Holds one phone contact's SID, photo, name, number and a clicked flag. Equality and hashing look
 * only at the phone number, so hash-based collections treat numbers that differ only by a leading
 * prefix, such as a country code, as the same contact.
 */
package com.app.saysoapp.Pojo;

import android.graphics.Bitmap;

public class ContactVO {
    private int hashCode;

    private String SID;
    private String ContactName;
    private String ContactNumber;
    private Bitmap ContactImage;
    private boolean clicked;
    private String id;


    /**
     * mClicked is unboxed into the primitive field, so a null argument throws
     * NullPointerException.
     */
    public ContactVO(String mSID,Bitmap mContactImage,String mContactName,String mContactNumber,Boolean mClicked){
        SID=mSID;
        ContactImage=mContactImage;
        ContactName=mContactName;
        ContactNumber=mContactNumber;
        clicked=mClicked;
    }

    public String getContactSID() {
        return SID;
    }

    public void setContactSID(String SID) {
        this.SID = SID;
    }

    public Bitmap getContactImage() {
        return ContactImage;
    }

    public void setContactImage(Bitmap contactImage) {
        ContactImage = contactImage;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    @Override
    public boolean equals(Object o) {
            // Any other type, or null, gives false. Example: "5551234" and "+15551234" match since
            // the longer ends with the shorter; an empty number matches every contact, and a null
            // number throws.
            if (o instanceof ContactVO) {
                // Two contacts match when the longer number ends with the shorter one
                if (this.getContactNumber().length() >=((ContactVO)o).getContactNumber().length()){
                    if(this.getContactNumber().endsWith(((ContactVO)o).getContactNumber())){
                        return true;
                    }
                }else {
                    if(((ContactVO)o).getContactNumber().endsWith(this.getContactNumber())){
                        return true;
                    }
                }

            }
        return false;
    }
    @Override
    public int hashCode(){
        // Non-empty numbers equal by the suffix rule end with the same character, so only that one
        // is hashed.
        String number = this.getContactNumber();
        // For "5551234" this returns the code of '4', which is 52; an empty number hashes to 0.
        return number.isEmpty() ? 0 : number.charAt(number.length() - 1);
    }

}
