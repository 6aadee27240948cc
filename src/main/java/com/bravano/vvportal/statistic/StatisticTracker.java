/*
 * Reports that an exam was opened in a book by sending a media-open statistic tagged "exam"
 * through StatisticService.
 */
package com.bravano.vvportal.statistic;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

public class StatisticTracker {

    public static void trackExamOpen(HlsUrlBuilder exam, Book book) {
        StatisticService.sendMediaOpen(BaseApplication.instance, book, exam, "exam");
    }
}
