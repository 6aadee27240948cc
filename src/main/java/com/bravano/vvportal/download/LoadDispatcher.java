/*
 * Keeps one process-wide queue of download tasks and hands the head of the queue to
 * PageLoadManager whenever nothing is loading. addTask and continueQueue run under the instance
 * lock and may start the next task at once. completeTask removes a finished task and starts the
 * next one on the application executor with freshly opened database connections. Every access to
 * the task list happens while holding the LoadDispatcher monitor.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import java.util.ArrayList;

public class LoadDispatcher {

    private static final LoadDispatcher instance = new LoadDispatcher();

    private final ArrayList<DownloadTask> tasks = new ArrayList<>();

    public static LoadDispatcher getInstance() {
        return instance;
    }

    public synchronized void addTask(DbConnection dbConnection, CourseContext courseContext, DownloadTask task) {
        Member member = BaseApplication.instance.getCurrentUser();
        // Stamps the task with the current member's id and token before queueing, so a requeued
        // book carries the latest credentials.
        task.userId = String.valueOf(member.id);
        task.token = member.token;
        // Walking backwards lets remove(i) run without skipping the next element. Every earlier
        // task for the same bookId is dropped whatever its company, so the new task replaces them
        // at the end of the queue.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).bookId == task.bookId) {
                tasks.remove(i);
            }
        }
        tasks.add(task);
        ApiClient.setStopped(false);
        BookStateUtils.updateBookState(courseContext, task.bookIdentifier, task.bookId, task.companyId);
        startNext(dbConnection, courseContext);
    }

    private void startNext(DbConnection dbConnection, CourseContext courseContext) {
        // Starts tasks.get(0) only when the queue is non-empty and PageLoadManager reports no load
        // in progress; otherwise the task waits. Callers must hold this object's lock.
        if (!tasks.isEmpty() && !PageLoadManager.getInstance().isLoading()) {
            PageLoadManager.getInstance().startLoading(dbConnection, courseContext, tasks.get(0));
        }
    }

    /**
     * Drops the tasks whose bookId and companyId both match, unlike addTask which matches bookId
     * alone, then tries to start the new head.
     */
    public synchronized void continueQueue(DbConnection dbConnection, CourseContext courseContext, int id, int companyId) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).bookId == id && tasks.get(i).companyId == companyId) {
                tasks.remove(i);
            }
        }
        startNext(dbConnection, courseContext);
    }

    public synchronized void completeTask(DbConnection dbConnection, CourseContext courseContext, DownloadTask task) {
        // remove relies on DownloadTask equality; the book state is updated with true after the
        // removal.
        tasks.remove(task);
        BookStateUtils.updateBookState(courseContext, task, true);
        // The next start runs on the executor with its own DatabaseManager and
        // ClassroomDatabaseHolder connections, both closed in finally, rather than reusing the
        // connections passed in.
        BaseApplication.instance.executor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            CourseContext cc = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                // Inside the lambda, this is the LoadDispatcher, so startNext runs under the same
                // monitor as the synchronized methods.
                synchronized (this) {
                    startNext(db, cc);
                }
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }
}
