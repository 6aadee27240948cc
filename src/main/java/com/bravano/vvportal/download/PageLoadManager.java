/*
 * A single shared manager runs the download of one task at a time. startLoading stores the task,
 * reads its download info from ResourceDao, and picks the full or trial range according to whether
 * the book counts as purchased. It then fills the SessionManager queue and hands the next queued
 * item to a LoadThread. Nearly every method locks on the LoadDispatcher instance, and that monitor
 * guards request, pageData, the thread handle and the queue edits. When the queue yields no
 * further item, the task is reported complete to the dispatcher and all state is reset; the other
 * public methods remove, refresh, reprioritise or append queued items while a task runs, and set
 * changed when they do.
 */
package com.bravano.vvportal.download;

import android.util.Pair;

import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.download.event.PageChangedEvent;
import com.bravano.vvportal.download.session.SessionManager;
import com.bravano.vvportal.hls.DownloadCallback;
import com.bravano.vvportal.hls.DownloadProgress;
import com.bravano.vvportal.hls.HlsTaskUpdater;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.loading.event.LoadStatusEvent;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class PageLoadManager {
    /**
     * volatile is needed by the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly constructed manager.
     */
    private static volatile PageLoadManager instance;
    private final SessionManager sessionManager;

    /**
     * resetAll sets this to true and setRequest sets it to false; requestLoad only advances the
     * queue while it is false.
     */
    private boolean idle;
    public boolean changed;
    /**
     * Holds the result of PageHelper.isAvailable for the current book. When true, the full count
     * or the second page index is chosen; when false, the trial count or the first. resetAll sets
     * it back to true.
     */
    public boolean loadRequired;
    public boolean offline;
    /**
     * Set from the second value of the pair returned by sessionManager.nextItem each time the next
     * item is taken.
     */
    public int position;

    private DownloadTask request;
    private DownloadInfo pageData;
    /**
     * Page index chosen by fetchPages or loadWindow, passed to each new LoadThread and to the HLS
     * updater.
     */
    private int pageIndex;
    private DownloadProgress progress;
    private DownloadCallback callback;
    private LoadThread loadTask;

    /**
     * Throws when no task is set, or when the task type keeps its download info in the database
     * but pageData has not been loaded yet. fetchPages calls it before and after isAvailable, and
     * loadData calls it before starting the HLS work.
     */
    private void checkRequest() {
        synchronized (LoadDispatcher.getInstance()) {
            if (null == request || (usesDatabase() && pageData == null)) {
                throw new IllegalArgumentException("data err");
            }
        }
    }

    private PageLoadManager() {
        progress = new DownloadProgress();
        sessionManager = SessionManager.getInstance();
        callback = new DownloadCallback();
    }

    public static PageLoadManager getInstance() {
        if (null == instance) {
            synchronized (PageLoadManager.class) {
                if (null == instance) {
                    instance = new PageLoadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Reads request.type, so it must only run while a task is set.
     */
    private boolean usesDatabase() {
        synchronized (LoadDispatcher.getInstance()) {
            return GoodsTypeUtil.hasDownloadInfo(request.type);
        }
    }

    /**
     * Callback and progress are replaced by new objects, so the next LoadThread starts with fresh
     * ones; a thread that has already started keeps the ones it was given. The session queue is
     * cleared, and any running thread is cancelled last.
     */
    private void resetAll() {
        request = null;
        pageData = null;
        idle = true;
        loadRequired = true;
        offline = false;
        pageIndex = 0;
        callback = new DownloadCallback();
        progress = new DownloadProgress();
        sessionManager.clear();
        resetStatus();
        cancelLoad();
    }

    public void reset() {
        synchronized (LoadDispatcher.getInstance()) {
            cancelLoad();
            resetAll();
        }
    }

    /**
     * After cancel the handle is dropped, so isLoading reports false until startLoad creates a new
     * thread.
     */
    private void cancelLoad() {
        synchronized (LoadDispatcher.getInstance()) {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }
        }
    }

    public void clearCache() {
        sessionManager.clearCache();
    }

    private void resetStatus() {
        changed = false;
        position = 0;
    }

    /**
     * Removes every queued and removed-list entry of one lesson in one book. Entries that match
     * are removed from the queue through the session, while removed-list entries are taken out of
     * the returned list itself.
     */
    public void removePage(int bookId, int lessonId) {
        synchronized (LoadDispatcher.getInstance()) {
            changed = true;
            ArrayList<DownloadItem> pageList = getPageList();
            // Walks from the end so that removing the entry at i does not shift any index still to
            // be visited.
            for (int i = pageList.size() - 1; i > -1; i--) {
                DownloadItem item = pageList.get(i);
                if (item.lessonId == lessonId && item.bookId == bookId) {
                    removeItem(item);
                }
            }
            ArrayList<DownloadItem> removedList = getRemovedList();
            for (int i = removedList.size() - 1; i > -1; i--) {
                DownloadItem item = removedList.get(i);
                if (item.lessonId == lessonId && item.bookId == bookId) {
                    removedList.remove(item);
                }
            }
        }
    }

    public void removeItem(DownloadItem item) {
        synchronized (LoadDispatcher.getInstance()) {
            sessionManager.removeItem(item);
        }
    }

    public void clearQueue() {
        sessionManager.clearQueue();
    }

    /**
     * Advances to the next queued item only while a task is active; when nothing is left, the task
     * is completed and reset.
     */
    public void requestLoad(DbConnection mainDb, CourseContext classroomDb) {
        synchronized (LoadDispatcher.getInstance()) {
            if (!idle) {
                tryCachedOrSave(mainDb, classroomDb);
            }
        }
    }

    /**
     * Refreshes the book state and posts a page-changed event and a loaded status event. If
     * ApiClient allows continuing, the dispatcher is asked to continue its queue for types with
     * download info and for the three course types; other types neither continue nor pause. If
     * continuing is not allowed, all books are paused. Any exception is printed and swallowed.
     */
    public void postLoadedEvents(DbConnection mainDb, CourseContext classroomDb) {
        synchronized (LoadDispatcher.getInstance()) {

            try {
                BookStateUtils.updateBookState(request.bookId);
                EventBus.getDefault().post(new PageChangedEvent());
                EventBus.getDefault().post(new LoadStatusEvent(true, request.bookId));

                if (ApiClient.canContinue()) {
                    if (GoodsTypeUtil.hasDownloadInfo(request.type)) {
                        LoadDispatcher.getInstance().continueQueue(mainDb, classroomDb, request.bookId, request.companyId);
                    } else if (GoodsTypeUtil.isCourse(request.type) || GoodsTypeUtil.isVideoCourse(request.type) || GoodsTypeUtil.isAudioCourse(request.type)) {
                        LoadDispatcher.getInstance().continueQueue(mainDb, classroomDb, request.bookId, request.companyId);
                    }
                } else {
                    BookStateUtils.setAllPaused(classroomDb, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like removePage, but matches entries on book and position instead of lesson.
     */
    public void removeByPosition(DbConnection mainDb, CourseContext classroomDb, int bookId, int position) {
        synchronized (LoadDispatcher.getInstance()) {
            changed = true;
            ArrayList<DownloadItem> pageList = getPageList();
            for (int i = pageList.size() - 1; i > -1; i--) {
                DownloadItem item = pageList.get(i);
                if (item.bookId == bookId && item.position == position) {
                    removeItem(item);
                }
            }
            ArrayList<DownloadItem> removedList = getRemovedList();
            for (int i = removedList.size() - 1; i > -1; i--) {
                DownloadItem item = removedList.get(i);
                if (item.bookId == bookId && item.position == position) {
                    removedList.remove(item);
                }
            }
        }
    }

    /**
     * Chooses end when loadRequired is true, otherwise start. For example, start 3 and end 10 with
     * a purchased book load page 10. Items from that page are appended after any queued entries
     * with the same book, position and file type are dropped.
     */
    public void loadWindow(CourseContext classroomDb, int start, int end) {
        synchronized (LoadDispatcher.getInstance()) {
            pageIndex = PageHelper.selectIndex(start, end, loadRequired);
            ArrayList<DownloadItem> a = ResourceDao.getInstance().findItemsFromPage(classroomDb, request.bookId, request.category, pageIndex);
            if (!a.isEmpty()) {
                insertItems(a, false);
            }
        }
    }

    /**
     * Reloads a lesson's items from the store. If the queue already has entries and its head has
     * file type 8, that head's status is first updated to 4. Queued entries that match a fresh
     * item on book, lesson and file type are then removed, and the fresh items go to the front. An
     * empty queue just gets the items appended. changed is set only when the store returned items.
     */
    public void refreshItems(CourseContext classroomDb, int bookId, int lessonId) {
        synchronized (LoadDispatcher.getInstance()) {
            ArrayList<DownloadItem> a = ResourceDao.getInstance().findLessonItems(classroomDb, bookId, lessonId);
            ArrayList<DownloadItem> b = getPageList();
            if (!a.isEmpty()) {
                if (!b.isEmpty()) {
                    DownloadItem c = b.get(0);
                    if (c.fileType == 8) {
                        BookStateUtils.updateStatus(classroomDb, 4, c.bookId, c.lessonId);
                    }

                    for (int x = a.size() - 1; x > -1; x--) {
                        DownloadItem itemA = a.get(x);
                        for (int y = b.size() - 1; y > -1; y--) {
                            DownloadItem itemB = b.get(y);
                            if ((itemA != null && itemB != null) && (itemA.bookId == itemB.bookId && itemA.lessonId == itemB.lessonId && itemA.fileType == itemB.fileType)) {
                                removeItem(itemB);
                            }
                        }
                    }

                    b.addAll(0, a);
                } else {
                    sessionManager.appendItems(a);
                }

                changed = true;
            }
        }
    }

    /**
     * changed is set only if the store reports the book as updated. The lesson items are handed to
     * the session first and get their subType and duration afterwards, so the values reach the
     * queued entries only while the session holds these same objects.
     */
    public void updateItems(CourseContext classroomDb, int bookId, int subType, int duration, int lessonId) {
        synchronized (LoadDispatcher.getInstance()) {
            if (ResourceDao.getInstance().isUpdated(classroomDb, bookId)) {
                changed = true;
            }
            ArrayList<DownloadItem> items = ResourceDao.getInstance().findLessonItems(classroomDb, bookId, lessonId);
            addToCache(items);
            for (int i = 0; i < items.size(); i++) {
                DownloadItem item = items.get(i);
                item.subType = subType;
                item.duration = duration;
            }
        }
    }

    /**
     * If any of the three lesson id lists is non-empty, the whole queue is cleared and then
     * rebuilt from the store, one list after another. For example, idxs [5] with both other lists
     * empty clears the queue and re-adds lesson 5's items. The extra items are added last, and
     * only when there are any.
     */
    public void applyChanges(CourseContext classroomDb, int bookId, ArrayList<Integer> idxs, ArrayList<Integer> rTasks, ArrayList<Integer> cTasks, ArrayList<DownloadItem> items) {
        synchronized (LoadDispatcher.getInstance()) {
            if (ResourceDao.getInstance().isUpdated(classroomDb, bookId)) {
                changed = true;
            }
            if ((idxs.size() + rTasks.size() + cTasks.size()) > 0) {
                clearQueue();
            }
            addFromDatabase(classroomDb, bookId, idxs);
            addFromDatabase(classroomDb, bookId, rTasks);
            addFromDatabase(classroomDb, bookId, cTasks);
            if (!items.isEmpty()) {
                sessionManager.addItems(items);
            }
        }
    }

    /**
     * An empty id list adds nothing. The remaining items are passed to addItems before the
     * priority items, so their final order in the queue depends on where addItems places each
     * batch. It does not lock by itself; its only caller, applyChanges, already holds the
     * dispatcher lock.
     */
    private void addFromDatabase(CourseContext classroomDb, int bookId, ArrayList<Integer> lessonIds) {
        if (lessonIds.size() > 0) {
            ArrayList<DownloadItem> first = ResourceDao.getInstance().findPriorityItems(classroomDb, bookId, lessonIds);
            ArrayList<DownloadItem> last = ResourceDao.getInstance().findRemainingItems(classroomDb, bookId, lessonIds);
            sessionManager.addItems(last);
            sessionManager.addItems(first);
        }
    }

    /**
     * position and changed are updated whenever a pair is returned, even if its item is null. A
     * null pair or a null item ends the task through saveThenReset.
     */
    private void tryCachedOrSave(DbConnection mainDb, CourseContext classroomDb) {
        synchronized (LoadDispatcher.getInstance()) {
            Pair<DownloadItem, Integer> next = sessionManager.nextItem(request);
            if (next != null) {
                DownloadItem item = next.first;
                position = next.second;
                changed = false;
                if (null != item) {
                    startLoad(item);
                    return;
                }
            }

            saveThenReset(mainDb, classroomDb);
        }
    }

    /**
     * Any running thread is cancelled first, so the manager holds at most one LoadThread. Callers
     * already hold the dispatcher lock.
     */
    private void startLoad(DownloadItem item) {
        cancelLoad();
        loadTask = new LoadThread(request, pageData, item, progress, callback, pageIndex);
        loadTask.start();
    }

    /**
     * The dispatcher must receive the current request before resetAll sets it to null.
     */
    private void saveThenReset(DbConnection mainDb, CourseContext classroomDb) {
        synchronized (LoadDispatcher.getInstance()) {
            LoadDispatcher.getInstance().completeTask(mainDb, classroomDb, request);
            resetAll();
        }
    }

    public boolean isLoading() {
        synchronized (LoadDispatcher.getInstance()) {
            return loadTask != null && !loadTask.isFinished();
        }
    }

    /**
     * setRequest resets all state first, so nothing is left over from a previous task. Any
     * exception raised while loading is logged and followed by postLoadedEvents, so listeners
     * still get their events and the dispatcher may move on.
     */
    public void startLoading(DbConnection mainDb, CourseContext classroomDb, DownloadTask data) {
        synchronized (LoadDispatcher.getInstance()) {
            setRequest(data);

            try {
                loadOrFallback(mainDb, classroomDb);
            } catch (Exception e) {
                ErrorLogger.log(e);
                postLoadedEvents(mainDb, classroomDb);
            }
        }
    }

    /**
     * pageData is read only for types that keep download info in the database. If ApiClient asks
     * to stop and the store has no items for the book, the client is marked stopped and all books
     * are paused; otherwise the pages are fetched.
     */
    private void loadOrFallback(DbConnection mainDb, CourseContext classroomDb) throws IOException, JSONException {
        synchronized (LoadDispatcher.getInstance()) {
            if (usesDatabase()) {
                pageData = ResourceDao.getInstance().findDownloadInfo(classroomDb, request.bookId);
            }

            boolean hasDownloadedItems = ResourceDao.getInstance().hasItems(classroomDb, request.bookId);
            if (ApiClient.shouldStop() && !hasDownloadedItems) {
                ApiClient.setStopped(true);
                BookStateUtils.setAllPaused(classroomDb,true);
            } else {
                fetchPages(mainDb, classroomDb);
            }
        }
    }

    /**
     * The item source depends on the type family. Paged types use the full or trial count as the
     * page index. Whole types use page 0 and all items. Course types read a page range and pick
     * its second value when loadRequired is true; for example, range {2, 7} for a purchased book
     * gives page 7. For any other type, items stays null and the method returns with the task
     * still set.
     */
    private void fetchPages(DbConnection mainDb, CourseContext classroomDb) throws IOException, JSONException {

        synchronized (LoadDispatcher.getInstance()) {
            checkRequest();
            loadRequired = PageHelper.isAvailable(mainDb, classroomDb, request);
            checkRequest();

            ArrayList<DownloadItem> items = null;
            if (GoodsTypeUtil.isPaged(request.type)) {
                pageIndex = PageHelper.selectValue(loadRequired, pageData);
                items = ResourceDao.getInstance().findPagedItems(classroomDb, request.bookId, pageIndex, request.category, loadRequired);
            } else if (GoodsTypeUtil.isWhole(request.type)) {
                pageIndex = 0;
                items = ResourceDao.getInstance().findAllItems(classroomDb, request.bookId, loadRequired);
            } else if (GoodsTypeUtil.isCourse(request.type) || GoodsTypeUtil.isVideoCourse(request.type) || GoodsTypeUtil.isAudioCourse(request.type)) {
                int[] page = ResourceDao.getInstance().findPageRange(classroomDb, request.bookId);
                pageIndex = PageHelper.selectIndex(page[0], page[1], loadRequired);
                items = ResourceDao.getInstance().findItemsFromPage(classroomDb, request.bookId, request.category, pageIndex);
            }

            if (null != items) {
                sessionManager.setItems(items);

                // Nothing found and an empty queue mean the task completes at once. Otherwise the
                // task and the book state are saved, the HLS data is prepared, and only then is
                // the first item started.
                if (items.isEmpty() && sessionManager.isQueueEmpty()) {
                    saveThenReset(mainDb, classroomDb);
                } else {
                    BookStateUtils.saveTask(classroomDb, request);
                    BookStateUtils.updateBookState(classroomDb, request.bookIdentifier, request.bookId, request.companyId);

                    loadData(classroomDb);
                    tryCachedOrSave(mainDb, classroomDb);
                }
            }
        }
    }

    /**
     * It does not lock by itself; startLoading calls it under the dispatcher lock. idle must be
     * cleared after resetAll, which sets it to true.
     */
    private void setRequest(DownloadTask data) {
        resetAll();
        idle = false;
        request = data;
        offline = data.offline;
    }

    /**
     * The download info is first filled into progress, and then the HLS download starts with the
     * current pageIndex and loadRequired flag. checkRequest throws first if the task or pageData
     * is missing.
     */
    private void loadData(CourseContext classroomDb) throws IOException, JSONException {
        checkRequest();
        HlsTaskUpdater.fillDownloadInfo(request, pageData, classroomDb, progress);
        HlsTaskUpdater.downloadHlsItem(request, pageData, classroomDb, loadRequired, pageIndex, callback, progress);
    }

    public ArrayList<DownloadItem> getPageList() {
        return sessionManager.getPageList();
    }

    public ArrayList<DownloadItem> getRemovedList() {
        return sessionManager.getRemovedList();
    }

    public ArrayList<DownloadItem> getBufferedList() {
        return sessionManager.getBufferedList();
    }

    private void addToCache(ArrayList<DownloadItem> a) {
        sessionManager.appendItems(a);
    }

    public DownloadTask getRequest() {
        synchronized (LoadDispatcher.getInstance()) {
            return request;
        }
    }

    /**
     * Each incoming item first removes any queued entry with the same book, position and file
     * type, and then the batch is added at the front when head is true, otherwise at the end. For
     * example, inserting (book 1, position 3, type 2) into a queue that holds the same triple
     * moves that entry to the tail.
     */
    private void insertItems(ArrayList<DownloadItem> a, boolean head) {
        synchronized (LoadDispatcher.getInstance()) {
            if(!a.isEmpty()) {
                ArrayList<DownloadItem> b = getPageList();
                for(int x = a.size() - 1; x > -1; x--) {
                    DownloadItem itemA = a.get(x);
                    for(int y = b.size() - 1; y > -1; y--) {
                        DownloadItem itemB = b.get(y);
                        if (itemA != null
                                && itemB != null
                                && itemA.bookId == itemB.bookId
                                && itemA.position == itemB.position
                                && itemA.fileType == itemB.fileType) {
                            removeItem(itemB);
                        }
                    }
                }

                if (head) {
                    b.addAll(0, a);
                } else {
                    b.addAll(a);
                }
            }
        }
    }

    // Sorts by position, then moves the items before the given position to the end.
    private void reorderByPriority(int position) {
        // Items with equal positions are ordered by fileType. For example, positions [5, 1, 3, 1]
        // with position 3 sort to [1, 1, 3, 5] and end as [3, 5, 1, 1].
        ArrayList<DownloadItem> items = getPageList();
        Collections.sort(items, (itemA, itemB) -> {
            int priorityA = itemA.position;
            int priorityB = itemB.position;
            return priorityA != priorityB ? priorityA - priorityB : itemA.fileType - itemB.fileType;
        });

        ArrayList<DownloadItem> targets = new ArrayList<>();
        for (int x = 0; x < items.size(); x++) {
            DownloadItem item = items.get(x);
            if (item.position >= position) {
                // Stopping at the first item at or past position is valid only because the list
                // was sorted ascending just above.
                break;
            }
            targets.add(item);
        }

        if (!targets.isEmpty()) {
            items.removeAll(targets);
            items.addAll(targets);
        }
    }

    /**
     * Loads the items at the chosen position. If the queue's head has a pausable file type, that
     * head is paused in the store. For course types the new items are appended. When the first new
     * item has a priority file type, the queue is reordered from position, and entries of deferred
     * file types are taken out beforehand and appended afterwards.
     */
    public void applyPageChange(DbConnection mainDb, CourseContext classroomDb, int bookId, int goodsType, int position) {
        synchronized (LoadDispatcher.getInstance()) {
            ArrayList<DownloadItem> items = ResourceDao.getInstance().findPositionItems(classroomDb, bookId, position);
            if (!items.isEmpty()) {
                ArrayList<DownloadItem> c = getPageList();
                if (!c.isEmpty()) {
                    DownloadItem prev = c.get(0);
                    if (GoodsTypeUtil.isPausable(prev.fileType)) {
                        BookStateUtils.pauseItem(classroomDb, prev.bookId, prev.position);
                    }
                }
                if (GoodsTypeUtil.isCourse(goodsType) || GoodsTypeUtil.isVideoCourse(goodsType) || GoodsTypeUtil.isAudioCourse(goodsType)) {
                    insertItems(items, false);
                    DownloadItem head = items.get(0);

                    if (GoodsTypeUtil.isPriority(head.fileType)) {
                        changed = true;
                        ArrayList<DownloadItem> extractList = new ArrayList<>();
                        int i = 0;
                        while (i < c.size()) {
                            DownloadItem e = c.get(i);
                            if (GoodsTypeUtil.isDeferred(e.fileType)) {
                                extractList.add(e);
                            }
                            ++i;
                        }

                        if (!extractList.isEmpty()) {
                            c.removeAll(extractList);
                        }

                        // The deferred entries are out of the list during the reorder, so they
                        // land after the wrapped earlier positions once they are re-inserted.
                        reorderByPriority(position);

                        if (!extractList.isEmpty()) {
                            insertItems(extractList, false);
                        }
                        addToCache(items);
                    }
                }
            }
        }
    }
}
