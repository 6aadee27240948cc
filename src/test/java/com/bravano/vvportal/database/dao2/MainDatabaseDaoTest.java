/*
 * Checks the main database's singleton DAOs (menus, upload queues, page columns, growth records
 * and web url relations) against one `DbConnection` that `setUp` opens and `tearDown` closes. Each
 * DAO method takes that connection as its first argument, so open and close must pair up around
 * every test. Some tests count rows with a raw `query` on the connection to check how many rows a
 * save or replace left behind.
 */
package com.bravano.vvportal.database.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.GrowthRecord;
import com.bravano.vvportal.baby.model.MeasureItem;
import com.bravano.vvportal.database.entity.PageColumn;
import com.bravano.vvportal.database.entity.PointRecord;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.WebUrlSeries;
import com.bravano.vvportal.usertag.SendUserTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainDatabaseDaoTest {

    /**
     * One day in milliseconds (86,400,000), used to place growth dates relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private DbConnection conn;

    @Before
    public void setUp() {
        conn = DatabaseManager.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void menusAreReplacedAndReadBackInOrder() {
        MenuDao.getInstance().replaceMenus(conn, Arrays.asList(
                new AppInfoBean.MenuItem(9, "old", 1, "u0")));
        // The second replace discards menu 9 from the first call, so only the two new menus
        // remain, read back with "shelf" first.
        MenuDao.getInstance().replaceMenus(conn, Arrays.asList(
                new AppInfoBean.MenuItem(5, "shelf", 1, "u1"), new AppInfoBean.MenuItem(2, "vip", 15, "u2")));

        List<AppInfoBean.MenuItem> menus = MenuDao.getInstance().queryMenus(conn);
        assertEquals(2, menus.size());
        assertEquals("shelf", menus.get(0).name);
        assertEquals(15, menus.get(1).type);
    }

    @Test
    public void userTagAndPointQueuesAddReadAndClear() {
        SendUserTagDao.getInstance().insertSendUserTag(conn, new SendUserTag(3, 40, 2));
        PointRecordDao.getInstance().insertPointRecords(conn, Arrays.asList(new PointRecord(3, 10, 77), new PointRecord(3, 5, 78)));

        SendUserTag tag = SendUserTagDao.getInstance().querySendUserTags(conn).get(0);
        assertEquals(40, tag.serviceId);
        assertEquals(2, tag.serviceType);
        List<PointRecord> points = PointRecordDao.getInstance().queryPointRecords(conn);
        assertEquals(2, points.size());
        // The first point record read back is the first one inserted: assignment 77 with 10
        // points.
        assertEquals(77, points.get(0).assignmentId);
        assertEquals(10, points.get(0).point);

        SendUserTagDao.getInstance().clearSendUserTags(conn);
        PointRecordDao.getInstance().clearPointRecords(conn);
        assertTrue(SendUserTagDao.getInstance().querySendUserTags(conn).isEmpty());
        assertTrue(PointRecordDao.getInstance().queryPointRecords(conn).isEmpty());
    }

    @Test
    public void channelColumnIsInsertedThenUpdatedPerChannelAndBook() {
        Book book = new Book();
        book.id = 12;
        book.columnCount = 4;
        book.columnIsOver = 0;
        PageColumnDao.getInstance().saveChannelColumns(conn, Collections.singletonList(book), 3);
        // The column is keyed by channel and book, so channel 4 reports no column for the same
        // book 12.
        assertTrue(PageColumnDao.getInstance().hasChannelColumn(conn, 3, 12));
        assertFalse(PageColumnDao.getInstance().hasChannelColumn(conn, 4, 12));

        book.columnCount = -1;
        book.columnIsOver = 1;
        // Saving again with count -1 and over flag 1 updates the existing row. Only one row
        // remains, the count stays 4 and the over flag becomes 1, so -1 does not overwrite a
        // stored count. The empty `ContentValues` is filled by the DAO.
        PageColumnDao.getInstance().saveChannelColumn(conn, new ContentValues(), book, 3);

        PageColumn column = PageColumnDao.getInstance().queryChannelColumn(conn, 3, 12);
        assertEquals(4, column.columnCount);
        assertEquals(1, column.isOver);
        Cursor c = conn.query("page_column", null, null, null, null, null, null);
        assertEquals(1, c.getCount());
        conn.closeCursor(c);
    }

    @Test
    public void growthLogListsTheMembersMeasuresNewestFirstWithMonthAge() {
        BaseApplication app = BaseApplication.instance;
        MemberDao.getInstance().saveMember(conn, new Member(7, 1, 0, 1, "reader", "t"));
        // The member is read back from the database into the application, where the growth DAO can
        // use it.
        app.member = MemberDao.getInstance().queryMember(conn);
        long due = System.currentTimeMillis() - 400 * DAY;
        // The due date is 400 days ago; `monthAge` comes out as 13 below.
        app.growthRecord = new GrowthRecord(1, 3, 0, 40, 1, due, "Lily", "Lil", null, null);

        GrowthRecordDao dao = GrowthRecordDao.getInstance();
        dao.insertGrowthRecord(conn, new MeasureItem(1, 7, 3.5, 50, 34, due + 2 * DAY));
        dao.insertGrowthRecord(conn, new MeasureItem(2, 7, 6.2, 61, 40, due + 92 * DAY));
        // This measure's second value is 8 instead of 7, and only two rows come back below, so it
        // is left out of the query.
        dao.insertGrowthRecord(conn, new MeasureItem(3, 8, 9, 70, 44, due + 95 * DAY));
        // The update keeps record 2's date but changes weight to 6.4 and height to 0. The height
        // label then reads "--cm" instead of a number.
        dao.updateGrowthRecord(conn, new MeasureItem(2, 7, 6.4, 0, 40, due + 92 * DAY));

        List<MeasureItem> items = dao.queryGrowthRecords(conn);
        assertEquals(2, items.size());
        // The latest record is record 2 (92 days after due) rather than record 1 (2 days after),
        // and 92 days gives month 3 and "3 months".
        MeasureItem latest = dao.queryLatestGrowthRecord(conn);
        assertEquals(2, latest.recordType);
        assertEquals(6.4, latest.weightKg, 0.001);
        assertEquals(3, latest.month);
        assertEquals("3 months", latest.monthText);
        assertEquals("6.40kg", latest.weightLabel.toString());
        assertEquals("--cm", latest.heightLabel.toString());
        assertEquals(13, app.growthRecord.monthAge);
        // Writing to a `Parcel` and recreating from it keeps the derived month text and weight
        // label.
        Parcel parcel = Parcel.obtain();
        latest.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MeasureItem passed = MeasureItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("3 months", passed.monthText);
        assertEquals("6.40kg", passed.weightLabel.toString());

        dao.deleteGrowthRecord(conn, latest);
        assertEquals(1, dao.queryGrowthRecords(conn).get(0).recordType);
    }

    @Test
    public void webUrlSeriesAreReplacedPerSeriesAndAppThenDeletedByStatus() {
        WebUrlSeries rel = new WebUrlSeries();
        rel.webUrlId = 1;
        rel.seriesId = 30;
        // Passing the same relation twice, and then replacing series 30 again with one copy,
        // leaves a single row for series 30. Together with series 31's row that makes 2.
        WebUrlSeriesDao.getInstance().replaceWebUrlSeries(conn, 30, Arrays.asList(rel, rel), 9, 16);
        WebUrlSeriesDao.getInstance().replaceWebUrlSeries(conn, 30, Collections.singletonList(rel), 9, 16);
        WebUrlSeriesDao.getInstance().replaceWebUrlSeries(conn, 31, Collections.singletonList(rel), 9, 1);
        assertEquals(2, count("rel_web_url_series"));

        // Deleting by status removes exactly one of the two rows; the two calls differ only in
        // series id and their last argument (16 versus 1).
        WebUrlSeriesDao.getInstance().deleteWebUrlSeriesByStatus(conn);
        assertEquals(1, count("rel_web_url_series"));
    }

    /**
     * Counts every row of a table through a raw query, closing the cursor before returning.
     */
    private int count(String table) {
        Cursor c = conn.query(table, null, null, null, null, null, null);
        int n = c.getCount();
        conn.closeCursor(c);
        return n;
    }
}
