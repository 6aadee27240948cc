/*
 * Singleton helper that opens books and courses in the matching viewer and handles the bookkeeping
 * around reading sessions. The open methods route by goods type. Micro-library books are loaded
 * from the database on an IO thread and then launched. Multimedia courses only post a playlist
 * event. Every other type starts the loading viewer. Each launch first posts a same-book or
 * other-book player event, and most launches record the open on the shelf. The mutable bookId,
 * lessonId and bookType fields hold the session that closeBookSession tears down. The remaining
 * methods move database writes, cache deletion and note syncing onto background threads, pairing
 * every database open with a close in finally.
 */
package com.bravano.vvportal.v0.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import androidx.core.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.cache.DownloadUtil;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.CourseTemplateRefreshTimeDao;
import com.bravano.vvportal.database.dao.UserClassBookDao;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.dao3.BookDataCleaner;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.database.sync.ShelfSync;
import com.bravano.vvportal.download.BookStateUtils;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookBase;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.PageSize;
import com.bravano.vvportal.model2.ReadSession;
import com.bravano.vvportal.epubx.activity.model.EpubPage;
import com.bravano.vvportal.epubx.activity.model.EpubPageList;
import com.bravano.vvportal.model.MediaPlaylist;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.event.OtherBookOpenedEvent;
import com.bravano.vvportal.multimedia.event.SameBookOpenedEvent;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.prefs.TimeHelper;
import com.bravano.vvportal.record.BookRecordUtil;
import com.bravano.vvportal.sync.NoteSyncManager;
import com.bravano.vvportal.sync.download.DownloadTaskRepository;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.helper.SyncService;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the ids of the open session between setCurrentIds and closeBookSession. The fields are
 * shared by every caller of getInstance, so opening a second book overwrites the first session's
 * ids.
 */
public class BookOpener {
    /**
     * Id of the open book; -1 means none. The field starts at 0 until setCurrentIds first runs.
     */
    private int bookId;
    /**
     * Id of the open lesson; -1 means none. startMicroLibBook always sets it to -1.
     */
    private int lessonId;
    /**
     * Goods type of the open book, checked by closeBookSession to choose which media state to
     * clear.
     */
    private int bookType;

    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile BookOpener instance;

    private BookOpener() {
    }

    /**
     * Micro-library books go straight to MicroLibActivity with IS_PURE set to false. Every other
     * type goes through ViewerLoadingActivity. launchBookActivity then adds the id and type extras
     * shared by both.
     */
    private Intent createBookIntent(Activity context, int bookType) {
        Intent intent;
        if (GoodsTypeUtil.isMicroLib(bookType)) {
            intent = new Intent(context, MicroLibActivity.class);
            intent.putExtra("IS_PURE", false);
        } else {
            intent = new Intent(context, ViewerLoadingActivity.class);
        }
        return intent;
    }

    /**
     * Within this class, this is the only open path that calls setCurrentIds. It stores the book
     * with lesson -1, so a later closeBookSession knows what to clean up. It clears any pending
     * book left by openBookWithCallbacks before launching.
     */
    private void startMicroLibBook(Activity context, int bookId, int bookType, String directoryName, int collectionId, String collectionDirectoryName, String bookName) {
        BaseApplication.setBookOpening(bookId, true);
        setCurrentIds(bookId, -1, bookType);
        postPlayerState(bookId, bookType);
        Intent intent = createBookIntent(context, bookType);
        intent.putExtra("KEY_MICRO_LIB_BOOK_ID", bookId);
        // Epoch seconds at launch, for example 1700000000123 ms / 1000 = 1700000000.
        intent.putExtra("KEY_MICRO_LIB_BV", System.currentTimeMillis() / 1000);
        intent.putExtra("KEY_MICRO_LIB_BOOK_IDF", directoryName);
        intent.putExtra("KEY_MICRO_LIB_BOOK_CID", collectionId);
        intent.putExtra("KEY_MICRO_LIB_BOOK_CIDF", collectionDirectoryName);
        intent.putExtra("KEY_MICRO_LIB_BOOK_NAME", bookName);
        setPendingBook(null, null);
        launchBookActivity(context, intent, bookId, bookType, true, collectionId, collectionDirectoryName, directoryName);
    }

    /**
     * Adds the book id and type extras and starts the activity. Only when recordLastOpened is true
     * does it report the open to ShelfSync under the current user. getCurrentUser() must therefore
     * be non-null, which each caller checks before it gets here.
     */
    private void launchBookActivity(Activity context, Intent intent, int bookId, int bookType, boolean recordLastOpened, int collectionId, String collectionDirectoryName, String directoryName) {
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_TYPE", bookType);
        context.startActivity(intent);
        if (recordLastOpened) {
            ShelfSync.recordOpen(BaseApplication.instance.getCurrentUser().id, bookId, 1, collectionId, collectionDirectoryName, directoryName, null);
        }
    }

    /**
     * Hands a preloaded book and playlist entry to BookActivity through its static fields. Callers
     * that open without preloaded data pass nulls, so a book from an earlier open is not picked up
     * by mistake.
     */
    public static void setPendingBook(Book bookObject, HlsUrlBuilder urlObject) {
        BookActivity.pendingBook = bookObject;
        BookActivity.pendingUrl = urlObject;
    }

    /**
     * Looks the book up on an IO thread using both databases, then launches it through
     * startMicroLibBook. If no row is found, nothing opens. Exceptions are logged rather than
     * passed to the subscriber.
     */
    @SuppressLint("CheckResult")
    private void openBookFromDb(Activity context, int bookId) {
        // Without a signed-in user, nothing is queried or opened.
        if (BaseApplication.instance.getCurrentUser() == null) return;

        Completable.create(emitter -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();

            try {
                Book book = BookBuilder.getInstance().queryBook(dbConnection, courseContext, bookId);
                if (book != null) {
                    startMicroLibBook(context, bookId, book.bookType, book.identifier, book.companyId, book.companyIdentifier, book.name);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                // Both connections are released whether the lookup succeeds, returns null or
                // throws.
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, ErrorLogger::log);
    }

    /**
     * A single book deletes its own files. A goods bundle deletes each of its subBooks in list
     * order. Any other type deletes nothing. The first exception stops the loop and is logged.
     */
    private void deleteBookFiles(ReadSession session) {
        try {
            if (GoodsTypeUtil.isBook(session.type)) {
                SyncService.deleteBook(session.book.id);
            } else if (GoodsTypeUtil.isGoods(session.type)) {
                ArrayList<Book> goodsBooks = ((BookGoods) session.book).subBooks;
                for (int i = 0; i < goodsBooks.size(); i++) {
                    SyncService.deleteBook(goodsBooks.get(i).id);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Loads the book and its playback state on an IO thread, then continues on the main thread. A
     * query failure reaches the subscriber's error handler and is logged. No activity is started
     * on this path; the playlist is only posted as an event.
     */
    private void postBookOpenEvent(Activity context, int bookId) {
        Observable.create((ObservableOnSubscribe<Pair<Book, MediaPlaybackState>>) emitter -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();

            try {
                // query book
                Book book = BookBuilder.getInstance().queryBook(dbConnection, classroomCourseContext, bookId);

                // query media player items
                MediaPlaybackState mediaPlaybackState = ResourceDao.getInstance().queryPlaybackState(classroomCourseContext, bookId, book.bookType, false, false);

                // The book and its playback state travel together in one Pair, so the main-thread
                // callback receives both at once.
                emitter.onNext(new Pair<>(book, mediaPlaybackState));
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            if (data != null) {
                Book book = data.first;
                MediaPlaybackState mediaPlaybackState = data.second;

                // open new book to play
                if (context instanceof BookStoreActivity) {
                    EventBus.getDefault().post(new MediaPlaylist(book, mediaPlaybackState, null, -1, -1, -1));
                }
            }
        }, ErrorLogger::log);
    }

    /**
     * Lazy singleton. The second null check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static BookOpener getInstance() {
        if (instance == null) {
            synchronized (BookOpener.class) {
                if (instance == null) {
                    instance = new BookOpener();
                }
            }
        }

        return instance;
    }

    /**
     * Paints translucent boxes onto the given bitmap in place and returns the same object. Canvas
     * needs a mutable bitmap. Rects are given in rectBox's coordinate space and are scaled by the
     * ratio of bitmap width to box width. Keys found in wrongIndexList are painted red and all
     * others yellow.
     */
    public Bitmap drawHighlights(Bitmap bitmap, RectF rectBox, HashMap<Integer, RectF> rects, ArrayList<Integer> wrongIndexList) {
        float rectWidth = rectBox.width();
        // Example: a 1000 px wide bitmap over a 500-unit box gives a ratio of 2.0. A rect left of
        // 10 then draws at x = 20.
        double ratio = bitmap.getWidth() / rectWidth;

        Canvas mCanvas = new Canvas(bitmap);
        Paint paint = new Paint();

        for (Map.Entry<Integer, RectF> entry : rects.entrySet()) {
            RectF rect = entry.getValue();
            if (wrongIndexList != null && wrongIndexList.contains(entry.getKey())) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.YELLOW);
            }
            // Alpha is set after setColor because setColor replaces the whole ARGB value, and the
            // RED and YELLOW constants are opaque.
            paint.setAlpha(0x8a);
            mCanvas.drawRect((int) (ratio * rect.left), (int) (ratio * rect.top), (int) (ratio * rect.right), (int) (ratio * rect.bottom), paint);
        }

        return bitmap;
    }

    /**
     * Returns null when no user is signed in. Returns the stored width and height from the user's
     * download task for the book. Returns a 0 by 0 size when no task exists, so callers must
     * handle both null and zero.
     */
    public PageSize queryPageSize(CourseContext courseContext, int bookId) {
        PageSize pageSize = null;
        if (BaseApplication.instance.getCurrentUser() != null) {
            DownloadTask task = DownloadTaskRepository.getInstance().queryTask(courseContext, bookId, BaseApplication.instance.getCurrentUser().id);

            if (task != null) {
                pageSize = new PageSize(task.width, task.height);
            } else {
                pageSize = new PageSize(0, 0);
            }
        }

        return pageSize;
    }

    /**
     * Deletes the shared media cache directory on the app executor, so the caller is not blocked.
     * Failures are only printed.
     */
    public void clearCacheDir() {
        File dir = CacheFiles.getSystemMediaCacheDir();
        BaseApplication.instance.executor.execute(() -> {
            try {
                CacheFiles.deleteRecursively(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same as clearCacheDir, but for the one book's media cache directory. closeBookSession calls
     * it for media types.
     */
    public void clearBookCache(int bookId) {
        File dir = CacheFiles.getUserMediaCacheDir(bookId);
        BaseApplication.instance.executor.execute(() -> {
            try {
                CacheFiles.deleteRecursively(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Writes on the executor, so the call returns before the row is saved, and errors are logged
     * and not reported to the caller.
     */
    public void updateLessonProgress(int lessonId, int chapterIndex) {
        BaseApplication.instance.executor.execute(() -> {
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                ResourceDao.getInstance().updateLessonProgress(classroomCourseContext, lessonId, chapterIndex);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Upsert: the record is inserted when the lookup finds no content (null or empty string) and
     * updated otherwise. Both writes receive the same arguments.
     */
    public void updateReadingRecord(int bookId, int lessonId, float totalPages, int pageNum, boolean viewer, String cacheFolderAbsolutePath, long duration) {
        BaseApplication.instance.executor.execute(() -> {
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                String content = ResourceDao.getInstance().queryReadingRecord(classroomCourseContext, bookId, lessonId, totalPages, pageNum, viewer);

                if (content == null || content.isEmpty()) {
                    ResourceDao.getInstance().insertReadingRecord(classroomCourseContext, bookId, lessonId, totalPages, pageNum, viewer, cacheFolderAbsolutePath, duration);
                } else {
                    ResourceDao.getInstance().updateReadingRecord(classroomCourseContext, bookId, lessonId, totalPages, pageNum, viewer, cacheFolderAbsolutePath, duration);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The DAO takes status before lessonId, the reverse of this method's parameter order.
     */
    public void updateLessonStatus(int lessonId, int status, int courseId) {
        BaseApplication.instance.executor.execute(() -> {
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                ResourceDao.getInstance().updateLessonStatus(classroomCourseContext, status, lessonId, courseId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Stores the position with the current time in epoch seconds. closeBookSession's
     * recordLastOpen later overwrites it with -1 ids.
     */
    public void recordReadTime(int contentId, int lessonId, int read_point, int duration) {
        int timeStamp = (int) (System.currentTimeMillis() / 1000L);
        TimeHelper.saveLastOpened(contentId, lessonId,
                timeStamp, read_point, duration);
    }

    /**
     * Collects the note changes for one chapter and uploads them only when there is something to
     * send. queryNoteStates returns four lists in a fixed order: added, updated, deleted and all.
     * The all list is used to find items that were never synced.
     */
    public void syncHighlights(int contentId, int chapterIndexWeb, boolean viewer,  int courseId, int lessonId, boolean isInClass) {
        BaseApplication.instance.executor.execute(() -> {
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                ArrayList<ArrayList<Integer>> noteStateArray = DownloadUtil.queryNoteStates(contentId, chapterIndexWeb, viewer, courseId);
                ArrayList<Integer> addedList = noteStateArray.get(0);
                ArrayList<Integer> updatedList = noteStateArray.get(1);
                ArrayList<Integer> deletedList = noteStateArray.get(2);
                ArrayList<Integer> allList = noteStateArray.get(3);

                ArrayList<DownloadItem> unsyncedList = ResourceDao.getInstance().queryUnsyncedItems(classroomCourseContext, contentId, allList);

                // Example: 0 added, 2 updated, 0 deleted and 0 unsynced gives 2 > 0, so an upload
                // starts. All zeros skips the network call.
                if (addedList.size() + updatedList.size() + deletedList.size() + unsyncedList.size() > 0) {
                    NoteSyncManager.getInstance().uploadNotes(contentId, lessonId, isInClass, addedList, updatedList, deletedList, unsyncedList);
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Package-private. It saves the open record before the playback record, both on the executor,
     * so neither write blocks the caller.
     */
    void saveBookRecord(int courseId, Book bookObject, HlsUrlBuilder urlObject, MediaPlaybackState page, boolean isMicroBook) {
        BaseApplication.instance.executor.execute(() -> {
            // save book record
            BookRecordUtil.saveOpenRecord(bookObject, urlObject, courseId, isMicroBook);
            BookRecordUtil.savePlaybackRecord(bookObject, urlObject, page);
        });
    }

    /**
     * Replaces the course's note by deleting any existing one and then inserting the new name,
     * leaving at most the one new row from this call.
     */
    public void updateBookNote(int courseId, String noteName) {
        BaseApplication.instance.executor.execute(() -> {
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                ResourceDao.getInstance().deleteBookNote(classroomCourseContext, courseId);
                ResourceDao.getInstance().insertBookNote(classroomCourseContext, courseId, noteName);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Runs on the executor and reopens the last book if it was stored less than a day ago. The
     * stored list must hold exactly five values: course id, type, timestamp, lesson id and chapter
     * index. Any other size is ignored.
     */
    public void restoreLastOpened(Activity activity) {
        BaseApplication.instance.executor.execute(() -> {
            // 获取最近一次打开的书
            List<Integer> resultList = TimeHelper.getLastOpened();
            if (resultList != null && resultList.size() == 5) {
                int lastOpenedCourseId = resultList.get(0);
                int lastOpenedCourseType = resultList.get(1);
                int lastOpenedCourseStamp = resultList.get(2);

                if (lastOpenedCourseId != -1 && lastOpenedCourseType != -1) {
                    int currentStamp = (int) (System.currentTimeMillis() / 1000L);
                    int gap = currentStamp - lastOpenedCourseStamp;
                    // The gap is in seconds; 24 * 60 * 60 = 86400. A stamp saved 3600 seconds ago
                    // reopens the book, and one saved 90000 seconds ago does not.
                    if (gap < 24 * 60 * 60) {
                        int lastOpenedLessonId = resultList.get(3);
                        int lastOpenedChapterIndex = resultList.get(4);

                        Book bookObject = null;
                        HlsUrlBuilder urlObject = null;

                        // The book and chapter are preloaded only when a lesson and chapter were
                        // stored. Otherwise the viewer is opened with null pending data.
                        if (lastOpenedLessonId != -1 && lastOpenedChapterIndex != -1) {
                            // 从资料库中查出打开的资料及章节
                            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();

                            try {
                                bookObject = BookBuilder.getInstance().queryBook(dbConnection, classroomCourseContext, lastOpenedCourseId);

                                MediaPlaybackState page = ResourceDao.getInstance().queryPlaybackState(classroomCourseContext, lastOpenedCourseId, GoodsTypeUtil.COURSE, false, false);

                                // Picks the first playlist entry whose lessonNo matches the stored
                                // chapter index. If none matches, urlObject stays null.
                                for (HlsUrlBuilder url : page.urlList) {
                                    if (url.lessonNo == lastOpenedChapterIndex) {
                                        urlObject = url;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A failed lookup still falls through to the open below, with
                                // whatever was found before the failure.
                                e.printStackTrace();
                            } finally {
                                DatabaseManager.getInstance().closeDatabase();
                                ClassroomDatabaseHolder.getInstance().closeDatabase();
                            }
                        }

                        // openBookWithCallbacks is called from the executor thread, not the UI
                        // thread.
                        openBookWithCallbacks(activity, lastOpenedCourseId, lastOpenedCourseType, bookObject, urlObject);
                    }
                }
            }
        });

    }

    /**
     * Opens without preloaded data and without a shelf record. openBookWithCallbacks passes
     * recordLastOpened as false.
     */
    public void openBook(Activity context, int bookId, int bookType) {
        openBookWithCallbacks(context, bookId, bookType, null, null);
    }

    /**
     * Routes by type. Micro-library books open after a database lookup. Multimedia courses only
     * post a playlist event. All other types launch the loading viewer and record the open on the
     * shelf.
     */
    public void openBookByType(Activity context, int bookId, int bookType, int collectionId, String collectionDirectoryName, String directoryName) {
        if (GoodsTypeUtil.isMicroLib(bookType)) {
            openBookFromDb(context, bookId);
        } else if (GoodsTypeUtil.isMultimedia(bookType)) {
            postBookOpenEvent(context, bookId);
        } else {
            if (BaseApplication.instance.getCurrentUser() == null) return;

            postPlayerState(bookId, bookType);
            Intent intent = createBookIntent(context, bookType);
            setPendingBook(null, null);
            launchBookActivity(context, intent, bookId, bookType, true,
                    collectionId, collectionDirectoryName, directoryName);
        }
    }

    /**
     * Sets the pending book before the type check. For micro-library books, startMicroLibBook
     * later clears it again. Other types launch with no shelf record, passing 0 and empty strings
     * for the collection fields.
     */
    public void openBookWithCallbacks(Activity context, int bookId, int bookType, Book data, HlsUrlBuilder currentPlayListUrl) {
        setPendingBook(data, currentPlayListUrl);

        if (GoodsTypeUtil.isMicroLib(bookType)) {
            openBookFromDb(context, bookId);
        } else {
            if (BaseApplication.instance.getCurrentUser() == null) return;

            postPlayerState(bookId, bookType);
            Intent intent = createBookIntent(context, bookType);
            launchBookActivity(context, intent, bookId, bookType, false, 0, "", "");
        }
    }

    /**
     * Unlike openBookWithCallbacks, it has no micro-library or multimedia branch, so callers such
     * as openBookAndPlay route those types first.
     */
    public void openBookWithLesson(Activity context, int bookId, int collectionId, String collectionDirectoryName, String directoryName, int bookType, int lessonId, boolean needOpenMediaPlaylist) {
        if (BaseApplication.instance.getCurrentUser() == null) return;

        postPlayerState(bookId, bookType);
        Intent intent = createBookIntent(context, bookType);
        // Tell the viewer which lesson to open and whether to show the media playlist.
        intent.putExtra("KEY_BOOK_LESSON_ID", lessonId);
        intent.putExtra("KEY_OPEN_MEDIA_PLAYLIST", needOpenMediaPlaylist);
        setPendingBook(null, null);
        launchBookActivity(context, intent, bookId, bookType, true,
                collectionId, collectionDirectoryName, directoryName);
    }

    /**
     * Marks the course as opening and clears the notification-pending state before the UI work, so
     * these flags change even when intent is null. The activity is started on the UI thread. API
     * 21 and higher use a scene transition; older versions start without one.
     */
    public void startActivityWithTransition(Activity c, Intent intent, int courseId) {
        BaseApplication.setBookOpening(courseId, true);
        BaseApplication.instance.pendingBookId = -1;
        BaseApplication.instance.pendingBookFlag = false;
        c.runOnUiThread(() -> {
            if (intent != null)
                if (Build.VERSION.SDK_INT >= 21) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(c);
                    c.startActivity(intent, options.toBundle());
                } else {
                    c.startActivity(intent);
                }
        });
    }

    /**
     * Unpacks the book's id, type, company fields and identifier into openBookByType.
     */
    public void openBookObject(Activity context, Book book) {
        openBookByType(context, book.id, book.bookType, book.companyId, book.companyIdentifier, book.identifier);
    }

    /**
     * Unpacks the book into openBookAndPlay with the requested lesson.
     */
    public void openBookFromBook(Activity context, Book book, int lessonId, boolean needOpenMediaPlaylist) {
        openBookAndPlay(context, book.id, book.companyId, book.companyIdentifier, book.identifier, book.bookType, lessonId, needOpenMediaPlaylist);
    }

    /**
     * Removes stored rows for a single book, or for each sub-book of a goods bundle. For each
     * book, three deletions run in order: book data, the user's class-book link, and the template
     * refresh time. The first exception stops the remaining deletions and is logged.
     */
    public void deleteBookData(CourseContext courseContext, ReadSession readSession) {
        ClassroomDatabase classroomDatabase = ClassroomDatabase.getInstance(BaseApplication.instance);
        UserClassBookDao userClassBookDao = classroomDatabase.userClassBookDao();
        CourseTemplateRefreshTimeDao courseTemplateRefreshTimeDao = classroomDatabase.courseTemplateRefreshTimeDao();

        try {
            if (GoodsTypeUtil.isBook(readSession.type)) {
                BookDataCleaner.deleteByBookId(courseContext, readSession.book.id);

                userClassBookDao.deleteByUserAndBookAndCompany(BaseApplication.instance.getCurrentUser().id, readSession.book.id, readSession.book.companyId);

                courseTemplateRefreshTimeDao.deleteByBookId(readSession.book.id);

            } else if (GoodsTypeUtil.isGoods(readSession.type)) {

                for (Book book : ((BookGoods) readSession.book).subBooks) {
                    BookDataCleaner.deleteByBookId(courseContext, book.id);

                    userClassBookDao.deleteByUserAndBookAndCompany(BaseApplication.instance.getCurrentUser().id, book.id, book.companyId);

                    courseTemplateRefreshTimeDao.deleteByBookId(book.id);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Saves the chapter's page list on the executor. Errors are logged, not returned.
     */
    public void updateEpubPageList(EpubPageList pages, int bookId, int chapterIndex) {
        BaseApplication.instance.executor.execute(() -> {
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                ResourceDao.getInstance().saveEpubPageList(classroomCourseContext, bookId, pages, chapterIndex);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Stops media for the one book, or for each sub-book when the session is a goods bundle. Other
     * types stop nothing.
     */
    public void stopBookMedia(ReadSession readSession) {
        if (GoodsTypeUtil.isBook(readSession.type)) {
            MultimediaService.stopBookMedia(readSession.book.id);
        } else if (GoodsTypeUtil.isGoods(readSession.type)) {
            for (Book book : ((BookGoods) readSession.book).subBooks) {
                MultimediaService.stopBookMedia(book.id);
            }
        }
    }

    /**
     * With isSync true, deletion runs while holding the note sync manager's lock, so it cannot
     * overlap other code synchronized on that lock. It runs on the calling thread either way.
     */
    public void deleteBookFilesSync(ReadSession readSession, boolean isSync) {
        if (isSync) {
            synchronized (NoteSyncManager.getInstance().getLock()) {
                deleteBookFiles(readSession);
            }
        } else {
            deleteBookFiles(readSession);
        }
    }

    /**
     * Deletes the path recursively on the executor and logs any failure.
     */
    public void deleteCacheFile(String absolutePath) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                File dir = new File(absolutePath);
                CacheFiles.deleteRecursively(dir);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * Sets the new content on the page object in the caller's list and then saves that page. This
     * happens on the executor, so the list is changed after this method returns. A null entry is
     * skipped. An out-of-range position throws, which is caught and logged.
     */
    public void updatePageContent(ArrayList<EpubPage> pageList, int position, String content, int courseId, int chapterIndexWeb) {
        BaseApplication.instance.executor.execute(() -> {
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                EpubPage page = pageList.get(position);
                if (page != null) {
                    page.content = content;

                    ResourceDao.getInstance().saveEpubPage(classroomCourseContext, courseId, page, chapterIndexWeb);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Does nothing once the ids have been reset to -1, so a repeated call is a no-op.
     */
    public void closeBookSession() {
        if (lessonId != -1 || bookId != -1) {

            // Media types clear per-lesson state and this book's media cache. Other types that
            // have PDF media stop PDFMediaService and clear state by book id.
            if (GoodsTypeUtil.isMediaBook(bookType) || GoodsTypeUtil.isMediaSeries(bookType) || GoodsTypeUtil.isMultimedia(bookType)) {
                if (lessonId != -1) BookStateUtils.clearState(lessonId);
                if (bookId != -1) clearBookCache(bookId);
            } else if (!GoodsTypeUtil.isWithoutPdfMedia(bookType)) {
                BaseApplication.instance.stopService(new Intent(BaseApplication.instance, PDFMediaService.class));
                BookStateUtils.clearState(bookId);
            }

            // clear cache dir
            deleteCacheFile(BaseApplication.instance.getCacheDir().getAbsolutePath());
            // The session is then reported closed, both to the application and as a broadcast.
            BaseApplication.instance.onBookClosed();
            BroadcastUtil.sendBookClosed();

            // Overwrites the stored last-opened entry and resets the ids, so the guard above skips
            // the next call.
            recordLastOpen();
            setCurrentIds(-1, -1, -1);
        }
    }

    /**
     * For media types, posts SameBookOpenedEvent when the requested course is already loaded in
     * MultimediaService, and OtherBookOpenedEvent otherwise. If nothing is loaded, no event is
     * posted. Non-media types always post OtherBookOpenedEvent.
     */
    public void postPlayerState(int courseId, int goodsType) {
        if (GoodsTypeUtil.isMediaBook(goodsType) || GoodsTypeUtil.isMediaSeries(goodsType) || GoodsTypeUtil.isMultimedia(goodsType)) {
            BookBase lastViewingBook = MultimediaService.getCurrentBook();
            if (lastViewingBook == null) return;

            if (lastViewingBook.id == courseId) {
                EventBus.getDefault().post(new SameBookOpenedEvent());
            } else {
                EventBus.getDefault().post(new OtherBookOpenedEvent());
            }
        } else {
            EventBus.getDefault().post(new OtherBookOpenedEvent());
        }
    }

    /**
     * Reads and resets the pending id before opening, so a second call does not open the same book
     * again. Only ids greater than 0 are opened, always as the BOOK type.
     */
    public void openPendingBook(Activity context) {
        int notificationClickedBookId = BaseApplication.instance.pendingBookId;
        BaseApplication.instance.pendingBookId = -1;

        if (notificationClickedBookId > 0) openBook(context, notificationClickedBookId, GoodsTypeUtil.BOOK);
    }

    /**
     * Same routing as openBookByType, except that the viewer path goes through openBookWithLesson
     * and passes the lesson id and playlist flag.
     */
    public void openBookAndPlay(Activity context, int bookId, int collectionId, String collectionDirectoryName, String directoryName, int bookType, int lessonId, boolean needOpenMediaPlaylist) {
        // open a microlib
        if (GoodsTypeUtil.isMicroLib(bookType)) {
            openBookFromDb(context, bookId);
        } else
            // open a multimedia course
            if (GoodsTypeUtil.isMultimedia(bookType)) {
                postBookOpenEvent(context, bookId);
            } else {
                openBookWithLesson(context, bookId, collectionId, collectionDirectoryName, directoryName, bookType, lessonId, needOpenMediaPlaylist);
            }
    }

    /**
     * Stores -1 for every field except the current epoch-second timestamp.
     */
    public void recordLastOpen() {
        int timeStamp = (int) (System.currentTimeMillis() / 1000L);
        TimeHelper.saveLastOpened(-1, -1,
                timeStamp, -1, -1);
    }

    /**
     * As with updateLessonStatus, the DAO takes status first. Runs on the executor and logs
     * errors.
     */
    public void updateCourseState(int lessonId, int status, int courseId) {
        BaseApplication.instance.executor.execute(() -> {
            CourseContext classroomCourseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                ResourceDao.getInstance().updateCourseState(classroomCourseContext, status, lessonId, courseId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The only writer of the session fields. Pass -1 for each to mark that no session is open.
     */
    public void setCurrentIds(int courseId, int lessonId, int bookType) {
        this.bookId = courseId;
        this.lessonId = lessonId;
        this.bookType = bookType;
    }

    /**
     * Broadcasts the "book_dispatch" action with the flag and data as extras. What happens next
     * depends on whichever receivers handle that action.
     */
    public void dispatch(int flag, String data) {
        BroadcastUtil.sendBroadcast(new Intent("book_dispatch").putExtra("KEY_WORKER_FLAG", flag)
                .putExtra("KEY_WORKER_DATA", data));
    }
}
