package com.bravano.vvportal.download.hls;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.download.progress.ProgressReporter;
import com.bravano.vvportal.hls.DownloadProgress;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

public class CdnDownloadHandler {

    public static void handle(DownloadTask task, DownloadInfo info, DownloadProgress progress, CourseContext context, int fileType) {
        ProgressReporter.report(task, info, progress, context, fileType);
    }
}
