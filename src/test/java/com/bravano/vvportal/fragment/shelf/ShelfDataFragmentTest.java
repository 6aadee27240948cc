/*
 * Tests ShelfDataFragment as a broadcast-driven data source. Each test attaches the fragment to a
 * Robolectric activity and seeds data through the app's workers against PortalTestSupport. It then
 * sends request broadcasts and checks the reply broadcasts or EventBus events that come back.
 * setUp and tearDown give every test a fresh activity and portal, and ask is the shared
 * send-and-wait helper. Some tests change database tables between two identical requests, to show
 * whether the second answer is re-read or served from a cache.
 */
package com.bravano.vvportal.fragment.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.event.bookshelf.SeriesLoadedEvent;
import com.bravano.vvportal.event.bookshelf.ShelfLoadedEvent;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.BookSetData;
import com.bravano.vvportal.model2.BuyRecord;
import com.bravano.vvportal.model2.FileEntry;
import com.bravano.vvportal.model2.ReadSession;
import com.bravano.vvportal.v0.helper.PageDataLoader;
import com.bravano.vvportal.v0.helper.SearchWorker;
import com.bravano.vvportal.v0.helper.ShopDataWorker;
import com.bravano.vvportal.v0.helper.UserServiceWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShelfDataFragmentTest {

    private PortalTestSupport portal;

    private ActivityController<FragmentActivity> controller;

    private ShelfDataFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Every reply action the tests wait for, through awaitBroadcast or ask, is named in this
        // list, so an action a new test awaits belongs here too.
        portal = new PortalTestSupport("return_book_set_data", "return_page_data_p", "return_category_data",
                "return_service_data", "per_return_msg", "per_return_purchase", "search_return_keyword",
                "search_return_record", "activate_success", "page_data_success", "get_page_data_success",
                "personal_message_message_success", "get_service_success", "get_buy_list_success",
                "search_keyword_success", "search_search_success");
        // setup() drives the activity through create, start and resume, so its fragment manager
        // accepts the commit below.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new ShelfDataFragment();
        // commitNow runs the transaction synchronously, so the fragment is attached before any
        // test sends a request; it is added by tag only, with no view container.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "data").commitNow();
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the activity also takes the fragment down, before the portal is closed.
        controller.destroy();
        portal.close();
    }

    /**
     * Builds a request with the given action, sets each named extra to boolean true, broadcasts
     * it, and blocks until the portal sees the reply action, returning that reply intent; e.g.
     * ask("get_service_data", "return_service_data") sends a bare request and hands back the reply
     * whose KEY_DATA_FRAG_DATA extra the caller casts.
     */
    private Intent ask(String action, String answer, String... booleanExtras) throws InterruptedException {
        Intent request = new Intent(action);
        for (String extra : booleanExtras) {
            request.putExtra(extra, true);
        }
        BroadcastUtil.sendBroadcast(request);
        return portal.awaitBroadcast(answer);
    }

    @Test
    public void shelfListsTheMembersBooksAndSeriesNewestFirst() throws Exception {
        portal.signIn("reader", "secret123");
        Thread.sleep(5);
        // Activates series 101 by code and waits for activate_success, so the shelf holds the
        // series alongside the member's own book before it is requested.
        UserServiceWorker.requestService("VV-SERIES-0101", 101, 2, 101, 2, "Reading Set", "", null);
        portal.awaitBroadcast("activate_success");

        // With KEY_BS_UPDATE_FLAG set, the ShelfLoadedEvent comes back with isBack true; the
        // series comes first, carrying both sub-books, then the single book.
        BroadcastUtil.sendBroadcast(new Intent("BS_GET_DATA").putExtra("KEY_BS_UPDATE_FLAG", true));
        ShelfLoadedEvent loaded = portal.awaitEvent(ShelfLoadedEvent.class);
        assertTrue(loaded.isBack);
        assertEquals(2, loaded.shelf.size());
        assertEquals(101, loaded.shelf.get(0).book.id);
        assertEquals(2, ((BookGoods) loaded.shelf.get(0).book).subBooks.size());
        assertEquals("Little Fox", loaded.shelf.get(1).book.name);

        // Asking for one series id answers with a SeriesLoadedEvent whose goods hold the activated
        // name and both sub-books marked purchased.
        BroadcastUtil.sendBroadcast(new Intent("BS_SERIES_GET_DATA").putExtra("KEY_BOOKSHELF_SERIES_ID", 101));
        BookGoods series = portal.awaitEvent(SeriesLoadedEvent.class).goods;
        assertEquals("Reading Set", series.name);
        assertTrue(series.subBooks.get(0).isPurchased() && series.subBooks.get(1).isPurchased());

        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // deleteBookShelf returns the number of rows removed, here exactly one. A plain
        // BS_GET_DATA without the update flag then reports one entry, so the shelf is read again
        // from the database rather than from the earlier event.
        assertEquals(1, BookShelfDao.getInstance().deleteBookShelf(db, 1, 101, 2));
        DatabaseManager.getInstance().closeDatabase();
        BroadcastUtil.sendBroadcast(new Intent("BS_GET_DATA"));
        ArrayList<ReadSession> left = portal.awaitEvent(ShelfLoadedEvent.class).shelf;
        assertEquals(1, left.size());
    }

    @Test
    public void storePagesAreAnsweredFromTheDatabaseAndCachedPerOrgAndPage() throws Exception {
        // Loads the store pages first, so the book-set request has four sets to return.
        ShopDataWorker.loadPageData(portal.url("page"));
        portal.awaitBroadcast("get_page_data_success");
        ask("get_book_set_data", "return_book_set_data");
        assertEquals(4, fragment.getBookSets().size());

        PageDataLoader.getInstance().fetchPageData(portal.url("page"), 8, 2, 1, "", -1);
        portal.awaitBroadcast("page_data_success");
        // The reply action is return_page_data followed by the PAGE_DATA_PAGE_VOLLEY_TAG value, so
        // the tag "_p" yields return_page_data_p.
        BroadcastUtil.sendBroadcast(new Intent("get_rec_data").putExtra("PAGE_DATA_ID", 2).putExtra("CHANNEL_ORG_ID", 9)
                .putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", "_p"));
        portal.awaitBroadcast("return_page_data_p");
        // Results are kept per page id and org id: page 2 for org 9 holds item id 102 at index 2,
        // while page 2 for org 1 was never asked for and is null.
        assertEquals(102, ((BookGoods) fragment.getBookSetsAt(2, 9).get(2)).id);
        assertNull(fragment.getBookSetsAt(2, 1));

        // Removes the page 2 rows, then asks again with WHETHER_GET_DB_DATA false; the list for
        // page 2 and org 9 still holds four items, so this answer does not come from the table.
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        db.delete("page_item", "page_id = 2", null);
        DatabaseManager.getInstance().closeDatabase();
        BroadcastUtil.sendBroadcast(new Intent("get_rec_data").putExtra("PAGE_DATA_ID", 2).putExtra("CHANNEL_ORG_ID", 9)
                .putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", "_p").putExtra("WHETHER_GET_DB_DATA", false));
        portal.awaitBroadcast("return_page_data_p");
        assertEquals(4, fragment.getBookSetsAt(2, 9).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void personalAndSearchRequestsAreAnsweredWithTheirData() throws Exception {
        // A purchase request gets a reply even before anyone signs in.
        assertNotNull(ask("per_get_purchase", "per_return_purchase"));
        portal.signIn("teacher", "teach456");
        // Each worker call below is followed by its success broadcast, so messages, services,
        // purchases, keywords and search records are all stored before the fragment is asked for
        // them.
        UserServiceWorker.verifyAndNotify(81, 81, portal.url("personal"));
        portal.awaitBroadcast("personal_message_message_success");
        UserServiceWorker.verifyGetService(portal.fetch("service"), 2);
        portal.awaitBroadcast("get_service_success");
        ShopDataWorker.loadBuyList(portal.url("buy_list"), 1);
        portal.awaitBroadcast("get_buy_list_success");
        SearchWorker.searchKeywords(90, "", "");
        portal.awaitBroadcast("search_keyword_success");
        SearchWorker.searchAndNotify(91, "stars", "");
        portal.awaitBroadcast("search_search_success");

        // The seeded message is the last entry of the message list.
        ArrayList<BookSetData> messages = (ArrayList<BookSetData>) ask("per_get_msg", "per_return_msg")
                .getSerializableExtra("KEY_DATA_FRAG_DATA");
        assertEquals("Class materials", messages.get(messages.size() - 1).title);
        ArrayList<ArrayList<FileEntry>> groups = (ArrayList<ArrayList<FileEntry>>) ask("get_service_data",
                "return_service_data").getSerializableExtra("KEY_DATA_FRAG_DATA");
        assertEquals(2, groups.size());
        ArrayList<BuyRecord> bought = (ArrayList<BuyRecord>) ask("per_get_purchase", "per_return_purchase")
                .getSerializableExtra("KEY_DATA_FRAG_DATA");
        assertEquals(102, bought.get(0).id);
        assertEquals("[Ocean, Stars, Songs]", ask("search_get_keyword", "search_return_keyword")
                .getSerializableExtra("KEY_DATA_FRAG_DATA").toString());
        // The search record holds the term searched for just above.
        assertEquals("[stars]", ask("search_get_record", "search_return_record")
                .getSerializableExtra("KEY_DATA_FRAG_DATA").toString());

        // Inserts a category row straight into category_new; the category reply then holds exactly
        // one entry.
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        ContentValues category = new ContentValues();
        category.put("category_id", 4);
        category.put("category_name", "Science");
        db.insert("category_new", null, category);
        DatabaseManager.getInstance().closeDatabase();
        ArrayList<?> categories = (ArrayList<?>) ask("get_category_data", "return_category_data")
                .getSerializableExtra("KEY_DATA_FRAG_DATA");
        assertEquals(1, categories.size());
    }
}
