/*
 * Checks that DatabaseHelper.update adds the row when its where clause matches nothing, then
 * changes that same row on the next call. The one-table schema comes from the Db subclass.
 */
package net.wellenia.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {
    /**
     * Supplies the hooks that DatabaseHelper asks for: the create statements, file name, version
     * and log tag.
     */
    private static class Db extends DatabaseHelper {
        protected String[] getCreateStatements() {
            return new String[] {"CREATE TABLE item (id TEXT PRIMARY KEY, name TEXT)"};
        }
        protected String getDatabaseName() { return "test.db"; }
        protected int getDatabaseVersion() { return 1; }
        protected String getLogTag() { return "Db"; }
    }

    @Test
    public void updateInsertsWhenNoRowMatchesThenUpdatesIt() {
        Db db = new Db();
        db.open(RuntimeEnvironment.getApplication());
        ContentValues cv = new ContentValues();
        cv.put("id", "1");
        cv.put("name", "first");
        assertEquals(1, db.update("item", cv, "id=?", new String[] {"1"}));
        cv.put("name", "second");
        assertEquals(1, db.update("item", cv, "id=?", new String[] {"1"}));
        Cursor c = db.query("item", new String[] {"name"}, null, null, null);
        // Only one row remains after two calls, which shows the second call changed the inserted
        // row instead of adding another. The primary key on id would also refuse a second row with
        // the same id.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("second", c.getString(0));
        c.close();
        db.close();
    }
}
