/*
 * Round-trips one row through each of the nine statistic tables: insert it, read it back with
 * getAll, then empty each table with its own DAO clear(). The supplier list is built in the same
 * order as the inserts, so index i pairs with the row whose act time is i + 1.
 */
package com.bravano.vvportal.statistic.cache;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class StatisticDatabaseTest {

    @Test
    public void eachEventTableInsertsReadsAllAndClears() throws Exception {
        StatisticDatabase db = StatisticDatabase.getInstance(BaseApplication.instance);
        List<Supplier<List<? extends StatisticRecord>>> tables = new ArrayList<>();
        tables.add(() -> db.addShelfDao().getAll());
        tables.add(() -> db.bookmarkDao().getAll());
        tables.add(() -> db.clickAudioDao().getAll());
        tables.add(() -> db.clickLinkDao().getAll());
        tables.add(() -> db.clickVideoDao().getAll());
        tables.add(() -> db.microLibSearchDao().getAll());
        tables.add(() -> db.openCloseBookDao().getAll());
        tables.add(() -> db.setTokenDao().getAll());
        tables.add(() -> db.wakeSleepDao().getAll());

        DbThread.run(() -> {
            db.clearAllTables();
            // The long argument of each record is read back as actTime, from 1L for the first
            // table through 9L for the last. "app" is read back as openAppId.
            db.addShelfDao().insert(new AddShelfRecord("app", 7, 1, "1.0", 1L, 2, 3, 4, 5, 6));
            db.bookmarkDao().insert(new BookmarkRecord("app", 7, 1, "1.0", 2L, 2, 10, 1L, 5, 1));
            db.clickAudioDao().insert(new ClickAudio("app", 7, 1, "1.0", 3L, 2, 10, 1L, 5, 8, 9));
            db.clickLinkDao().insert(new ClickLink("app", 7, 1, "1.0", 4L, 2, 10, 1L, 5, 3));
            db.clickVideoDao().insert(new ClickVideo("app", 7, 1, "1.0", 5L, 2, 10, 1L, 5, 3, 1));
            db.microLibSearchDao().insert(new MicroLibSearchRecord("app", 7, 1, "1.0", 6L, 2, 10, 1L, 1, "word", 0,
                    "t", "all", 1, 3, 4));
            db.openCloseBookDao().insert(new OpenCloseBookRecord("app", 7, 1, "1.0", 7L, 2, 10, 12, 1L, 1, 1, 6, 8, 9));
            db.setTokenDao().insert(new SetToken("app", 7, "1.0", 8L, 1, 1));
            db.wakeSleepDao().insert(new WakeSleepRecord("app", 7, 1, "1.0", 9L, 1));
        });

        for (int i = 0; i < tables.size(); i++) {
            Supplier<List<? extends StatisticRecord>> table = tables.get(i);
            List<? extends StatisticRecord> rows = DbThread.call(table::get);
            // Exactly one row per table also shows that clearAllTables above emptied each table
            // first.
            assertEquals(1, rows.size());
            assertEquals(i + 1L, rows.get(0).actTime);
            assertEquals("app", rows.get(0).openAppId);
        }
        // Spot checks that columns beyond the shared ones survive: the last two ClickAudio
        // arguments come back as mediaId 8 and itemType 9.
        ClickAudio audio = DbThread.call(() -> db.clickAudioDao().getAll()).get(0);
        assertEquals(8, audio.mediaId);
        assertEquals(9, audio.itemType);
        // For OpenCloseBookRecord, 12 comes back as pageNo and 8 as targetId.
        OpenCloseBookRecord openClose = DbThread.call(() -> db.openCloseBookDao().getAll()).get(0);
        assertEquals(12, openClose.pageNo);
        assertEquals(8, openClose.targetId);

        // Each DAO's own clear() is called instead of clearAllTables, so every one of them is
        // tested.
        DbThread.run(() -> {
            db.addShelfDao().clear();
            db.bookmarkDao().clear();
            db.clickAudioDao().clear();
            db.clickLinkDao().clear();
            db.clickVideoDao().clear();
            db.microLibSearchDao().clear();
            db.openCloseBookDao().clear();
            db.setTokenDao().clear();
            db.wakeSleepDao().clear();
        });
        for (Supplier<List<? extends StatisticRecord>> table : tables) {
            assertEquals(0, DbThread.call(table::get).size());
        }
    }
}
