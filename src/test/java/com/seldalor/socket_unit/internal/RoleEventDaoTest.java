/*
 * Tests RoleEventDao against a real SQLite file, role_data.db in the app's cache directory,
 * through its shared instance. Events are added per user id. list10Records returns at most ten of
 * that user's events that haven't been marked. After markEvent, an event no longer lists: with
 * false, its row stays with upload_status "1". The last test writes a version-1 database without
 * the uid column and checks that the dao reads its old rows under uid "0".
 */
package com.seldalor.socket_unit.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RoleEventDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RoleEventDao dao = RoleEventDao.getInstance();

    @Before
    public void setUp() {
        // Each test gives the shared dao the current test application's context.
        dao.init(context);
    }

    /**
     * The uuid becomes the row's message_id, which uploadStatus queries by.
     */
    private static Map<String, Object> event(String uuid) {
        Map<String, Object> data = new HashMap<>();
        data.put("role_id", "r-" + uuid);
        data.put("role_level", 3);
        data.put("server_name", "s1");
        data.put("uuid", uuid);
        data.put("event", "login");
        data.put("client_ts", "100");
        return data;
    }

    private String uploadStatus(String uuid) {
        // Opens the file directly, bypassing the dao, to read the stored status. Flag 0 opens it
        // read-write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getCacheDir() + "/role_data.db", null, 0);
        try (Cursor cursor = db.rawQuery("select upload_status from role where message_id=?", new String[]{uuid})) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void addListMarkAndDelete() {
        dao.add("u1", event("a"));
        dao.add("u1", event("b"));
        dao.add("u2", event("c"));

        List<Map> list = dao.list10Records("u1");
        assertEquals(2, list.size());
        // The listing order isn't asserted, so the test picks the "a" event from either position.
        Map first = list.get(0).get("uuid").equals("a") ? list.get(0) : list.get(1);
        assertEquals("login", first.get("event"));
        // Role fields come back nested under "role" and client_ts under "other". The server_id
        // that was never given comes back as the string "null".
        Map role = (Map) first.get("role");
        assertEquals("r-a", role.get("role_id"));
        assertEquals(3, role.get("role_level"));
        assertEquals("s1", role.get("server_name"));
        assertEquals("null", role.get("server_id"));
        assertEquals("100", ((Map) first.get("other")).get("client_ts"));

        dao.markEvent("a", false);
        assertEquals("1", uploadStatus("a"));
        assertEquals("0", uploadStatus("b"));
        // Once "a" is marked, only "b" lists for u1.
        assertEquals("b", dao.list10Records("u1").get(0).get("uuid"));
        dao.markEvent("b", true);
        assertEquals(0, dao.list10Records("u1").size());
        // Marking u1's events leaves u2's event listed.
        assertEquals(1, dao.list10Records("u2").size());
    }

    @Test
    public void listsAtMostTenEvents() {
        // Adds twelve events: the first batch has ten, and marking those leaves two.
        for (int i = 0; i < 12; i++) dao.add("u1", event("e" + i));
        List<Map> batch = dao.list10Records("u1");
        assertEquals(10, batch.size());
        for (Map e : batch) dao.markEvent((String) e.get("uuid"), false);
        assertEquals(2, dao.list10Records("u1").size());
    }

    @Test
    public void upgradeGivesOldRowsUidZero() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getCacheDir() + "/role_data.db", null);
        // The dao's own create statement, minus the uid column, makes the old table layout, and
        // version 1 makes the dao's upgrade run on open.
        db.execSQL(RoleEventDao.sql.replace(",uid varchar(32) ", ""));
        db.execSQL("insert into role(message_id, event, role_level) values(?, ?, ?)", new Object[]{"old", "login", 1});
        db.setVersion(1);
        db.close();

        // The row written before the upgrade lists under uid "0".
        List<Map> list = dao.list10Records("0");
        assertEquals(1, list.size());
        assertEquals("old", list.get(0).get("uuid"));
        dao.add("u1", event("new"));
        // After the upgrade, new events are stored under the uid they were given.
        assertEquals(1, dao.list10Records("u1").size());
    }
}
