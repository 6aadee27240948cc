/*
 * Static helpers for the load manager. They pick one of two page indices or counts by a flag, copy
 * a slice of a chapter list, and decide whether a task's book counts as purchased by passing its
 * purchase flag and category to PurchaseCheck.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.cache.PurchaseCheck;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.network.download.book.bean.ChapterInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import java.util.ArrayList;

public class PageHelper {
    public static int selectIndex(int first, int second, boolean useSecond) {
        return useSecond ? second : first;
    }

    public static int selectValue(boolean useMerge, DownloadInfo pageData) {
        return useMerge ? pageData.fullCount : pageData.trialCount;
    }

    /**
     * When start equals end, the one element at start is still returned instead of an empty list;
     * otherwise the result is start inclusive to end exclusive. For example, (2, 2) gives
     * [list[2]] and (2, 5) gives list[2], list[3], list[4].
     */
    public static ArrayList<ChapterInfo> subList(ArrayList<ChapterInfo> list, int start, int end) {
        ArrayList<ChapterInfo> output = new ArrayList<>();
        if (start == end) {
            output.add(list.get(start));
        } else {
            for (int i = start; i < end; i++) {
                output.add(list.get(i));
            }
        }
        return output;
    }

    public static boolean isAvailable(DbConnection mainDb, CourseContext classroomDb, DownloadTask request) {
        Book book = BookBuilder.getInstance().findBook(mainDb, classroomDb, request.bookId);
        return PurchaseCheck.isPurchased(book.isPurchased(), book.categoryId);
    }
}
