/*
 * Checks that a database left at an older version with an unrelated messages table, opened through
 * RenriVikOpenHelper, comes back at the current version with an empty messages store and exactly
 * one group row.
 */
package com.renrivik.hipstor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrivik.hipstor.model.GroupData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenriVikOpenHelperTest {

    @Test
    public void anOlderDatabaseIsRebuiltAtTheCurrentVersionWithItsGroupRow() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE messages (id TEXT, body TEXT)");
        // Version 7 is below the 10 checked at the end, so the helper must take its upgrade path
        // on this file.
        old.setVersion(7);
        old.close();

        RenriVikOpenHelper helper = new RenriVikOpenHelper(context, "old.db");
        Hipstor hipstor = new Hipstor(helper);

        // The roster and emoticon versions are kept on the first group, which must exist.
        List<GroupData> groups = hipstor.groups().getAllGroups().toBlocking().first();
        assertEquals(1, groups.size());
        // The old rows cannot survive, since the messages store reads back empty.
        assertEquals(0, hipstor.messages().observe().toBlocking().first().size());
        assertEquals(10, helper.getReadableDatabase().getVersion());
    }
}
