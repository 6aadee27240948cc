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
    private static volatile PageLoadManager instance;
    private final SessionManager cache;

    private boolean idle;
    public boolean changed;
    public boolean loadRequired;
    public boolean offline;
    public int position;

    private DownloadTask request;
    private DownloadInfo pageData;
    private int pageIndex;
    private DownloadProgress progress;
    private DownloadCallback callback;
    private LoadThread loadTask;

    private void checkRequest() {
        synchronized (LoadDispatcher.getInstance()) {
            if (null == request || (usesDatabase() && pageData == null)) {
                throw new IllegalArgumentException("data err");
            }
        }
    }

    private PageLoadManager() {
        progress = new DownloadProgress();
        cache = SessionManager.getInstance();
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

    private boolean usesDatabase() {
        synchronized (LoadDispatcher.getInstance()) {
            return GoodsTypeUtil.hasDownloadInfo(request.type);
        }
    }

    private void resetAll() {
        request = null;
        pageData = null;
        idle = true;
        loadRequired = true;
        offline = false;
        pageIndex = 0;
        callback = new DownloadCallback();
        progress = new DownloadProgress();
        cache.clear();
        resetStatus();
        cancelLoad();
    }

    public void reset() {
        synchronized (LoadDispatcher.getInstance()) {
            cancelLoad();
            resetAll();
        }
    }

    private void cancelLoad() {
        synchronized (LoadDispatcher.getInstance()) {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }
        }
    }

    public void clearCache() {
        cache.clearCache();
    }

    private void resetStatus() {
        changed = false;
        position = 0;
    }

    public void removePage(int user, int pg) {
        synchronized (LoadDispatcher.getInstance()) {
            changed = true;
            ArrayList<DownloadItem> del = getPageList();
            for (int a = del.size() - 1; a > -1; a--) {
                DownloadItem itm = del.get(a);
                if (itm.lessonId == pg && itm.bookId == user) {
                    removeItem(itm);
                }
            }
            ArrayList<DownloadItem> rm = getRemovedList();
            for (int b = rm.size() - 1; b > -1; b--) {
                DownloadItem itm = rm.get(b);
                if (itm.lessonId == pg && itm.bookId == user) {
                    rm.remove(itm);
                }
            }
        }
    }

    public void removeItem(DownloadItem itm) {
        synchronized (LoadDispatcher.getInstance()) {
            cache.removeItem(itm);
        }
    }

    public void clearQueue() {
        cache.clearQueue();
    }

    public void requestLoad(DbConnection send, CourseContext env) {
        synchronized (LoadDispatcher.getInstance()) {
            if (!idle) {
                tryCachedOrSave(send, env);
            }
        }
    }

    public void postLoadedEvents(DbConnection send, CourseContext env) {
        synchronized (LoadDispatcher.getInstance()) {

            try {
                BookStateUtils.notifyBookFinished(request.bookId);
                EventBus.getDefault().post(new PageChangedEvent());
                EventBus.getDefault().post(new LoadStatusEvent(true, request.bookId));

                if (ApiClient.canContinue()) {
                    if (GoodsTypeUtil.hasDownloadInfo(request.type)) {
                        LoadDispatcher.getInstance().continueQueue(send, env, request.bookId, request.companyId);
                    } else if (GoodsTypeUtil.isCourse(request.type) || GoodsTypeUtil.isVideoCourse(request.type) || GoodsTypeUtil.isAudioCourse(request.type)) {
                        LoadDispatcher.getInstance().continueQueue(send, env, request.bookId, request.companyId);
                    }
                } else {
                    BookStateUtils.setAllPaused(env, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeByPosition(DbConnection send, CourseContext env, int user, int pg) {
        synchronized (LoadDispatcher.getInstance()) {
            changed = true;
            ArrayList<DownloadItem> del = getPageList();
            for (int a = del.size() - 1; a > -1; a--) {
                DownloadItem itm = del.get(a);
                if (itm.bookId == user && itm.position == pg) {
                    removeItem(itm);
                }
            }
            ArrayList<DownloadItem> rm = getRemovedList();
            for (int b = rm.size() - 1; b > -1; b--) {
                DownloadItem itm = rm.get(b);
                if (itm.bookId == user && itm.position == pg) {
                    rm.remove(itm);
                }
            }
        }
    }

    public void loadWindow(CourseContext env, int beg, int end) {
        synchronized (LoadDispatcher.getInstance()) {
            pageIndex = PageHelper.selectIndex(beg, end, loadRequired);
            ArrayList<DownloadItem> a = ResourceDao.getInstance().findItemsFromPage(env, request.bookId, request.category, pageIndex);
            if (!a.isEmpty()) {
                insertItems(a, false);
            }
        }
    }

    public void refreshItems(CourseContext env, int user, int pg) {
        synchronized (LoadDispatcher.getInstance()) {
            ArrayList<DownloadItem> a = ResourceDao.getInstance().findLessonItems(env, user, pg);
            ArrayList<DownloadItem> b = getPageList();
            if (!a.isEmpty()) {
                if (!b.isEmpty()) {
                    DownloadItem c = b.get(0);
                    if (c.fileType == 8) {
                        BookStateUtils.setItemStatus(env, 4, c.bookId, c.lessonId);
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
                    cache.appendItems(a);
                }

                changed = true;
            }
        }
    }

    public void updateItems(CourseContext env, int pgd, int subType, int dur, int vid) {
        synchronized (LoadDispatcher.getInstance()) {
            if (ResourceDao.getInstance().isUpdated(env, pgd)) {
                changed = true;
            }
            ArrayList<DownloadItem> items = ResourceDao.getInstance().findLessonItems(env, pgd, vid);
            addToCache(items);
            for (int i = 0; i < items.size(); i++) {
                DownloadItem item = items.get(i);
                item.subType = subType;
                item.duration = dur;
            }
        }
    }

    public void applyChanges(CourseContext env, int user, ArrayList<Integer> idxs, ArrayList<Integer> rTasks, ArrayList<Integer> cTasks, ArrayList<DownloadItem> items) {
        synchronized (LoadDispatcher.getInstance()) {
            if (ResourceDao.getInstance().isUpdated(env, user)) {
                changed = true;
            }
            if ((idxs.size() + rTasks.size() + cTasks.size()) > 0) {
                clearQueue();
            }
            addFromDatabase(env, user, idxs);
            addFromDatabase(env, user, rTasks);
            addFromDatabase(env, user, cTasks);
            if (!items.isEmpty()) {
                cache.addItems(items);
            }
        }
    }

    private void addFromDatabase(CourseContext env, int user, ArrayList<Integer> vals) {
        if (vals.size() > 0) {
            ArrayList<DownloadItem> first = ResourceDao.getInstance().findPriorityItems(env, user, vals);
            ArrayList<DownloadItem> last = ResourceDao.getInstance().findRemainingItems(env, user, vals);
            cache.addItems(last);
            cache.addItems(first);
        }
    }

    private void tryCachedOrSave(DbConnection send, CourseContext env) {
        synchronized (LoadDispatcher.getInstance()) {
            Pair<DownloadItem, Integer> nxt = cache.nextItem(request);
            if (nxt != null) {
                DownloadItem item = nxt.first;
                position = nxt.second;
                changed = false;
                if (null != item) {
                    startLoad(item);
                    return;
                }
            }

            saveThenReset(send, env);
        }
    }

    private void startLoad(DownloadItem item) {
        cancelLoad();
        loadTask = new LoadThread(request, pageData, item, progress, callback, pageIndex);
        loadTask.start();
    }

    private void saveThenReset(DbConnection send, CourseContext env) {
        synchronized (LoadDispatcher.getInstance()) {
            LoadDispatcher.getInstance().completeTask(send, env, request);
            resetAll();
        }
    }

    public boolean isLoading() {
        synchronized (LoadDispatcher.getInstance()) {
            return loadTask != null && !loadTask.isFinished();
        }
    }

    public void startLoading(DbConnection send, CourseContext env, DownloadTask data) {
        synchronized (LoadDispatcher.getInstance()) {
            setRequest(data);

            try {
                loadOrFallback(send, env);
            } catch (Exception e) {
                ErrorLogger.log(e);
                postLoadedEvents(send, env);
            }
        }
    }

    private void loadOrFallback(DbConnection send, CourseContext env) throws IOException, JSONException {
        synchronized (LoadDispatcher.getInstance()) {
            if (usesDatabase()) {
                pageData = ResourceDao.getInstance().findDownloadInfo(env, request.bookId);
            }

            boolean hasDownloadedItems = ResourceDao.getInstance().hasItems(env, request.bookId);
            if (ApiClient.shouldStop() && !hasDownloadedItems) {
                ApiClient.setStopped(true);
                BookStateUtils.setAllPaused(env,true);
            } else {
                fetchPages(send, env);
            }
        }
    }

    private void fetchPages(DbConnection send, CourseContext env) throws IOException, JSONException {

        synchronized (LoadDispatcher.getInstance()) {
            checkRequest();
            loadRequired = PageHelper.isAvailable(send, env, request);
            checkRequest();

            ArrayList<DownloadItem> items = null;
            if (GoodsTypeUtil.isPaged(request.type)) {
                pageIndex = PageHelper.selectValue(loadRequired, pageData);
                items = ResourceDao.getInstance().findPagedItems(env, request.bookId, pageIndex, request.category, loadRequired);
            } else if (GoodsTypeUtil.isWhole(request.type)) {
                pageIndex = 0;
                items = ResourceDao.getInstance().findAllItems(env, request.bookId, loadRequired);
            } else if (GoodsTypeUtil.isCourse(request.type) || GoodsTypeUtil.isVideoCourse(request.type) || GoodsTypeUtil.isAudioCourse(request.type)) {
                int[] page = ResourceDao.getInstance().findPageRange(env, request.bookId);
                pageIndex = PageHelper.selectIndex(page[0], page[1], loadRequired);
                items = ResourceDao.getInstance().findItemsFromPage(env, request.bookId, request.category, pageIndex);
            }

            if (null != items) {
                cache.setItems(items);

                if (items.isEmpty() && cache.isQueueEmpty()) {
                    saveThenReset(send, env);
                } else {
                    BookStateUtils.saveTask(env, request);
                    BookStateUtils.updateBookState(env, request.bookIdentifier, request.bookId, request.companyId);

                    loadData(env);
                    tryCachedOrSave(send, env);
                }
            }
        }
    }

    private void setRequest(DownloadTask data) {
        resetAll();
        idle = false;
        request = data;
        offline = data.offline;
    }

    private void loadData(CourseContext env) throws IOException, JSONException {
        checkRequest();
        HlsTaskUpdater.fillDownloadInfo(request, pageData, env, progress);
        HlsTaskUpdater.downloadHlsItem(request, pageData, env, loadRequired, pageIndex, callback, progress);
    }

    public ArrayList<DownloadItem> getPageList() {
        return cache.getPageList();
    }

    public ArrayList<DownloadItem> getRemovedList() {
        return cache.getRemovedList();
    }

    public ArrayList<DownloadItem> getBufferedList() {
        return cache.getBufferedList();
    }

    private void addToCache(ArrayList<DownloadItem> a) {
        cache.appendItems(a);
    }

    public DownloadTask getRequest() {
        synchronized (LoadDispatcher.getInstance()) {
            return request;
        }
    }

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
                break;
            }
            targets.add(item);
        }

        if (!targets.isEmpty()) {
            items.removeAll(targets);
            items.addAll(targets);
        }
    }

    public void applyPageChange(DbConnection send, CourseContext env, int user, int goodsType, int vid) {
        synchronized (LoadDispatcher.getInstance()) {
            ArrayList<DownloadItem> items = ResourceDao.getInstance().findPositionItems(env, user, vid);
            if (!items.isEmpty()) {
                ArrayList<DownloadItem> c = getPageList();
                if (!c.isEmpty()) {
                    DownloadItem prev = c.get(0);
                    if (GoodsTypeUtil.isPausable(prev.fileType)) {
                        BookStateUtils.pauseItem(env, prev.bookId, prev.position);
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

                        reorderByPriority(vid);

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
