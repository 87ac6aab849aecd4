/*
 * Keeps the app's local SQLite store of calls, contacts, call groups and group membership in four
 * tables, with one method for each read or write. Writes build ContentValues and judge success
 * from the row id that insert returns. Query methods return open Cursors for the caller to close,
 * while the existence checks and photo readers close their own. Calls link to contacts through
 * mu_id = sid and to groups through mg_id = cgs_id, and the list queries depend on these joins.
 * insert and insertData first look for an existing sid or cl_id, so repeated syncs add no rows.
 */
package com.app.saysoapp.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The database file name is built from Config.DB_FILE_PATH followed by callstore.db, and the
     * helper opens whatever file that resolves to.
     */
    private static final String DATABASE_NAME = Config.DB_FILE_PATH+"callstore.db";
    private static final String TABLE_CALLS = "ssa_calls";
    private static final String TABLE_CONTACT = "ssa_contacts" ;
    private static final String TABLE_CALL_GROUPS = "ssa_calls_group";
    private static final String TABLE_CALL_GROUPS_USER_MAP = "ssa_calls_group_mapping";

    //Column names for Calls Table .
    private static final String CALL_ID = "id";
    private static final String CALL_MID = "cl_id";
    private static final String CALL_MUID = "mu_id";
    private static final String CALL_MGID = "mg_id";
    private static final String CALL_FROMME = "from_me";
    private static final String CALL_NEEDSPUSH = "needs_push";
    private static final String CALL_FILENAME = "filename";
    private static final String CALL_DATETIME = "call_datetime";
    private static final String CALL_STATUS = "call_status";
    private static final String CALL_TYPE = "call_type";

    //Column names for Contact Table .
    private static final String CONT_ID = "id";
    private static final String CONT_SID = "sid";
    private static final String CONT_ISSSAUS = "is_saysoapp_user";
    private static final String CONT_ISIPHONE = "is_iphone";
    private static final String CONT_NUM = "number";
    private static final String CONT_STATUS = "status";
    private static final String CONT_RCID = "raw_contact_id";
    private static final String CONT_DN = "display_name";
    private static final String CONT_TZ = "timezone";
    private static final String CONT_PHOTO = "photo";

    public DatabaseHelper(Context context) {
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade, which
        // discards all stored data.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets an autoincrement id key, and every table except the mapping table fills
        // created_datetime with the insert time unless a value is supplied, as insertDataGroup
        // does.
        db.execSQL("create table ssa_calls " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT,cl_id INTEGER,mu_id INTEGER,mg_id INTEGER,from_me INTEGER,needs_push TINYINT," +
                "filename TEXT,call_datetime DATETIME,call_status TINYINT,call_type CHAR(1),created_datetime DATETIME DEFAULT CURRENT_TIMESTAMP)"
        );
        // photo is declared TEXT, but most writers store the byte array from Utils.getLogoImage;
        // SQLite keeps such values as blobs whatever the declared type, and getContactPhoto reads
        // them back with getBlob.
        db.execSQL("create table ssa_contacts " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,is_saysoapp_user TINYINT,is_iphone TINYINT," +
                "status TINYINT,number NUMBER,raw_contact_id TEXT,display_name TEXT,timezone TEXT, " +
                "photo TEXT,created_datetime DATETIME DEFAULT CURRENT_TIMESTAMP)"
        );
        db.execSQL("create table ssa_calls_group " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT,cgs_id INTEGER,cgs_usr_id INTEGER,cgs_group_name VARCHAR,cgs_group_status VARCHAR,photo TEXT," +
                "created_datetime DATETIME DEFAULT CURRENT_TIMESTAMP)"
        );
        // Each row links one user (cgm_usr_id, matched to ssa_contacts.sid in queries) to one
        // group (cgm_cgs_id, matched to ssa_calls_group.cgs_id); updateGroupAdmin sets
        // cgm_is_admin to 1.
        db.execSQL("create table ssa_calls_group_mapping " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT,cgm_cgs_id INTEGER,cgm_user_display_name VARCHAR,cgm_usr_id INTEGER,cgm_is_admin TINYINT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops all four tables and rebuilds them through onCreate, so any version
        // change wipes calls, contacts and groups; the old and new version numbers are not
        // consulted.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_GROUPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_GROUPS_USER_MAP);
        onCreate(db);
    }

    /**
     * Stores photo as the given string, unlike insert, which stores the bytes from
     * Utils.getLogoImage. There is no sid check, so repeated calls add duplicate rows that
     * deleteDuplicateContactRecords can later remove.
     */
    public boolean insertContactData(String sId, String isssaus, String isiphone, String status,
                                     String number, String rcId, String dName, String tz,String photo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONT_SID ,sId);
        contentValues.put(CONT_ISSSAUS ,isssaus);
        contentValues.put(CONT_ISIPHONE ,isiphone);
        contentValues.put(CONT_STATUS, status);
        contentValues.put(CONT_NUM, number);
        contentValues.put(CONT_RCID, rcId);
        contentValues.put(CONT_DN, dName);
        contentValues.put(CONT_TZ, tz);
        contentValues.put(CONT_PHOTO, photo);
        long result = db.insert(TABLE_CONTACT,null,contentValues);
        // SQLiteDatabase.insert returns -1 when the row could not be written; any other value is
        // the new row id.
        if(result == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean insert(String sId, String isssaus, String isiphone, String status,
                          String number, int rcId, String dName, String tz, String Imgurl) {

        // An already stored sid returns true without touching the table, so callers cannot tell a
        // skipped insert from a new one, and the image is fetched only for new contacts.
        if(!isExist(sId)){
            SQLiteDatabase db = this.getWritableDatabase();
            byte[] img = Utils.getLogoImage(Imgurl);
            ContentValues contentValues = new ContentValues();
            contentValues.put(CONT_SID ,sId);
            contentValues.put(CONT_ISSSAUS ,isssaus);
            contentValues.put(CONT_ISIPHONE ,isiphone);
            contentValues.put(CONT_STATUS, status);
            contentValues.put(CONT_NUM, number);
            contentValues.put(CONT_RCID, rcId);
            contentValues.put(CONT_DN, dName);
            contentValues.put(CONT_TZ, tz);
            contentValues.put(CONT_PHOTO, img);
            long result = db.insert(TABLE_CONTACT,null,contentValues);
            if(result == -1) {
                return false;
            } else {
                return true;
            }
        }
        else {
            return true;
        }

    }

    /**
     * Only presence matters, so LIMIT 1 stops at the first match, and the cursor is closed before
     * returning.
     */
    public boolean isExist(String sId){
        boolean isExist = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String sampleExistence = "SELECT sid FROM "+TABLE_CONTACT+" WHERE sid=? LIMIT 1";
        Cursor cur = db.rawQuery(sampleExistence,new String[] {String.valueOf(sId)});
        if(cur.moveToFirst()) {
            isExist = true;
        }
        cur.close();
        return isExist;
    }

    public void deleteDuplicateContactRecords(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Keeps the lowest id in each (sid, number) pair and deletes the rest; for example, rows
        // id 3 and id 8 that both have sid 12 and number 555 leave only id 3.
        db.execSQL("DELETE FROM "+TABLE_CONTACT+" WHERE id NOT IN ( SELECT min(id) FROM "+TABLE_CONTACT+" GROUP BY sid, number )");
    }

    /**
     * insertData relies on this check so that a cl_id it has already stored is not inserted again.
     */
    public boolean isCallExist(String clId){
        boolean isExist = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String sampleExistence = "SELECT id FROM "+TABLE_CALLS+" WHERE cl_id=? LIMIT 1";
        Cursor cur = db.rawQuery(sampleExistence,new String[] {String.valueOf(clId)});
        if(cur.moveToFirst()) {
            isExist = true;
        }
        cur.close();
        return isExist;
    }

    public Cursor getAllGroupData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Lists only groups whose status equals 1, newest created_datetime first; that timestamp
        // is the value passed to insertDataGroup.
        return db.rawQuery("SELECT cgs_group_name,photo,cgs_id,cgs_usr_id FROM  "+TABLE_CALL_GROUPS+ " WHERE cgs_group_status =1 " +
                "ORDER BY created_datetime DESC",null);
    }

    public Cursor getGroupParticularData(String groupID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Uses the same columns and status filter as getAllGroupData, narrowed to one cgs_id; the
        // cursor is empty when the group is missing or its status is not 1.
        return db.rawQuery("SELECT cgs_group_name,photo,cgs_id,cgs_usr_id FROM "+TABLE_CALL_GROUPS+ " WHERE cgs_group_status =1 " +
                "AND cgs_id=?",new String[] {String.valueOf(groupID)});
    }

    public Cursor getAllGroupUsersData(String groupID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The inner join drops members that have no contact row with a matching sid.
        // created_datetime here is the contact's column, because the mapping table has none, so
        // members come in order of newest contact record first.
        return db.rawQuery("SELECT cgm_usr_id,cgm_is_admin,display_name,photo FROM "+TABLE_CALL_GROUPS_USER_MAP+" INNER JOIN " +
                ""+TABLE_CONTACT+" on sid=cgm_usr_id " +
                "WHERE cgm_cgs_id=? "+
                "ORDER BY created_datetime DESC",new String[] {String.valueOf(groupID)});
    }

    /**
     * No existing cgs_id check is made, so inserting the same group twice gives two rows, and
     * getAllGroupData lists both.
     */
    public boolean insertDataGroup(String cgs_id,String cgs_usr_id,String cgs_group_name,String cgs_group_status,
                                   String photo,String created_datetime){

        SQLiteDatabase db = this.getWritableDatabase();
        byte[] img = Utils.getLogoImage(photo);
        ContentValues contentValues = new ContentValues();
        contentValues.put("cgs_id",cgs_id);
        contentValues.put("cgs_usr_id",cgs_usr_id);
        contentValues.put("cgs_group_name",cgs_group_name);
        contentValues.put("cgs_group_status",cgs_group_status);
        contentValues.put("photo",img);
        contentValues.put("created_datetime",created_datetime);
        long result = db.insert(TABLE_CALL_GROUPS,null,contentValues);
        if(result == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inserts without checking for an existing user and group pair, so the same membership can be
     * stored twice.
     */
    public boolean insertDataGroupMap(String cgm_cgs_id,String cgm_user_display_name,
                                      String cgm_usr_id,String cgm_is_admin){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cgm_cgs_id",cgm_cgs_id);
        contentValues.put("cgm_user_display_name",cgm_user_display_name);
        contentValues.put("cgm_usr_id",cgm_usr_id);
        contentValues.put("cgm_is_admin",cgm_is_admin);
        long result = db.insert(TABLE_CALL_GROUPS_USER_MAP,null,contentValues);
        if(result == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the number of rows deleted, which is 0 when the user was not in the group; uid binds
     * to cgm_usr_id and gid to cgm_cgs_id, in that order.
     */
    public Integer deleteDataRemoveGroupUser (String uid, String gid) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_CALL_GROUPS_USER_MAP, "cgm_usr_id = ? AND cgm_cgs_id = ?",
                new String[] {String.valueOf(uid), String.valueOf(gid)});
    }

    /**
     * Sets cgm_is_admin to 1 on the member row and returns true whether or not a row matched.
     */
    public boolean updateGroupAdmin (String cgs_id,String cgs_usr_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cgm_is_admin", 1);
        db.update(TABLE_CALL_GROUPS_USER_MAP, values, "cgm_cgs_id = ? AND cgm_usr_id = ?", new String[] {cgs_id,cgs_usr_id});
        return true;
    }

    /**
     * Replaces the name and photo of every row with this cgs_id, storing whatever
     * Utils.getLogoImage returns for the given value, and returns true regardless of matches.
     */
    public boolean updateGroupUN (String cgs_id,String cgs_group_name,String photo) {
        SQLiteDatabase db = this.getWritableDatabase();
        byte[] img = Utils.getLogoImage(photo);
        ContentValues values = new ContentValues();
        values.put("cgs_group_name", cgs_group_name);
        values.put("photo", img);
        db.update(TABLE_CALL_GROUPS, values, "cgs_id = ?", new String[] {cgs_id});
        return true;
    }

    public boolean insertData(String cl_id,String mu_id,String mg_id,String from_me,String needs_push,
                              String filename,String call_datetime,String call_status,String call_type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // An existing cl_id short-circuits to true and leaves the stored row unchanged, so
        // replaying the same call list adds no rows; status changes go through updateCallStatus
        // instead.
        if(!isCallExist(cl_id)){
            contentValues.put(CALL_MID ,cl_id);
            contentValues.put(CALL_MUID ,mu_id);
            contentValues.put(CALL_MGID ,mg_id);
            contentValues.put(CALL_FROMME, from_me);
            contentValues.put(CALL_NEEDSPUSH, needs_push);
            contentValues.put(CALL_FILENAME, filename);
            contentValues.put(CALL_DATETIME, call_datetime);
            contentValues.put(CALL_STATUS, call_status);
            contentValues.put(CALL_TYPE, call_type);

            System.out.println("Insert Call DB = "+cl_id+","+mu_id+","+mg_id+","+from_me+","+needs_push+","+
            filename+","+call_datetime+","+call_status+","+call_type);
            long result = db.insert(TABLE_CALLS,null,contentValues);
            if(result == -1) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Changes the status of every row with this cl_id and returns true even when none matched.
     */
    public boolean updateCallStatus (String cl_id,String call_status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CALL_STATUS, call_status);
        db.update(TABLE_CALLS, values, "cl_id = ?", new String[] {cl_id});
        return true;
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Builds the conversation list with one row per contact from personal ('p') calls and one
        // per group from group ('g') calls. GROUP BY collapses each contact or group to a single
        // row, and SQLite fills the other columns from one row of that group. The group branch
        // pads number, timezone and call_status with constants so both SELECTs have eleven
        // columns. Column names come from the first SELECT, so callers read display_name, number,
        // timezone and type for both kinds, and the outer ORDER BY puts the highest cl_id first.
        return db.rawQuery("SELECT * FROM ( SELECT mu_id,call_datetime,call_datetime AS ousertime,"+
                "display_name, photo,number,timezone,'p' as type,call_status,mg_id,cl_id " +
                "FROM "+TABLE_CALLS+" INNER JOIN "+TABLE_CONTACT+" on mu_id=sid " +
                "WHERE call_type=\"p\" " +
                "GROUP BY mu_id " +

                "UNION ALL " +

                "SELECT mu_id,call_datetime,call_datetime AS ousertime,cgs_group_name AS display_name, photo," +
                "'' AS mobile,'' AS tz,'g','0' AS ti,mg_id,cl_id " +
                "FROM "+TABLE_CALLS+" INNER JOIN "+TABLE_CALL_GROUPS+" on cgs_id=mg_id  " +
                "WHERE call_type=\"g\" " +
                "GROUP BY cgs_id) " +
                "ORDER BY cl_id DESC",null);
    }

    /**
     * Personal calls between userId and toId in either direction. AND binds tighter than OR, and
     * the argument order must match the placeholders: userId, toId, toId, userId. The left join
     * keeps calls without a contact, whose display_name is then null.
     */
    public Cursor getParticularCalls(String toId,String userId) {
        // Here from_me is matched against a user id, so the query treats it as the sender's id;
        // rows come newest call_datetime first.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT mu_id,cl_id,display_name,filename,call_status,number,call_datetime,photo " +
                "FROM "+TABLE_CALLS+" " +
                "LEFT JOIN "+TABLE_CONTACT+" on sid=mu_id " +
                "WHERE call_type=\"p\" " +
                "AND  (from_me=? AND mu_id=? OR from_me=? " +
                "AND mu_id=?) " +
                "ORDER BY call_datetime DESC",
                new String[] {String.valueOf(userId), String.valueOf(toId), String.valueOf(toId), String.valueOf(userId)});
    }

    /**
     * Returns calls in group gid that id sent (from_me) or that carry id as mu_id, with
     * placeholders bound as id, gid, id, gid. The cg alias is needed because both joined tables
     * have a photo column. The contact join only supplies number, which is null when mu_id has no
     * contact.
     */
    public Cursor getGroupCalls(String gid,String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT mu_id,cl_id,cg.cgs_group_name AS display_name,filename," +
                "call_status,number,call_datetime,cg.photo AS photo " +
                "FROM "+TABLE_CALLS+" LEFT JOIN "+TABLE_CALL_GROUPS+" AS cg on cgs_id=mg_id " +
                "LEFT JOIN "+TABLE_CONTACT+" on sid=mu_id "+
                "WHERE call_type=\"g\" " +
                "AND (from_me=? AND mg_id=? OR mu_id=? " +
                "AND mg_id=?) " +
                "ORDER BY call_datetime DESC",
                new String[] {String.valueOf(id), String.valueOf(gid), String.valueOf(id), String.valueOf(gid)});
    }

    public boolean updateData(String id,String mid,String muid,String mgid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CALL_MID, mid);
        values.put(CALL_MUID, muid);
        values.put(CALL_MGID, mgid);
        // Matches on the local primary key id (SQLite column names ignore case) rather than on
        // cl_id, and returns true without checking the row count.
        db.update(TABLE_CALLS, values, "ID = ?", new String[] {id});
        return true;
    }

    public Integer deleteData (String clId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many call rows were removed for this cl_id.
        return db.delete(TABLE_CALLS, "cl_id = ?", new String[] {clId});
    }

    public Cursor getAllContact() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every contact sorted by display_name ascending, with the cursor left open for
        // the caller.
        return db.rawQuery("SELECT sid,display_name,number,photo FROM "+TABLE_CONTACT+" " +
                "ORDER BY display_name ASC",null);
    }

    public Cursor getContactImage(String sid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns all rows for the sid, so duplicates not yet removed by
        // deleteDuplicateContactRecords show up more than once.
        return db.rawQuery("SELECT sid,display_name,number,photo FROM "+TABLE_CONTACT+" " +
                "WHERE sid=?",new String[] {String.valueOf(sid)});
    }
    public Integer deleteContactData (String sid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with the sid and returns how many were removed.
        return db.delete(TABLE_CONTACT,"sid = ?",new String[] {sid});
    }

    public boolean updateUserImage(String imgUrl,String sid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The new bytes replace photo on all rows that share this sid, and the method returns true
        // regardless of matches.
        byte[] img = Utils.getLogoImage(imgUrl);
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONT_PHOTO,img);
        db.update(TABLE_CONTACT, contentValues, "sid = ?", new String[] {sid});

        return true;
    }

    public int checkContactAlreadyExist(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns 1 when at least one contact has this number and 0 otherwise; it counts all
        // matching rows rather than stopping at the first.
        Cursor mCursor=db.rawQuery("SELECT sid FROM "+TABLE_CONTACT+" WHERE number=?", new String[] {String.valueOf(number)});
        int count = mCursor.getCount();
        mCursor.close();
        if(count > 0){
            return 1;
        }
        return 0;
    }

    public Bitmap getContactPhoto(String sid) {
        Bitmap bm = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor rs = db.rawQuery("SELECT photo FROM "+TABLE_CONTACT+" WHERE sid=?", new String[] {String.valueOf(sid)});

        // Every row for the sid is visited and the last one decides the result;
        // BitmapFactory.decodeStream yields null when the bytes cannot be decoded as an image.
        if(rs.getCount() > 0) {
            while(rs.moveToNext()){
                if (rs.getBlob(0) != null) {
                    byte[] imageByte = rs.getBlob(0);
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(imageByte);
                    bm = BitmapFactory.decodeStream(imageStream);
                } else {
                    // A row without a photo clears any earlier result
                    bm = null;
                }
            }
        }
        rs.close();
        return bm;
    }

    public Bitmap getGroupPhoto(String gid) {
        Bitmap bm = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor rs = db.rawQuery("SELECT photo FROM "+TABLE_CALL_GROUPS+" WHERE cgs_id=?", new String[] {String.valueOf(gid)});

        if(rs.getCount() > 0) {
            while(rs.moveToNext()){
                // Unlike getContactPhoto, a row with a null photo keeps any bitmap decoded from an
                // earlier row, so the result is the last non-null photo among the rows for gid.
                if (rs.getBlob(0) != null) {
                    byte[] imageByte = rs.getBlob(0);
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(imageByte);
                    bm = BitmapFactory.decodeStream(imageStream);
                }
            }
        }
        rs.close();
        return bm;
    }

}
