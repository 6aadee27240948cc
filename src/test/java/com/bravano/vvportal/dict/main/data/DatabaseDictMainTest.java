/*
 * Exercises the DAOs of DatabaseDictMain: hot words, search history, favourites, the dictionary
 * book and the server time offset. setUp clears all tables on DbThread, so every test starts empty
 * and rows from one test never reach the next. Writes go through DbThread.run and reads through
 * DbThread.call, so each assertion sees the finished result of the writes before it.
 */
package com.bravano.vvportal.dict.main.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.dict.main.data.bean.DictBook;
import com.bravano.vvportal.dict.main.data.bean.DictFavBean;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.main.data.bean.SearchHistory;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDictMainTest {
    /**
     * Fetched again in every setUp from getInstance.
     */
    private DatabaseDictMain db;

    @Before
    public void setUp() throws Exception {
        db = DatabaseDictMain.getInstance(BaseApplication.instance);
        DbThread.run(db::clearAllTables);
    }

    /**
     * Builds a history row whose text fields come from indexXId; history(2, 4, 300) gives "w2" and
     * "W2", type 4 and time 300, and the tests vary only these three arguments.
     */
    private static SearchHistory history(int indexXId, int type, long time) {
        return new SearchHistory(indexXId, "w" + indexXId, "W" + indexXId, "t", type, indexXId, indexXId, "r", "p", time);
    }

    /**
     * Only paramEId varies, so rows differ by that key alone.
     */
    private static DictFavBean fav(String paramEId) {
        return new DictFavBean("mode", paramEId, "1", "hw", "name", "x.xml", "a", "b", "c", "col", "tree");
    }

    @Test
    public void hotWordsAreReplacedInATransactionAndPickedAtRandom() throws Exception {
        List<HotWord> words = new ArrayList<>();
        for (int i = 1; i <= 40; i++) {
            words.add(new HotWord(i, "word" + i, i, i, "ref" + i));
        }
        // Clearing and saving run inside one transaction, so the replacement is applied as one
        // unit.
        DbThread.run(() -> db.runInTransaction(() -> {
            db.hotWordDao().clear();
            db.hotWordDao().saveWords(words);
        }));

        // Asking for 30 of 40 stored words; the set below holds distinct ids, so a size of 30
        // shows no word was picked twice.
        List<HotWord> picked = DbThread.call(() -> db.hotWordDao().getRandomWords(30));
        HashSet<Integer> ids = new HashSet<>();
        for (HotWord word : picked) {
            ids.add(word.getIndexXId());
        }
        assertEquals(30, ids.size());
        DbThread.run(() -> db.hotWordDao().clear());
        // With the table empty the result is an empty list, not null.
        assertEquals(0, DbThread.call(() -> db.hotWordDao().getRandomWords(30)).size());
    }

    @Test
    public void searchHistoryIsNewestFirstAndDeletesOneOrAll() throws Exception {
        DbThread.run(() -> {
            db.searchHistoryDao().saveHistory(history(1, 0, 100));
            db.searchHistoryDao().saveHistory(history(2, 4, 300));
            db.searchHistoryDao().saveHistory(history(3, 0, 200));
            // A second save for indexXId 1 with the newer time 400; the listing below expects
            // three rows, so the repeat replaces the earlier row rather than adding a fourth.
            db.searchHistoryDao().saveHistory(history(1, 0, 400));
        });

        List<SearchHistory> all = DbThread.call(() -> db.searchHistoryDao().getAllHistory());
        // Expected order 1 (time 400), 2 (time 300), 3 (time 200) shows the listing is newest
        // first.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(all.get(0).getIndexXId(), all.get(1).getIndexXId(),
                all.get(2).getIndexXId()));
        // getHotWords returns 2 of the 3 stored rows.
        assertEquals(2, DbThread.call(() -> db.searchHistoryDao().getHotWords()).size());

        // Deleting by id 2 removes exactly one row, leaving two.
        DbThread.run(() -> db.searchHistoryDao().deleteById(2));
        assertEquals(2, DbThread.call(() -> db.searchHistoryDao().getAllHistory()).size());
        DbThread.run(() -> db.searchHistoryDao().deleteAll());
        assertEquals(0, DbThread.call(() -> db.searchHistoryDao().getAllHistory()).size());
    }

    @Test
    public void keepsFavouritesDictBookAndServerTimeOffset() throws Exception {
        DbThread.run(() -> {
            db.dictFavDao().saveFav(fav("e1"));
            db.dictFavDao().saveFav(fav("e2"));
            // The book's search limit of 50 and the authorisation flag are read back below.
            db.dictBookDao().saveBook(new DictBook(1, "c", 20, "b", "s", "si", "cat", 3, "base", 50, true));
            // Read back below as server time 5000 and local time 4000.
            db.serverTimeOffsetDao().insert(new ServerTimeOffset(5000L, 4000L));
        });

        DictFavBean found = DbThread.call(() -> db.dictFavDao().getByParamEId("e2"));
        assertEquals("tree", found.getPrmCollectionXmlTree());
        // The id is set by the database on insert, so a saved favourite has a positive id.
        assertTrue(found.getXId() > 0);
        assertEquals(2, DbThread.call(() -> db.dictFavDao().getAllFavs()).size());
        DictBook book = DbThread.call(() -> db.dictBookDao().getFirstBook());
        assertEquals(50, book.getSearchLimit());
        assertTrue(book.isPeriodAuthorized());
        ServerTimeOffset offset = DbThread.call(() -> db.serverTimeOffsetDao().get());
        assertEquals(5000L, offset.getServerTime());
        assertEquals(4000L, offset.getLocalTime());

        DbThread.run(() -> {
            db.dictFavDao().deleteByParamEId("e1");
            // After clear, getFirstBook yields null rather than an empty object.
            db.dictBookDao().clear();
        });
        assertNull(DbThread.call(() -> db.dictFavDao().getByParamEId("e1")));
        assertNull(DbThread.call(() -> db.dictBookDao().getFirstBook()));
        DbThread.run(() -> db.dictFavDao().deleteAll());
        assertEquals(0, DbThread.call(() -> db.dictFavDao().getAllFavs()).size());
    }
}
