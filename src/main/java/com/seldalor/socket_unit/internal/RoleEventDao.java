/*
 * Keeps a local SQLite queue of role events for each user id, so they can be fetched in batches
 * and marked off once handled. add inserts a row with upload_status 0, list10Records returns up to
 * ten rows whose status is not 1 as nested maps, and markEvent either deletes a row or sets its
 * status to 1. The class is a singleton, and init must run before any data call because the helper
 * is null until then. Every data method opens the database through the shared helper, stores it in
 * the static database field, and closes it before returning.
 */
package com.seldalor.socket_unit.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldalor.common_utils.HmLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoleEventDao {
    private static final String DB_NAME = "role_data.db";

    private static final String TABLE_NAME = "role";
    /**
     * Raising this triggers onUpgrade on devices holding an older file; version 2 added the uid
     * column.
     */
    private static final int VERSION = 2;

    private static RoleEventDao dao;
    private static SQLiteDatabase database;
    private static RoleEventHelper roleEventHelper;

    /**
     * Created lazily on first call; the constructor is private, so this is the only way in.
     */
    public static RoleEventDao getInstance() {
        if (dao == null) {
            dao = new RoleEventDao();
        }
        return dao;
    }

    /**
     * With isDelete the row is removed; otherwise it is flagged 1, which keeps it out of
     * list10Records. An unknown uuid matches no row and changes nothing.
     */
    public void markEvent(String uuid, boolean isDelete) {
        database = roleEventHelper.getWritableDatabase();
        if (isDelete) {
            database.delete(TABLE_NAME, "message_id=?", new String[]{uuid});
        } else {
            ContentValues values = new ContentValues();
            values.put("upload_status", 1);
            database.update(TABLE_NAME, values, "message_id=?", new String[]{uuid});
        }
        database.close();
    }

    /**
     * Returns rows for one uid that are not yet marked uploaded, in whatever order SQLite yields
     * them, since no ORDER BY is given. Each entry is a map with role, other, uuid and event keys.
     */
    public ArrayList<Map> list10Records(String user_id) {
        // IS NOT is used instead of != so rows whose upload_status is NULL also count as pending.
        database = roleEventHelper.getReadableDatabase();
        ArrayList<Map> list = new ArrayList<>();
        // The limit string is offset 0, then a row count of 10.
        Cursor cursor = database.query(TABLE_NAME, null, "uid=? and upload_status is not ?", new String[]{user_id, "1"}, null, null, null, "0,10");
        while (cursor.moveToNext()) {
            Map event = new HashMap();
            Map role = new HashMap();
            Map other = new HashMap();
            role.put("role_id", cursor.getString(cursor.getColumnIndex("role_id")));
            role.put("role_name", cursor.getString(cursor.getColumnIndex("role_name")));
            // The column holds text; getInt turns non-numeric text, such as "null" from add, into
            // 0.
            role.put("role_level", cursor.getInt(cursor.getColumnIndex("role_level")));
            // Column names are mapped back to the key names add takes, such as role_server_id to
            // server_id.
            role.put("server_id", cursor.getString(cursor.getColumnIndex("role_server_id")));
            role.put("server_name", cursor.getString(cursor.getColumnIndex("role_server")));
            role.put("server_zone_id", cursor.getString(cursor.getColumnIndex("server_zone_id")));

            other.put("client_time_zone", cursor.getString(cursor.getColumnIndex("client_time_zone")));
            other.put("client_ts", cursor.getString(cursor.getColumnIndex("client_ts")));

            event.put("role", role);
            event.put("other", other);
            // message_id is returned as uuid, the key markEvent expects back.
            event.put("uuid", cursor.getString(cursor.getColumnIndex("message_id")));
            event.put("event", cursor.getString(cursor.getColumnIndex("event")));
            list.add(event);
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * String.valueOf turns a missing key into the text "null", so absent fields are stored as
     * "null" and not as SQL NULL.
     */
    public void add(String uid, Map<String, Object> data) {
        database = roleEventHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("role_id", String.valueOf(data.get("role_id")));
        values.put("role_name", String.valueOf(data.get("role_name")));
        values.put("role_level", String.valueOf(data.get("role_level")));
        values.put("role_server_id", String.valueOf(data.get("server_id")));
        values.put("role_server", String.valueOf(data.get("server_name")));
        // Columns with no input are filled with "" so every row has the same set of values.
        values.put("role_type", "");
        values.put("role_gender", "");
        values.put("camp_id", "");
        values.put("camp_name", "");
        values.put("association_id", "");
        values.put("association_name", "");
        values.put("association_rank", "");
        values.put("association_position", "");
        values.put("balance", "");
        values.put("vip_level", "");
        values.put("server_zone_id", String.valueOf(data.get("server_zone_id")));
        values.put("message_id", String.valueOf(data.get("uuid")));

        values.put("role_create_time", 0);
        values.put("role_update_time", 0);
        // 0 marks the row as pending for list10Records.
        values.put("upload_status", 0);

        values.put("event", String.valueOf(data.get("event")));
        values.put("client_time_zone", String.valueOf(data.get("client_time_zone")));
        values.put("client_ts", String.valueOf(data.get("client_ts")));
        database.insert(TABLE_NAME, null, values);
        database.close();
    }

    private RoleEventDao() {
    }

    /**
     * Must be called before add, list10Records or markEvent; later calls replace the helper.
     */
    public void init(Context context) {
        roleEventHelper = new RoleEventHelper(context);
    }

    /**
     * uid is the last column, matching the column that onUpgrade adds to version 1 tables.
     */
    public final static String sql = "create table if not exists role(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "role_id varchar(32) , " +
            "role_name varchar(32) ," +
            "role_level varchar(32) ," +
            "role_server_id varchar(32) ," +
            "server_zone_id varchar(32) ," +
            "client_time_zone varchar(32) ," +
            "client_ts varchar(32) ," +
            "role_server TEXT ," +
            "role_type TEXT ," +
            "role_gender varchar(32) ," +
            "role_power TEXT ," +
            "camp_id TEXT ," +
            "camp_name TEXT ," +
            "association_id TEXT ," +
            "association_name TEXT ," +
            "association_rank TEXT ," +
            "association_position TEXT ," +
            "balance varchar(32) ," +
            "vip_level varchar(32) ," +
            "message_id TEXT ," +
            "role_create_time TEXT ," +
            "role_update_time TEXT ," +
            "event TEXT ," +
            "upload_status varchar(32)," +
            "uid varchar(32) " +
            "); ";

    static class RoleEventHelper extends SQLiteOpenHelper {

        public RoleEventHelper(Context context) {
            // The file lives in the app's cache directory, so the system may remove it along with
            // the queued events.
            super(context, context.getCacheDir().getAbsolutePath() + "/" + DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String versionSql;
            // Case 1 falls through into an empty default. Upgrading from version 1 adds uid with
            // default '0', so older rows get uid '0' and list10Records will not find them for real
            // users.
            switch (oldVersion) {
                case 1:
                    HmLogUtils.e("onUpgrade: " + oldVersion);
                    versionSql = "Alter table role add column uid varchar(32) default '0'";
                    db.execSQL(versionSql);
                default:
            }
        }
    }
}
