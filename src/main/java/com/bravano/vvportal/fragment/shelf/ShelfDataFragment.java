/*
 * Acts as a retained, view-less data holder for the shelf screens. It answers request broadcasts
 * by loading from the main and classroom databases on the application executor.
 * ShelfActionReceiver maps each request action to an on*Request or load* method, and each worker
 * opens its connections, queries a DAO or BookBuilder, and closes them in finally. Results go back
 * as reply broadcasts or EventBus events. Book set and page replies carry only flags, so listeners
 * read the data through getBookSets or getBookSetsAt. The receiver lives from onCreate to
 * onDestroy, and other screens also park lists, tasks and per-tag caches here through the
 * accessors.
 */
package com.bravano.vvportal.fragment.shelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.dao2.BookShelfDao;
import com.bravano.vvportal.database.dao2.PurchaseDao;
import com.bravano.vvportal.model2.AppSettings;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.BookSetData;
import com.bravano.vvportal.model2.BookSetItem;
import com.bravano.vvportal.model2.BuyRecord;
import com.bravano.vvportal.model2.CategoryItem;
import com.bravano.vvportal.model2.FileEntry;
import com.bravano.vvportal.model2.PageBookmark;
import com.bravano.vvportal.model2.ReadSession;
import com.bravano.vvportal.event.bookshelf.SeriesLoadedEvent;
import com.bravano.vvportal.event.bookshelf.ShelfLoadedEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.search.SearchResult;
import com.bravano.vvportal.task.ChapterCheckTask;
import com.bravano.vvportal.task.ClearDatabaseTask;
import com.bravano.vvportal.task.ItemCountTask;
import com.bravano.vvportal.task.TimestampTask;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfDataFragment extends BaseFragment {

    private ArrayList<Book> recordList;

    private ClearDatabaseTask clearDatabaseTask;

    private ArrayList<Book> serviceList;
    private ArrayList<BookSetItem> bookSets;
    private List<BookSetItem> recBookSets;
    /**
     * Two-level cache keyed first by group id and then by page id. onRecRequest fills it and
     * getBookSetsAt reads it. It is created in onCreate and is null before that.
     */
    private SparseArray<SparseArray<ArrayList<BookSetItem>>> pageBookCache;

    private List<CategoryItem> categoryList;
    private SparseIntArray categoryCounts;
    private AppSettings filterConfig;

    /**
     * Index arrays keyed by tag, used only through putPageIndex and getPageIndex. It is created in
     * onCreate, so both accessors need onCreate to have run first.
     */
    private HashMap<String, SparseIntArray> pageIndexMap;

    private Bitmap coverBitmap;

    private TimestampTask timestampTask;
    private ItemCountTask itemCountTask;
    private ChapterCheckTask chapterCheckTask;
    private PageBookmark pageHost;

    private ShelfActionReceiver actionReceiver;

    /**
     * Starts as an empty list, but setSearchResults can replace it with anything, including null.
     */
    private List<SearchResult> searchResults = new ArrayList<>();

    private List<MicroLibItem> microLibList;

    /**
     * These three per-tag stores are emptied together by clearCaches. The setters for indexMap and
     * loadedFlags accept null, which is why their getters recreate the map lazily.
     */
    private Map<String, Map<String, List<MicroLibItem>>> pageBooks = new HashMap<>();
    private Map<String, Integer> indexMap = new HashMap<>();
    private Map<String, Boolean> loadedFlags = new HashMap<>();

    /**
     * Dispatches on the action string. A new action needs both a case here and an addAction in
     * registerActionReceiver, or it never arrives. Actions without a case fall through and do
     * nothing.
     */
    class ShelfActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // A switch on a null String would throw, so intents without an action are dropped
            // here.
            if (action == null) return;

            switch (action) {
                case "BS_GET_DATA":
                    onBsUpdateRequest(intent);
                    break;

                case "BS_SERIES_GET_DATA":
                    onSeriesRequest(intent);
                    break;

                case "get_book_set_data":
                    onBookSetRequest(intent);
                    break;

                case "get_rec_data":
                    onRecRequest(intent);
                    break;

                case "get_category_data":
                    onCategoryRequest(intent);
                    break;

                case "get_service_data":
                    onServiceRequest(intent);
                    break;

                case "per_get_msg":
                    onMsgRequest(intent);
                    break;

                case "per_get_purchase":
                    onPurchaseRequest(intent);
                    break;

                case "search_get_keyword":
                    loadKeywords();
                    break;

                case "search_get_record":
                    loadRecords();
                    break;
            }
        }
    }

    public void setPageHost(PageBookmark pageHost) {
        this.pageHost = pageHost;
    }

    public void setFilterConfig(AppSettings filterConfig) {
        this.filterConfig = filterConfig;
    }

    public ChapterCheckTask getChapterCheckTask() {
        return chapterCheckTask;
    }

    public ClearDatabaseTask getClearDatabaseTask() {
        return clearDatabaseTask;
    }

    public void setTimestampTask(TimestampTask timestampTask) {
        this.timestampTask = timestampTask;
    }

    public void setChapterCheckTask(ChapterCheckTask chapterCheckTask) {
        this.chapterCheckTask = chapterCheckTask;
    }

    public void setClearDatabaseTask(ClearDatabaseTask clearDatabaseTask) {
        this.clearDatabaseTask = clearDatabaseTask;
    }

    public void setItemCountTask(ItemCountTask itemCountTask) {
        this.itemCountTask = itemCountTask;
    }

    public ItemCountTask getItemCountTask() {
        return itemCountTask;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * Only drops the reference, so a later getCoverBitmap returns null. The bitmap itself is not
     * recycled here.
     */
    public void clearCoverBitmap() {
        coverBitmap = null;
    }

    public PageBookmark getPageHost() {
        return pageHost;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With instance retention on, the fields below survive activity recreation. The caches are
        // built before the receiver is registered because onRecRequest reads pageBookCache as soon
        // as a request arrives.
        super.onCreate(savedInstanceState);
        pageBookCache = new SparseArray<>();
        pageIndexMap = new HashMap<>();
        setRetainInstance(true);
        registerActionReceiver();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration done in onCreate, so requests stop being served once the
        // fragment is destroyed.
        BroadcastUtil.unregisterReceiver(actionReceiver);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public ArrayList<BookSetItem> getBookSets() {
        return bookSets;
    }

    public void setServiceList(ArrayList<Book> serviceList) {
        this.serviceList = serviceList;
    }

    public void setBookSets(ArrayList<BookSetItem> bookSets) {
        this.bookSets = bookSets;
    }

    public void setCategoryCounts(SparseIntArray categoryCounts) {
        this.categoryCounts = categoryCounts;
    }

    public void setCategoryList(List<CategoryItem> categoryList) {
        this.categoryList = categoryList;
    }

    public void setSearchResults(List<SearchResult> searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * The ten actions added here must match the cases in ShelfActionReceiver.onReceive exactly.
     */
    private void registerActionReceiver() {

        IntentFilter filter = new IntentFilter();
        actionReceiver = new ShelfActionReceiver();
        filter.addAction("get_book_set_data");
        filter.addAction("get_rec_data");
        filter.addAction("get_category_data");
        filter.addAction("get_service_data");
        filter.addAction("BS_GET_DATA");
        filter.addAction("BS_SERIES_GET_DATA");
        filter.addAction("per_get_purchase");
        filter.addAction("per_get_msg");
        filter.addAction("search_get_keyword");
        filter.addAction("search_get_record");

        BroadcastUtil.registerReceiver(actionReceiver, filter);
    }

    /**
     * Does nothing, and sends no reply, when no user is signed in. The user and group ids are read
     * on the calling thread and captured as final values for the worker. The result goes out as
     * per_return_msg.
     */
    private void onMsgRequest(final Intent data) {

        if (BaseApplication.instance.getCurrentUser() != null) {

            final int userId = BaseApplication.instance.getCurrentUser().id;
            final int groupId = BaseApplication.instance.getCurrentUser().groupId;

            final boolean whetherScrollRv = data.getBooleanExtra("WHETHER_SCROLL_RV", false);

            BaseApplication.instance.executor.execute(() -> {

                // Connections are opened main first, then classroom, and finally closes both
                // whether or not the query throws. On an exception the error is only logged and no
                // reply is sent.
                DbConnection database = DatabaseManager.getInstance().openDatabase();
                CourseContext classroomDatabase = ClassroomDatabaseHolder.getInstance().openDatabase();

                try {
                    ArrayList<BookSetData> list = BookBuilder.getInstance().loadMessages(database, classroomDatabase, userId, groupId);
                    sendBookSetList(list, whetherScrollRv);

                } catch (Exception e) {
                    ErrorLogger.log(e);

                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                    ClassroomDatabaseHolder.getInstance().closeDatabase();
                }
            });
        }
    }

    /**
     * Unlike onMsgRequest, this runs with no signed-in-user check. Both databases are passed to
     * PurchaseDao, and the records are returned as per_return_purchase.
     */
    private void onPurchaseRequest(final Intent data) {

        final boolean whetherScrollRv = data.getBooleanExtra("WHETHER_SCROLL_RV", false);

        BaseApplication.instance.executor.execute(() -> {

            DbConnection database = DatabaseManager.getInstance().openDatabase();
            CourseContext classroomDatabase = ClassroomDatabaseHolder.getInstance().openDatabase();

            try {

                ArrayList<BuyRecord> buyRecords = PurchaseDao.getInstance().getBuyRecords(database, classroomDatabase);
                sendPurchaseList(buyRecords, whetherScrollRv);

            } catch (Exception e) {
                ErrorLogger.log(e);

            } finally {
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * This flag is read from KEY_BS_UPDATE_FLAG rather than WHETHER_SCROLL_RV. It reaches
     * listeners as the isBack value of ShelfLoadedEvent.
     */
    private void onBsUpdateRequest(final Intent data) {
        boolean whetherScrollRv = data.getBooleanExtra("KEY_BS_UPDATE_FLAG", false);
        loadShelfData(whetherScrollRv);
    }

    private void onSeriesRequest(final Intent data) {

        // -1 is the default when the extra is missing. In that case no load runs and no
        // SeriesLoadedEvent is posted.
        final int seriesId = data.getIntExtra("KEY_BOOKSHELF_SERIES_ID", -1);
        final boolean payStatus = data.getBooleanExtra("KEY_BOOKSHELF_SERIES_PAY_STATUS", false);

        if (seriesId != -1) {
            loadSeriesBooks(seriesId, payStatus);
        }
    }

    private void onBookSetRequest(final Intent data) {

        // WHETHER_GET_DB_DATA defaults to true, so the database is reloaded unless the sender
        // passes false and a non-empty cache exists. For example, false with three cached sets
        // replies at once on the calling thread, with no query.
        final boolean whetherGetData = data.getBooleanExtra("WHETHER_GET_DB_DATA" , true);
        final boolean whetherClear = data.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION" , false);
        final boolean whetherScrollRv = data.getBooleanExtra("WHETHER_SCROLL_RV", false);

        if (whetherGetData || bookSets == null || bookSets.isEmpty()) {

            // load data
            BaseApplication.instance.executor.execute(() -> {

                DbConnection database = DatabaseManager.getInstance().openDatabase();
                CourseContext classroomDatabase = ClassroomDatabaseHolder.getInstance().openDatabase();

                try {
                    // The field is replaced from the worker thread. The reply sent next carries
                    // only the two flags, so listeners fetch the new list through getBookSets.
                    bookSets = BookBuilder.getInstance().loadBookSets(database, classroomDatabase, 5);
                    sendBookSetState(whetherClear, whetherScrollRv);

                } catch (Exception e) {
                    ErrorLogger.log(e);

                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                    ClassroomDatabaseHolder.getInstance().closeDatabase();
                }
            });
        } else {
            sendBookSetState(whetherClear, whetherScrollRv);
        }
    }

    /**
     * Follows the same reload rule as onBookSetRequest, but it only opens the main database.
     */
    private void onCategoryRequest(final Intent data) {

        final boolean whetherGetData = data.getBooleanExtra("WHETHER_GET_DB_DATA" , true);
        final boolean whetherScrollRv = data.getBooleanExtra("WHETHER_SCROLL_RV", false);

        if (whetherGetData || categoryList == null || categoryList.isEmpty()) {

            // load data
            BaseApplication.instance.executor.execute(() -> {

                DbConnection database = DatabaseManager.getInstance().openDatabase();

                try {
                    categoryList = BookBuilder.getInstance().loadCategories(database, -1);
                    // sendCategoryList copies categoryList into a new ArrayList, so the extra
                    // holds a snapshot independent of the field's List type.
                    sendCategoryList(whetherScrollRv);

                } catch (Exception e) {
                    ErrorLogger.log(e);

                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            });
        } else {
            sendCategoryList(whetherScrollRv);
        }
    }

    /**
     * The user check happens inside the worker. With no user signed in, the database is still
     * opened and closed, but no return_service_data reply is sent.
     */
    private void onServiceRequest(final Intent data) {

        final boolean whetherScrollRv = data.getBooleanExtra("WHETHER_SCROLL_RV", false);

        BaseApplication.instance.executor.execute(() -> {

            DbConnection database = DatabaseManager.getInstance().openDatabase();

            try {

                if (BaseApplication.instance.getCurrentUser() != null) {

                    ArrayList<ArrayList<FileEntry>> list = BookBuilder.getInstance().loadServices(database, BaseApplication.instance.getCurrentUser().id);

                    sendServiceList(list, whetherScrollRv);
                }

            } catch (Exception e) {
                ErrorLogger.log(e);

            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    private void onRecRequest(final Intent data) {

        final boolean whetherGetData = data.getBooleanExtra("WHETHER_GET_DB_DATA" , true);
        final boolean whetherClear = data.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION" , false);
        final boolean whetherScrollRv = data.getBooleanExtra("WHETHER_SCROLL_RV", false);
        // The volley tag becomes a suffix of the reply action, so each page listener receives only
        // its own answer.
        final String volleyTag = data.getStringExtra("PAGE_DATA_PAGE_VOLLEY_TAG");
        final int pageId = data.getIntExtra("PAGE_DATA_ID", -1);
        final int appId = data.getIntExtra("CHANNEL_APP_ID", -1);
        final int groupId = data.getIntExtra("CHANNEL_ORG_ID", -1);
        final boolean isODPage = data.getBooleanExtra("CHANNEL_ORG_PAGE", false);

        // The group bucket is created here on the calling thread, before any load is scheduled.
        // That guarantees the worker's pageBookCache.get(groupId) below finds it. A missing
        // CHANNEL_ORG_ID still gets a bucket keyed -1.
        SparseArray<ArrayList<BookSetItem>> bsGroup = pageBookCache.get(groupId);
        if (bsGroup == null) {
            bsGroup = new SparseArray<>();
            pageBookCache.put(groupId, bsGroup);
        }
        ArrayList<BookSetItem> bookSetItems = bsGroup.get(pageId);

        if (whetherGetData || bookSetItems == null || bookSetItems.isEmpty()) {

            // When a reload is needed but PAGE_DATA_ID is missing (-1), nothing is loaded and no
            // reply is sent.
            if (pageId != -1) {
                // load data
                BaseApplication.instance.executor.execute(() -> {

                    DbConnection database = DatabaseManager.getInstance().openDatabase();
                    CourseContext classroomDatabase = ClassroomDatabaseHolder.getInstance().openDatabase();

                    try {
                        ArrayList<BookSetItem> bookSetItems1 = BookBuilder.getInstance().loadPageBookSets(database, classroomDatabase, pageId, appId, groupId, isODPage);

                        // Replaces any earlier list for this page, then signals through
                        // sendPageData. Listeners read the new list with getBookSetsAt(pageId,
                        // groupId).
                        pageBookCache.get(groupId).put(pageId, bookSetItems1);
                        sendPageData(whetherClear, whetherScrollRv, volleyTag);

                    } catch (Exception e) {
                        ErrorLogger.log(e);

                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                        ClassroomDatabaseHolder.getInstance().closeDatabase();
                    }
                });
            }
        } else {
            sendPageData(whetherClear, whetherScrollRv, volleyTag);
        }
    }

    /**
     * Takes no flags from the request, and its reply carries only the keyword list, with no
     * WHETHER_SCROLL_RV.
     */
    private void loadKeywords () {

        BaseApplication.instance.executor.execute(() -> {

            DbConnection database = DatabaseManager.getInstance().openDatabase();

            try {
                ArrayList<String> keywords = BookBuilder.getInstance().loadSearchKeywords(database);
                sendKeywordList(keywords);

            } catch (Exception e) {
                ErrorLogger.log(e);

            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Mirrors loadKeywords, but reads search records and replies with search_return_record.
     */
    private void loadRecords () {

        BaseApplication.instance.executor.execute(() -> {

            DbConnection database = DatabaseManager.getInstance().openDatabase();

            try {
                ArrayList<String> records = BookBuilder.getInstance().loadSearchRecords(database);
                sendRecordList(records);

            } catch (Exception e) {
                ErrorLogger.log(e);

            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Returns without loading or posting anything when no user is signed in. The result is posted
     * on EventBus as ShelfLoadedEvent from the worker thread, not as a broadcast.
     */
    private void loadShelfData(final boolean isBack) {

        if (BaseApplication.instance.getCurrentUser() == null) return;

        final int userId = BaseApplication.instance.getCurrentUser().id;

        BaseApplication.instance.executor.execute(() -> {

            DbConnection database = DatabaseManager.getInstance().openDatabase();
            CourseContext classroomDatabase = ClassroomDatabaseHolder.getInstance().openDatabase();

            try {
                Pair<ArrayList<ReadSession>, ArrayList<Book>> dataPair = BookShelfDao.getInstance().loadShelfData(database, classroomDatabase, userId);
                ArrayList<ReadSession> shelfItems = dataPair.first;

                if (shelfItems != null) {
                    //对书架数据排序
                    Collections.sort(shelfItems, (o1, o2) -> Long.compare(o2.timestamp, o1.timestamp));
                }

                // The recommendations pass through unsorted and may be whatever the DAO returned,
                // including null.
                ArrayList<Book> recommends = dataPair.second;
                EventBus.getDefault().post(new ShelfLoadedEvent(isBack, shelfItems, recommends));
            }
            catch (Exception e) {
                ErrorLogger.log(e);

            } finally {
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    private void loadSeriesBooks(final int seriesId, final boolean payStatus) {

        BaseApplication.instance.executor.execute(() -> {

            DbConnection database = DatabaseManager.getInstance().openDatabase();
            CourseContext classroomDatabase = ClassroomDatabaseHolder.getInstance().openDatabase();

            try {

                // Purchased book ids are loaded first because loadSeriesGoods takes them as an
                // argument together with the pay status from the request.
                ArrayList<String> uuidList = PurchaseDao.getInstance().getPurchasedBookIds(database);
                BookGoods bookGoods = BookBuilder.getInstance().loadSeriesGoods(database, classroomDatabase, seriesId, true, payStatus, uuidList, true, -1);
                EventBus.getDefault().post(new SeriesLoadedEvent(bookGoods));
            }
            catch (Exception e) {
                ErrorLogger.log(e);

            } finally {
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Every data reply puts its payload under KEY_DATA_FRAG_DATA. The isBack parameter travels as
     * WHETHER_SCROLL_RV.
     */
    private void sendServiceList(ArrayList<ArrayList<FileEntry>> serviceList, boolean isBack) {
        Intent dataIntent = new Intent("return_service_data");
        dataIntent.putExtra("KEY_DATA_FRAG_DATA", serviceList);
        dataIntent.putExtra("WHETHER_SCROLL_RV", isBack);
        BroadcastUtil.sendBroadcast(dataIntent);
    }

    private void sendCategoryList(boolean isBack) {
        Intent dataIntent = new Intent("return_category_data");
        dataIntent.putExtra("KEY_DATA_FRAG_DATA", new ArrayList<>(categoryList));
        dataIntent.putExtra("WHETHER_SCROLL_RV", isBack);
        BroadcastUtil.sendBroadcast(dataIntent);
    }

    private void sendPurchaseList(ArrayList<BuyRecord> buyRecords, boolean isBack) {
        Intent dataIntent = new Intent("per_return_purchase");
        dataIntent.putExtra("KEY_DATA_FRAG_DATA", buyRecords);
        dataIntent.putExtra("WHETHER_SCROLL_RV", isBack);
        BroadcastUtil.sendBroadcast(dataIntent);
    }

    /**
     * Despite its name, this carries the message data loaded by onMsgRequest, on the
     * per_return_msg action.
     */
    private void sendBookSetList(ArrayList<BookSetData> bookSetList, boolean isBack) {
        Intent dataIntent = new Intent("per_return_msg");
        dataIntent.putExtra("KEY_DATA_FRAG_DATA", bookSetList);
        dataIntent.putExtra("WHETHER_SCROLL_RV", isBack);
        BroadcastUtil.sendBroadcast(dataIntent);
    }

    private void sendKeywordList(ArrayList<String> keywordList) {
        Intent dataIntent = new Intent("search_return_keyword");
        dataIntent.putExtra("KEY_DATA_FRAG_DATA", keywordList);
        BroadcastUtil.sendBroadcast(dataIntent);
    }

    private void sendRecordList(ArrayList<String> recordList) {
        Intent dataIntent = new Intent("search_return_record");
        dataIntent.putExtra("KEY_DATA_FRAG_DATA", recordList);
        BroadcastUtil.sendBroadcast(dataIntent);
    }

    /**
     * Signal-only reply with no data extra. Listeners pull the sets through getBookSets.
     */
    private void sendBookSetState(boolean whetherClear, boolean whetherScrollRv) {
        Intent dataIntent = new Intent("return_book_set_data");
        dataIntent.putExtra("WHETHER_CLEAR_PAGER_POSITION", whetherClear);
        dataIntent.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        BroadcastUtil.sendBroadcast(dataIntent);
    }

    private void sendPageData(boolean whetherClear, boolean whetherScrollRv, String tag) {
        // Java string concatenation turns a null tag into the suffix "null". A request sent
        // without PAGE_DATA_PAGE_VOLLEY_TAG is therefore answered on "return_page_datanull".
        Intent dataIntent = new Intent("return_page_data" + tag);
        dataIntent.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        dataIntent.putExtra("WHETHER_CLEAR_PAGER_POSITION", whetherClear);
        BroadcastUtil.sendBroadcast(dataIntent);
    }

    public SparseIntArray getCategoryCounts() {
        return categoryCounts;
    }

    public void setIndexMap(Map<String, Integer> indexMap) {
        this.indexMap = indexMap;
    }

    public void setLoadedFlags(Map<String, Boolean> loadedFlags) {
        this.loadedFlags = loadedFlags;
    }

    /**
     * Replaces any map already stored under the same tag.
     */
    public void putPageBooks(Map<String, List<MicroLibItem>> pageBook, String tag) {
        pageBooks.put(tag, pageBook);
    }

    /**
     * Arguments come page id first, then org id, which is the reverse of the cache's nesting. It
     * returns null when the group or the page was never loaded.
     */
    public ArrayList<BookSetItem> getBookSetsAt(int pId, int orgId) {
        SparseArray<ArrayList<BookSetItem>> sparseArray = pageBookCache.get(orgId);
        if (sparseArray == null) return null;
        return sparseArray.get(pId);
    }

    public void setRecBookSets(List<BookSetItem> list) {
        recBookSets = list;
    }

    public void setRecordList(ArrayList<Book> recordList) {
        this.recordList = recordList;
    }

    public void putPageIndex(String tag, SparseIntArray indexArr) {
        pageIndexMap.put(tag, indexArr);
    }

    public ArrayList<Book> getServiceList() {
        return serviceList;
    }

    public List<SearchResult> getSearchResults() {
        return searchResults;
    }

    public TimestampTask getTimestampTask() {
        return timestampTask;
    }

    public List<BookSetItem> getRecBookSets() {
        return recBookSets;
    }

    public ArrayList<Book> getRecordList() {
        return recordList;
    }

    public AppSettings getFilterConfig() {
        return filterConfig;
    }

    public SparseIntArray getPageIndex(String tag) {
        return pageIndexMap.get(tag);
    }

    public void setMicroLibList(List<MicroLibItem> list) {
        microLibList = list;
    }

    public List<MicroLibItem> getMicroLibList() {
        return microLibList;
    }

    /**
     * On a miss, an empty map is created and stored under the key. What the caller adds to it
     * therefore persists in pageBooks for that key.
     */
    public Map<String, List<MicroLibItem>> getPageBooks(String key) {
        Map<String, List<MicroLibItem>> map = pageBooks.get(key);
        if (map == null) {
            map = new HashMap<>();
            pageBooks.put(key, map);
        }
        return map;
    }

    public Map<String, Integer> getIndexMap() {
        if (indexMap == null) {
            indexMap = new HashMap<>();
        }
        return indexMap;
    }

    public Map<String, Boolean> getLoadedFlags() {
        if (loadedFlags == null) {
            loadedFlags = new HashMap<>();
        }
        return loadedFlags;
    }

    /**
     * Only the three per-tag stores are emptied. pageBookCache, pageIndexMap and the list fields
     * keep their contents. The null checks matter because the setters for indexMap and loadedFlags
     * accept null.
     */
    public void clearCaches () {
        if (pageBooks != null) pageBooks.clear();
        if (indexMap != null) indexMap.clear();
        if (loadedFlags != null) loadedFlags.clear();
    }
}
