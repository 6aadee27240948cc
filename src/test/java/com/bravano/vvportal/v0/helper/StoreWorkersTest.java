/*
 * Robolectric tests that call the app's page, shop, search and more workers against a
 * PortalTestSupport instance. Each test starts a worker call and waits for the broadcast that the
 * worker should send. It then reads the broadcast's extras and queries the app database through
 * column() to check what the worker stored.
 */
package com.bravano.vvportal.v0.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.model2.Book;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreWorkersTest {

    private PortalTestSupport portal;

    /**
     * The list names every broadcast action that the tests below await, including the suffixed
     * ones "_home", "_s" and "_m".
     */
    @Before
    public void setUp() throws Exception {
        portal = new PortalTestSupport("page_data_success_home", "update_item_list_success", "get_page_data_success",
                "get_buy_list_success", "search_keyword_success", "search_search_success_s", "search_search_fail_s",
                "more_success_m");
    }

    @After
    public void tearDown() throws Exception {
        portal.close();
    }

    /**
     * Opens the shared database, reads the first column of every row as a string and closes the
     * cursor and the database again. The asserts compare List.toString() forms: ids 3, 5, 102 and
     * 6 give "[3, 5, 102, 6]", and no rows give "[]".
     */
    private List<String> column(String sql) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        List<String> values = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        db.closeCursor(c);
        DatabaseManager.getInstance().closeDatabase();
        return values;
    }

    @Test
    public void storePageDataIsStoredAndAnnounced() throws Exception {
        // The suffix "_home" reappears on the broadcast action "page_data_success_home". The
        // search and more tests pair "_s" and "_m" with their actions in the same way.
        PageDataLoader.getInstance().fetchPageData(portal.url("page"), 8, 2, 1, "_home", -1);

        portal.awaitBroadcast("page_data_success_home");
        assertEquals(2, portal.awaitBroadcast("update_item_list_success").getIntExtra("PAGE_DATA_ID", 0));
        assertEquals("[3, 5, 102, 6]", column("SELECT item_id FROM page_item WHERE page_id = 2 ORDER BY item_order").toString());
        assertEquals("[Stars and Planets]", column("SELECT book_name FROM book WHERE book_id = 3").toString());
        // series_book_id comes back as one string, so the list prints as "[4,5]" with no space
        // after the comma.
        assertEquals("[4,5]", column("SELECT series_book_id FROM series WHERE series_id = 102").toString());

        ShopDataWorker.loadPageData(portal.url("page"));
        portal.awaitBroadcast("get_page_data_success");
        assertEquals("[1, 2, 101, 4]", column("SELECT item_id FROM page_item WHERE page_id = 5 ORDER BY item_order").toString());
    }

    @Test
    public void buyListOfTheSignedInMemberIsStored() throws Exception {
        portal.signIn("teacher", "teach456");

        ShopDataWorker.loadBuyList(portal.url("buy_list"), 1);

        portal.awaitBroadcast("get_buy_list_success");
        // The buy_org_type of 1 in this query matches the 1 passed to loadBuyList.
        assertEquals("[102]", column("SELECT id FROM buy_record WHERE member_id = 2 AND buy_org_type = 1").toString());
    }

    @Test
    public void searchGivesKeywordsAndBooksAndRecordsTheSearch() throws Exception {
        SearchWorker.searchKeywords(90, "", "");
        Intent hot = portal.awaitBroadcast("search_keyword_success");
        assertEquals("[Ocean, Stars, Songs]", hot.getSerializableExtra("KEY_WORKER_DATA").toString());
        assertEquals("[Ocean, Stars, Songs]", column("SELECT keyword FROM search_keyword ORDER BY keyword_order").toString());

        SearchWorker.searchAndNotify(91, "ocean", "_s");
        @SuppressWarnings("unchecked")
        ArrayList<Book> books = (ArrayList<Book>) portal.awaitBroadcast("search_search_success_s").getSerializableExtra("KEY_WORKER_DATA");
        assertEquals(1, books.size());
        assertEquals(2, books.get(0).id);
        // This runs before the empty-keyword search, so at this point only the "ocean" search has
        // been recorded.
        assertEquals("[ocean]", column("SELECT keyword FROM search_record").toString());

        SearchWorker.searchAndNotify(91, "", "_s");
        // The flag 91 passed to searchAndNotify comes back in KEY_WORKER_FLAG of the failure
        // broadcast.
        assertEquals(91, portal.awaitBroadcast("search_search_fail_s").getIntExtra("KEY_WORKER_FLAG", 0));
    }

    @Test
    public void moreListIsAnsweredWithItsBooks() throws Exception {
        MoreWorker.requestMore("_m", portal.url("more") + "?id=1");

        @SuppressWarnings("unchecked")
        ArrayList<Book> books = (ArrayList<Book>) portal.awaitBroadcast("more_success_m").getSerializableExtra("KEY_WORKER_DATA");
        assertEquals(3, books.size());
        // column() returns strings, so the book id is matched as "6".
        assertTrue(column("SELECT book_id FROM book").contains("6"));
    }
}
