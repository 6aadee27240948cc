/*
 * Checks purchase rules in the main database: which books count as bought through a series period
 * or on their own, how a new member's sign-in clears another member's shelf and services, and how
 * series progress follows its books. `setUp` sets member 7 as the application member and opens the
 * shared connection, which `tearDown` closes. Rows are seeded with raw SQL so each case can set
 * start and expiration times directly.
 */
package com.bravano.vvportal.database.dao2;

import static com.bravano.vvportal.PortalTestSupport.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDaoTest {

    private DbConnection conn;

    @Before
    public void setUp() {
        BaseApplication.instance.member = new Member(7, 1, 0, 1, "reader", "t");
        conn = DatabaseManager.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Seeds one owned series: the series with its comma-separated book ids, a period goods row
     * with the status, and a type 2 buy record for member 7 with start and expiration times in
     * seconds.
     */
    private void ownSeries(int seriesId, String bookIds, int periodStatus, long start, long expiration) {
        conn.execSQL("INSERT INTO series (series_id, series_book_id) VALUES (" + seriesId + ", '" + bookIds + "')");
        conn.execSQL("INSERT INTO period_goods (period_goods_id, period_goods_status) VALUES (" + seriesId + ", "
                + periodStatus + ")");
        conn.execSQL("INSERT INTO buy_record (id, type, member_id, buy_record_period_goods_id, start_time, expiration_time)"
                + " VALUES (" + seriesId + ", 2, 7, " + seriesId + ", " + start + ", " + expiration + ")");
    }

    @Test
    public void seriesBooksAndBooksBoughtOnTheirOwnCountAsPurchasedOnlyWhileTheirPeriodIsValid() {
        // Seconds, matching the start and expiration values stored above.
        long now = System.currentTimeMillis() / 1000;
        ownSeries(1, "11,12", 2, now - 10, now + 100);
        ownSeries(2, "21", 2, now + 50, now + 100);
        ownSeries(3, "31", 1, now + 50, now + 100);
        ownSeries(4, "41", 1, 0, now - 1);
        ownSeries(5, "51", 0, 0, 0);

        // Series 1 (status 2, started, not expired) gives 11 and 12. Series 2 (status 2, not yet
        // started) gives nothing. Series 3 (status 1, not yet started) gives 31. Series 4 (status
        // 1, expired) gives nothing. Series 5 (status 0, zero times) gives 51.
        assertEquals("[11, 12, 31, 51]", PurchaseDao.getInstance().getPurchasedBookIds(conn).toString());
        conn.execSQL("INSERT INTO buy_record (id, type, member_id, buy_record_period_goods_id, expiration_time)"
                + " VALUES (61, 1, 7, 5, 0), (62, 1, 7, 3, " + (now - 1) + "), (12, 1, 7, 5, 0)");
        // Of the type 1 records, 61 (expiration 0) is added, 62 (expired) is left out, and 12 is
        // not repeated. The list becomes [11, 12, 31, 51, 61].
        assertEquals("[11, 12, 31, 51, 61]", PurchaseDao.getInstance().queryPurchaseList(conn).toString());
        conn.execSQL("INSERT INTO book (book_id) VALUES (12), (21)");
        // With only books 12 and 21 present in the book table, the first sub-book built for the
        // goods is reported purchased.
        assertTrue(BookBuilder.getInstance().buildBookGoods(conn, null, 1, true, false,
                PurchaseDao.getInstance().getPurchasedBookIds(conn), true, -1).subBooks.get(0).isPurchased());
    }

    @Test
    public void anotherMembersSignInClearsThePreviousMembersShelfAndServices() {
        conn.execSQL("INSERT INTO member (member_id, member_type) VALUES (7, 2)");
        conn.execSQL("INSERT INTO book_shelf (member_id, id) VALUES (5, 1), (7, 2)");
        conn.execSQL("INSERT INTO service (service_member_id, service_id) VALUES (5, 1), (7, 2)");

        // Clearing for member 5 removes that member's shelf and service rows and keeps member 7's
        // two rows.
        PurchaseDao.getInstance().clearMemberPurchases(conn, 5);
        assertEquals(0, rows(conn, "book_shelf", "member_id = 5") + rows(conn, "service", "service_member_id = 5"));
        assertEquals(2, rows(conn, "book_shelf", "member_id = 7") + rows(conn, "service", "service_member_id = 7"));
    }

    /**
     * Builds a goods object with id 9 whose sub-books carry the given states in order.
     */
    private static BookGoods series(int... states) {
        BookGoods goods = new BookGoods(9);
        for (int state : states) {
            Book book = new Book();
            book.state = state;
            goods.subBooks.add(book);
        }
        return goods;
    }

    @Test
    public void seriesProgressAndStatusFollowItsBooks() {
        BookShelfDao dao = BookShelfDao.getInstance();
        // In these cases the second value is the share of sub-books in state 3, rounded down (1 of
        // 3 gives 33), and the first value matches the lowest state. A null goods gives {0, 0}.
        assertArrayEquals(new int[]{3, 100}, dao.computeProgress(series(3, 3), -1));
        assertArrayEquals(new int[]{0, 0}, dao.computeProgress(series(0, 0), -1));
        assertArrayEquals(new int[]{1, 33}, dao.computeProgress(series(3, 1, 4), -1));
        assertArrayEquals(new int[]{4, 1}, dao.computeProgress(series(4, 2), 5));
        assertArrayEquals(new int[]{2, 50}, dao.computeProgress(series(3, 2), -1));
        assertArrayEquals(new int[]{0, 0}, dao.computeProgress(null, -1));
        conn.execSQL("INSERT INTO buy_record (id, type, member_id, expiration_time) VALUES (9, 2, 7, 9999999999)");
        // Once a type 2 buy record for member 7 with id 9 and a far-future expiration exists, the
        // same call returns 5 instead of 4 as its first value.
        assertArrayEquals(new int[]{5, 1}, dao.computeProgress(series(4, 2), 5));
    }
}
