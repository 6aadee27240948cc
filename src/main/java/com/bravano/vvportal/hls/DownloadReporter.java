package com.bravano.vvportal.hls;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.download.progress.ProgressReporter;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

public class DownloadReporter {

    public static void report(DownloadTask task, DownloadInfo info, DownloadProgress progress, CourseContext context, int type) {
        ProgressReporter.report(task, info, progress, context, type);
    }
}
