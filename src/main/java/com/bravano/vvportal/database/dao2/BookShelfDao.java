/*
 * Builds the signed-in user's bookshelf from the book_shelf table and removes entries from it.
 * Rows of type 1 are joined with book, and rows of type 2 are joined with series. The two loaders
 * fill one shared set of book ids. pickRecentShelfBooks then uses that set to choose a short list
 * of shelf books that have reading records. Series rows also get a status and progress percentage
 * that computeProgress derives from the states of their sub-books.
 */
package com.bravano.vvportal.database.dao2;

import android.database.Cursor;

import androidx.core.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.manager.ConfigManager;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.config.DeviceConfig;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.ReadSession;
import com.bravano.vvportal.record.BookRecord;
import com.bravano.vvportal.record.BookRecordUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BookShelfDao {

    private BookShelfDao() {}

    /**
     * Lazy singleton with double-checked locking. The instance field is volatile, so a thread that
     * skips the lock never sees a half-built object.
     */
    public static BookShelfDao getInstance() {
        if (instance == null) {
            synchronized (BookShelfDao.class) {
                if (instance == null) instance = new BookShelfDao();
            }
        }
        return instance;
    }

    private static volatile BookShelfDao instance = null;

    /**
     * Returns the row count that conn.delete reports. All three keys must match, so the same id
     * stored as a book (type 1) and as a series (type 2) is deleted separately.
     */
    public int deleteBookShelf(DbConnection conn, int userId, int bookId, int bookType) {
        return conn.delete(
                "book_shelf",
                "member_id =? AND id =? AND type =?",
                new String[]{String.valueOf(userId), String.valueOf(bookId), String.valueOf(bookType)}
        );
    }

    /**
     * Returns the combined shelf as the pair's first element and the picked books as its second.
     * Both loaders add to recentPickIds, so they must run before pickRecentShelfBooks reads that
     * set.
     */
    public Pair<ArrayList<ReadSession>, ArrayList<Book>> loadShelfData(DbConnection conn, final CourseContext ctx, int userId) {
        ArrayList<ReadSession> shelf = new ArrayList<>();
        // The purchase list is passed unchanged to every BookBuilder call, so all built items are
        // judged against the same snapshot.
        ArrayList<String> pt = PurchaseDao.getInstance().queryPurchaseList(conn);
        Set<Integer> recentPickIds = new HashSet<>();

        ArrayList<ReadSession> shelfBooks = loadBookShelf(conn, ctx, pt, recentPickIds);
        ArrayList<ReadSession> shelfSeries = loadSeriesShelf(conn, ctx, pt, userId, recentPickIds);

        // Books are added before series, and each part keeps its own newest-first order. Across
        // the two parts the list is not sorted by add_time.
        if (!shelfBooks.isEmpty()) shelf.addAll(shelfBooks);
        if (!shelfSeries.isEmpty()) shelf.addAll(shelfSeries);

        ArrayList<Book> recommends = pickRecentShelfBooks(conn, ctx, shelf, pt, recentPickIds);

        return new Pair<>(shelf, recommends);
    }

    private ArrayList<ReadSession> loadBookShelf(DbConnection conn, final CourseContext ctx, ArrayList<String> pt, Set<Integer> recentPickIds) {
        ArrayList<ReadSession> shelfBooks = new ArrayList<>();
        // 取图书架
        if (BaseApplication.instance.getCurrentUser() != null) {
            // Only type 1 rows are read, newest add_time first. The extra add_time and order_no
            // columns come before b.* so that buildBook can read the book columns from the same
            // cursor.
            String sql = "SELECT bs.add_time,bs.order_no,b.* FROM book_shelf AS bs INNER JOIN book AS b ON bs.id = b.book_id WHERE bs.member_id =? AND bs.type =? ORDER BY bs.add_time DESC ";
            // The id is taken from the current user here, not from a parameter. The null check
            // above guards this call.
            Cursor c = conn.rawQuery(sql, new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(1)});
            if (c != null) {
                while (c.moveToNext()) {
                    long addTime = c.getLong(c.getColumnIndex("add_time"));
                    int orderNo = c.getInt(c.getColumnIndex("order_no"));
                    Book b = BookBuilder.getInstance().buildBook(conn, ctx, c, false, pt, true, true);
                    // Every standalone shelf book becomes a candidate for the picked list.
                    recentPickIds.add(b.id);
                    b.progressRecord = BookRecordUtil.findRecord(b);
                    shelfBooks.add(new ReadSession(1, addTime, orderNo, b, false));
                }
            }
            conn.closeCursor(c);
        }
        return shelfBooks;
    }

    private ArrayList<ReadSession> loadSeriesShelf(DbConnection conn, final CourseContext ctx, ArrayList<String> pt, int userId, Set<Integer> recentPickIds) {
        ArrayList<ReadSession> shelfSeries = new ArrayList<>();
        // 取丛书架
        if (BaseApplication.instance.getCurrentUser() != null) {
            // Only type 2 rows are read. bs.id is aliased as bs_id so that it stays apart from the
            // series columns pulled in by s.*.
            String sql = "SELECT bs.add_time,bs.order_no,bs.item_add_book_count,bs.id AS bs_id,s.* FROM book_shelf AS bs INNER JOIN series AS s ON bs.id = s.series_id WHERE bs.member_id =? AND bs.type =? ORDER BY bs.add_time DESC ";
            Cursor c = conn.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(2)});
            if (c != null) {
                while (c.moveToNext()) {
                    long addTime = c.getLong(c.getColumnIndex("add_time"));
                    int orderNo = c.getInt(c.getColumnIndex("order_no"));
                    int addBookCount = c.getInt(c.getColumnIndex("item_add_book_count"));

                    // buildSeries must fill subBooks before the index map and the status are
                    // computed below.
                    BookGoods b = BookBuilder.getInstance().buildSeries(conn, ctx, c, true, false, pt, true, -1);
                    b.addBookCount = addBookCount;
                    b.bookIndexMap = buildIndexMap(b);
                    // Sets b.status and b.progress from the sub-book states. See computeProgress.
                    applyStatusCounts(b);

                    // The series' book ids are strings. Each id that does not parse is logged and
                    // skipped, and the remaining ids are still added.
                    for (String strBookId : b.bookIds) {
                        try {
                            recentPickIds.add(Integer.parseInt(strBookId));
                        } catch (NumberFormatException e) {
                            ErrorLogger.log(e);
                        }
                    }

                    shelfSeries.add(new ReadSession(2, addTime, orderNo, b, false));
                }
            }
            conn.closeCursor(c);
        }
        return shelfSeries;
    }

    /**
     * Walks the books that have reading records and keeps the ones found on the shelf, either as a
     * standalone book or as a sub-book of a shelved series. It stops once the device cap is
     * reached.
     */
    private ArrayList<Book> pickRecentShelfBooks(DbConnection conn, final CourseContext ctx, ArrayList<ReadSession> shelfMix, ArrayList<String> pt, Set<Integer> recentPickIds) {
        ArrayList<Book> target = new ArrayList<>();
        // An empty shelf returns an empty list before any record or book query runs.
        if (shelfMix == null || shelfMix.isEmpty()) return target;
        int needAdd;
        ArrayList<Book> recentBooks = loadBooksById(conn, ctx, pt, recentPickIds);
        // The cap is 6 on a pad and 4 otherwise. With 10 matching books on a phone, only the first
        // 4 in record order are returned.
        if (DeviceConfig.isPad()) {
            needAdd = 6;
        } else {
            needAdd = 4;
        }
        for (Book book : recentBooks) {
            boolean isInShelf = false;
            for (ReadSession session : shelfMix) {
                if (GoodsTypeUtil.isSeries(session)) {
                    BookGoods g = (BookGoods) session.book;
                    for (Book sub : g.subBooks) {
                        if (sub.id == book.id) {
                            isInShelf = true;
                            break;
                        }
                    }
                    if (isInShelf) break;
                } else if (GoodsTypeUtil.isBook(session)) {
                    if (book.id == ((Book) session.book).id) {
                        isInShelf = true;
                        break;
                    }
                }
            }
            if (isInShelf) {
                target.add(book);
            }
            // The size is checked right after each possible add, so the list never grows past
            // needAdd.
            if (target.size() == needAdd) {
                return target;
            }
        }
        return target;
    }

    /**
     * Runs one query per record that BookRecordUtil returns for the ids. An id without a record
     * produces no book, and the result follows the order of the records.
     */
    private ArrayList<Book> loadBooksById(DbConnection c, final CourseContext ctx, ArrayList<String> pt, Set<Integer> ids) {
        ArrayList<Book> result = new ArrayList<>();
        // 取book
        if (BaseApplication.instance.getCurrentUser() != null) {
            for (BookRecord br : BookRecordUtil.queryByBookIds(ids)) {
                String sql = "SELECT * FROM book WHERE book_id =?";
                Cursor cursor = c.rawQuery(sql, new String[]{String.valueOf(br.bookId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result.add(BookBuilder.getInstance().buildBook(c, ctx, cursor, false, pt, true, true));
                    }
                }
                c.closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Maps each sub-book id to its position in subBooks. If an id appears twice, the later index
     * wins, because put overwrites. A null or empty list gives an empty map.
     */
    HashMap<Integer, Integer> buildIndexMap(BookGoods bookGoods) {
        HashMap<Integer, Integer> m = new HashMap<>();
        if (bookGoods.subBooks == null || bookGoods.subBooks.isEmpty()) return m;
        for (int i = 0, count = bookGoods.subBooks.size(); i < count; i++) {
            m.put(bookGoods.subBooks.get(i).id, i);
        }
        return m;
    }

    // 根据子书籍的状态生成丛书的状态
    public int[] computeProgress(BookGoods g, int defStatus) {
        // Returns {status, percent}. A null series gives {0, 0}.
        if (g == null) {
            return new int[]{0, 0};
        }

        ArrayList<Book> subBooks = g.subBooks;
        int total = subBooks.size();
        int finishCount = 0;
        int downloadedCount = 0;
        int noSupportCount = 0;
        int errorCount = 0;
        // States 3, 4, 0 and 1 each have a counter. A sub-book in any other state counts only
        // toward total.
        for (Book b : subBooks) {
            if (b.state == 3) {
                finishCount++;
            } else if (b.state == 4) {
                downloadedCount++;
            } else if (b.state == 0) {
                noSupportCount++;
            } else if (b.state == 1) {
                errorCount++;
            }
        }
        int percent;
        int status ;
        // An empty subBooks list also lands here, since 0 == 0, and gives {3, 100}.
        if (finishCount == total) {
            percent = 100;
            status = 3;
        } else if (noSupportCount == total) {
            percent = 0;
            status = 0;
        } else {
            // For example, 1 of 3 finished gives (int) 33.3 = 33. With 0 finished, the value 0 is
            // raised to 1, so a series that is not all unsupported never shows 0%.
            percent = (int) (1.0 * finishCount / total * 100);
            if (percent == 0) {
                percent = 1;
            }
            // Precedence: any errored sub-book gives status 1. Otherwise any downloaded sub-book
            // resolves toward 4. Otherwise the status resolves toward 2.
            if (errorCount != 0) {
                status = 1;
            } else if (downloadedCount != 0) {
                status = resolveStatus(g, defStatus, 4);
            } else {
                status = resolveStatus(g, defStatus, 2);
            }
        }
        return new int[]{status, percent};
    }

    private void applyStatusCounts(BookGoods b) {
        // Passing -1 makes resolveStatus always return its default, so shelf series get status 4
        // or 2 without consulting the record check.
        int[] arr = computeProgress(b, -1);
        int status = arr[0];
        int percent = arr[1];
        b.status = status;
        b.progress = percent;
    }

    private int resolveStatus(BookGoods g, int status, int def) {
        // The default wins when the incoming status is 2, 0 or -1, or when ConfigManager reports
        // no valid record for the series. Only another status on a series with a valid record is
        // kept.
        return status == 2 || status == 0 || !isValidRecord(g) || status == -1 ? def : status;
    }

    private boolean isValidRecord(BookGoods g) {
        return ConfigManager.getInstance().hasValidRecord(g);
    }
}
