/*
 * Fetches a book's details from the server, stores them, and downloads the resource package that
 * goes with the book. loadBook sends the request, then runs handleBookResponse on the book
 * executor with both database connections open. handleBookResponse decrypts and checks the
 * response, saves the book, and builds a resource path from the goods type. PDF readers go through
 * saveBookConfig and then a media zip, whose five text files are parsed into the link,
 * background-music, menu, question and media tables. EPUB readers store download info and request
 * pair data, and media, column and course items save their content directly. Most paths end in
 * BookUpdateHandler, either with onBookUpdated through finishBookUpdate or with notifyLoadFailed
 * through onBookLoadFailed.
 */
package com.bravano.vvportal.booksync;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.request.http.HttpRequests;
import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.cache.FileCopier;
import com.bravano.vvportal.cache.LocalFileUtil;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.dao.bookstore.BookIntroDao;
import com.bravano.vvportal.database.dao2.PurchaseDao;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.goods.GoodsTypeUtil;
import com.bravano.vvportal.loading.LoadingHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.network.download.book.bean.DownloadInfo;
import com.bravano.vvportal.network.download.book.bean.DownloadTask;
import com.bravano.vvportal.reader.data.link.entity.LinkSetting;
import com.bravano.vvportal.reader.data.model.BookMenu;
import com.bravano.vvportal.reader.data.model.entity.BgmItem;
import com.bravano.vvportal.reader.data.model.entity.MediaItem;
import com.bravano.vvportal.v0.helper.BookOpener;
import com.bravano.vvportal.update.BookUpdateHandler;
import com.bravano.vvportal.viewer.questionbank.data.dao.AnswerDao;
import com.bravano.vvportal.viewer.questionbank.data.dao.QuestionBankDao;
import com.bravano.vvportal.viewer.questionbank.data.dao.QuestionItemDao;
import com.bravano.vvportal.viewer.questionbank.data.entity.AnswerItem;
import com.bravano.vvportal.viewer.questionbank.data.entity.QuestionItem;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. Only updateBookProgress is an instance method; every other entry point
 * is static and is called on the class itself.
 */
public class BookSyncManager {

    /**
     * Volatile so that the double-checked lock in getInstance never publishes a reference to an
     * object another thread sees as only partly constructed.
     */
    private volatile static BookSyncManager instance;

    private BookSyncManager() {
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static BookSyncManager getInstance() {
        if (instance == null) {
            synchronized (BookSyncManager.class) {
                if (instance == null) {
                    instance = new BookSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shared failure exit: clears the loading marker for the book, then reports the failure to
     * BookUpdateHandler together with the course id. Parsing, download and response handling all
     * end here when they fail.
     */
    private static void onBookLoadFailed(DbConnection dbConnection, CourseContext courseContext, int bookId, int courseId) {
        LoadingHelper.removeLoading(bookId);
        BookUpdateHandler.getInstance().notifyLoadFailed(dbConnection, courseContext, bookId, courseId);
    }

    /**
     * With decrypt true the text comes from the file returned by LocalFileUtil.getDecryptedFile,
     * otherwise from the raw file at path. readPackageFiles passes true only for the menu and
     * media files. Read errors propagate as IOException.
     */
    private static String readText(String path, boolean decrypt) throws IOException {
        File file;

        if (decrypt) {
            file = LocalFileUtil.getDecryptedFile(path);
        } else {
            file = new File(path);
        }

        return LocalFileUtil.readString(file);
    }

    // Reads the parse file names and dispatches to the PDF or EPUB handling.
    private static void parseBookFiles(
            DbConnection dbConnection, CourseContext courseContext,
            DownloadTask task,
            JSONObject itemBooks,
            int bookId, int courseType,
            long bookSize, int bookTrial,
            long bookUpdateTime, int pageCount,
            String bookResourcePath) {
        // optInt returns 0 for a missing or non-numeric key, so these settings fall back to 0
        // rather than failing.
        int display = itemBooks.optInt("book_display");
        int menuVisible = itemBooks.optInt("book_menu_visible");
        // Holds the names of the files that belong to the book. If it is absent or not a JSON
        // object, the load fails below.
        JSONObject parseFileNames = itemBooks.optJSONObject("book_parse_file_name");
        int questionFontSize = itemBooks.optInt("book_question_font_size");

        if (parseFileNames != null) {
            // If the type is neither PDF nor EPUB, the method returns without saving anything and
            // without notifying BookUpdateHandler.
            if (GoodsTypeUtil.isPdf(task.type)) {
                saveBookConfig(dbConnection, courseContext, task,
                        itemBooks, bookId, courseType,
                        bookSize, bookTrial, bookUpdateTime,
                        pageCount, bookResourcePath, display,
                        menuVisible, parseFileNames, questionFontSize);
            } else if (GoodsTypeUtil.isEpub(task.type)) {
                processEpubBook(dbConnection, courseContext, task, bookId,
                        courseType, bookSize, bookTrial,
                        bookUpdateTime, bookResourcePath, display, menuVisible,
                        parseFileNames, questionFontSize);
            }
        } else {
            // Reports the failure with the task's ids, not with the book_id parsed from the
            // response.
            onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId);
        }
    }

    /**
     * PDF branch: gathers layout and background-music settings from the book object and file names
     * from the parse-file-name object. It resolves the names against the resource path, upserts
     * the DownloadInfo record, and then either downloads the media package or finishes the update
     * at once.
     */
    private static void saveBookConfig(
            DbConnection dbConnection, CourseContext courseContext,
            DownloadTask task,
            JSONObject itemBooks,
            int bookId, int courseType,
            long bookSize, int bookTrial,
            long bookUpdateTime, int pageCount,
            String bookResourcePath,
            int display, int menuVisible,
            JSONObject jsonObject,
            int questionFontSize) {
        // Missing keys give 0 from optInt and "" from optString, so absent settings are stored as
        // zero or empty values.
        int bookWidth = itemBooks.optInt("book_width");
        int bookHeight = itemBooks.optInt("book_height");
        int bookBgmId = itemBooks.optInt("book_bgm");
        String bookBgmStart = itemBooks.optString("book_bgm_start");
        String bookBgmEnd = itemBooks.optString("book_bgm_end");
        int bookBgmLoop = itemBooks.optInt("book_bgm_loop");
        int pageBgmLoop = itemBooks.optInt("book_page_bgm_loop");
        // These names come from the parse-file-name object, not from the book object.
        String bookKeyaName = jsonObject.optString("keya_nm");
        String bookAuthMappingName = jsonObject.optString("auth_mapping_nm");
        String bookPdfMappingName = jsonObject.optString("pdf_mapping_nm");
        String trialBookAuthKeyaName = jsonObject.optString("trial_auth_keya_nm");
        String bookPdfName = jsonObject.optString("pdf_nm");
        String bookFontName = jsonObject.optString("font_nm");
        String bookMediaName = jsonObject.optString("media_nm");

        // Each path is the resource path plus "/" plus a name. For example, "files/c1/pdf/b7" and
        // pdf_nm "x.pdf" give "files/c1/pdf/b7/x.pdf". An empty name leaves a path ending in "/".
        String bookFontPath = bookResourcePath + "/" + bookFontName;
        String bookKeyaPath = bookResourcePath + "/" + bookKeyaName;
        String bookMediaPath = bookResourcePath + "/" + bookMediaName;
        String bookPdfPath = bookResourcePath + "/" + bookPdfName;
        // Explicit 0 defaults, with the same effect as the single-argument optInt calls above.
        int orientation = itemBooks.optInt("book_orientation", 0);
        int intTypeSet = itemBooks.optInt("book_type_setting", 0);
        int bookPageShowType = itemBooks.optInt("book_page_show_type", 0);
        int pptPageShowType = itemBooks.optInt("ppt_page_show_type", 0);

        // optBoolean returns false when the key is absent. The value is stored as 1 or 0 in the
        // DownloadInfo below.
        boolean isOpenPDF = itemBooks.optBoolean("pdf_download_active");
        String pdfDownloadUrl = itemBooks.optString("pdf_download_url");

        // The constructor is purely positional, so the argument order, including the fixed string
        // and the literal zeros, must keep matching DownloadInfo's parameter list.
        DownloadInfo info = new DownloadInfo(bookId, pageCount, bookTrial, bookSize
                , bookWidth, bookHeight, bookBgmId, bookBgmStart, bookBgmEnd
                , bookBgmLoop, pageBgmLoop, display, menuVisible, bookFontPath
                , bookResourcePath, courseType, bookUpdateTime, bookKeyaPath, bookPdfPath
                , trialBookAuthKeyaName, bookPdfMappingName, "/data/getAuthKey", bookAuthMappingName
                , orientation, intTypeSet, bookPageShowType, pptPageShowType
                , 0, 0L, questionFontSize
                , isOpenPDF ? 1 : 0, pdfDownloadUrl);

        // A non-empty existing path means a record for this book is already stored, so it is
        // updated instead of a second one being inserted.
        String existingPath = ResourceDao.getInstance().queryExisting(courseContext, bookId);

        if (!TextUtils.isEmpty(existingPath)) {
            ResourceDao.getInstance().updateDownloadInfo(courseContext, info);
        } else {
            ResourceDao.getInstance().insertDownloadInfo(courseContext, info);
        }

        // An empty media name means there is no package to fetch, and the update completes with
        // the response's update time. That time is what info.updateTime was built from.
        if (!TextUtils.isEmpty(bookMediaName)) {
            startPackageDownload(task, info, bookMediaPath);
        } else {
            finishBookUpdate(dbConnection, courseContext, task, info.updateTime);
        }
    }

    /**
     * Checks again that the task may still load before any network work starts. If it may not,
     * nothing is downloaded and no success or failure callback is sent.
     */
    private static void startPackageDownload(DownloadTask task, DownloadInfo info, String bookMediaPath) {

        if (canLoadBook(task)) {
            downloadBookPackage(info, task.bookId, bookMediaPath, task);
        }
    }

    /**
     * Subscribes to the pair request and parses the pair's body (first) and header map (second)
     * into one string for onNext. An exception from parsing, or from onNext itself, is passed to
     * onError. Request errors reach onError directly. The lint suppression covers the ignored
     * return value of subscribe.
     */
    @SuppressLint("CheckResult")
    private static void requestPairData(final Consumer<String> onNext, final Consumer<Throwable> onError) throws UnsupportedEncodingException, JSONException {
        ApiClient.requestPair().subscribe(new Consumer<Pair<String, Map<String, String>>>() {
            @Override
            public void accept(Pair<String, Map<String, String>> pair) throws Exception {
                try {
                    onNext.accept(ApiRequests.parsePairResponse(pair.first, pair.second));
                } catch (Exception e) {
                    onError.accept(e);
                }
            }
        }, onError);
    }

    /**
     * Media, column and course items: stores the book content through saveBookContent, then marks
     * the update finished with the response's update time. A JSONException from saving skips the
     * finish and propagates to the caller.
     */
    private static void downloadBookResources(
            DbConnection dbConnection, CourseContext courseContext,
            DownloadTask task,
            JSONObject book, long bookSize,
            int bookTrial, long bookUpdateTime,
            String bookResourcePath) throws JSONException {
        ApiRequests.saveBookContent(dbConnection, courseContext, task.bookId, task.type, true, book, bookSize, bookTrial, bookResourcePath, null);
        finishBookUpdate(dbConnection, courseContext, task, bookUpdateTime);
    }

    /**
     * Runs on the task executor and opens its own connections there, because it is reached from
     * network callbacks that hold none. It only reports a load failure. Exceptions are printed,
     * and both connections are closed in finally.
     */
    private static void reloadLocalBook(DownloadTask task) {
        BaseApplication.instance.taskExecutor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
            try {
                onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                ClassroomDatabaseHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The indices of allData follow the file order in readPackageFiles. Each save step first
     * deletes the book's old rows of its kind. The first exception skips the remaining steps and
     * the finish, and reports a failure instead. Steps that already ran are not undone here.
     */
    private static void saveBookPackageData(DownloadInfo info, DownloadTask task, String[] allData) {
        CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

        try {
            saveLinkSettings(courseContext, allData[0], task);
            saveBgms(courseContext, allData[1], task);
            saveBookMenus(courseContext, allData[2], task);
            saveLinksAndQuestions(courseContext, allData[3], task);
            // saveMedia reads the DownloadInfo that saveBookConfig stored earlier, which it uses
            // to prefix the media file paths.
            saveMedia(courseContext, allData[4], task);

            finishBookUpdate(dbConnection, courseContext, task, info.updateTime);
        } catch (Exception e) {
            onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId);
            ErrorLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            ClassroomDatabaseHolder.getInstance().closeDatabase();
        }
    }

    /**
     * Reads five fixed file names from the extract folder into a five-element array: link
     * settings, page background music, menu, links, media. An IOException from any read propagates
     * to extractBookPackage, which falls back.
     */
    private static String[] readPackageFiles(String extractDir) throws IOException {
        String[] result = new String[5];
        String linkSetting = "linkSetting.txt";
        String bookBgm = "pageBgm.txt";
        String menuSetting = "menu.txt";
        String bookLinkQuestion = "link.txt";
        String mediaInfo = "media.txt";

        result[0] = readText(extractDir + File.separator + linkSetting, false);
        result[1] = readText(extractDir + File.separator + bookBgm, false);
        result[2] = readText(extractDir + File.separator + menuSetting, true);
        result[3] = readText(extractDir + File.separator + bookLinkQuestion, false);
        result[4] = readText(extractDir + File.separator + mediaInfo, true);

        return result;
    }

    /**
     * Package-visible entry to the failure path, used by every download and extraction error in
     * this class.
     */
    static void fallbackToLocal(DownloadTask task) {
        reloadLocalBook(task);
    }

    /**
     * Builds the package URL as the configured resource URL, then "/", then the media path, and
     * downloads it to a cache zip file. Only the string "OK" from the request starts extraction.
     * Any other result, a stream error, a null info or a synchronous exception takes the fallback
     * path.
     */
    private static void downloadBookPackage(final DownloadInfo info, final int bookId, final String path, final DownloadTask task) {
        try {

            if (info != null) {

                final String bookPackageUrl = BaseApplication.instance.appConfig.resourceUrl + "/" + path;
                final File bookPackageZipFile = CacheFiles.getZipFile(bookId, bookPackageUrl);

                HttpRequests.requestText(bookPackageUrl, bookPackageZipFile.getAbsolutePath())
                        .subscribe(s -> {
                            if (s.equals("OK")) {
                                extractBookPackage(info, bookId, path, task, bookPackageZipFile);
                            } else {
                                fallbackToLocal(task);
                            }
                        }, throwable -> {
                            ErrorLogger.log(throwable);
                            fallbackToLocal(task);
                        });
            } else {
                fallbackToLocal(task);
            }
        } catch (Exception e) {
            fallbackToLocal(task);
        }
    }

    /**
     * The folder name is the last path segment with dots replaced by underscores, so
     * "files/c1/pdf/b7/media.zip" becomes "media_zip". A path with no "/", or one that ends in
     * "/", is used unchanged.
     */
    private static void extractBookPackage(DownloadInfo info, int bookId, String path, DownloadTask task, File bookPackageZipFile) {
        try {
            int i;
            if ((i = path.lastIndexOf("/")) != -1) {
                if (i < path.length() - 1) {
                    path = path.substring(i + 1).replace(".", "_");
                }
            }

            final File folder = CacheFiles.getBookFile(bookId, path);
            // The files are read from the directory that unzip returns, not from the folder passed
            // to it.
            final String extractDir = FileCopier.unzip(bookPackageZipFile, folder);
            String[] allData = readPackageFiles(extractDir);

            // The folder and the zip are deleted before the database writes, so from here on the
            // package contents exist only in allData.
            CacheFiles.deleteFileSafely(folder);
            CacheFiles.deleteFileSafely(bookPackageZipFile);

            saveBookPackageData(info, task, allData);
        } catch (Exception e) {
            // Any failure while unzipping, reading or deleting is logged and reported as a load
            // failure.
            ErrorLogger.log(e);
            fallbackToLocal(task);
        }
    }

    /**
     * Gate consulted by every load and sync entry point. The decision is made by
     * BookUpdateHandler.
     */
    private static boolean canLoadBook(DownloadTask task) {
        return BookUpdateHandler.getInstance().canLoad(task);
    }

    /**
     * Asks the server for updates to the book since bookUpdateTime. If the task may not load,
     * nothing happens. The response is handled on the book executor: a returned book id equal to
     * the task's reports success, and anything else reports failure.
     */
    public static void syncBook(final DownloadTask task, final long bookUpdateTime) {
        if (canLoadBook(task)) {
            ApiClient.requestBookUpdate(task.bookId, task.companyId, task.companyIdentifier, task.bookIdentifier, bookUpdateTime, new ResponseListener() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    BaseApplication.instance.bookExecutor.execute(() -> {
                        CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
                        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                        try {
                            int bookId = ApiRequests.parseSyncResponse(dbConnection, response, headers);
                            // parseSyncResponse returns the id of the book it processed. A
                            // mismatch, such as a response for another book, counts as a failed
                            // sync.
                            if (bookId == task.bookId) {
                                BookUpdateHandler.getInstance().notifySyncSucceeded(dbConnection, courseContext, task);
                            } else {
                                BookUpdateHandler.getInstance().notifySyncFailed(dbConnection, courseContext, task);
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            // notifySyncFailed can throw SQLException, so reporting the failure
                            // needs its own catch. Without it, an exception here would skip the
                            // error log for that failure.
                            try {
                                BookUpdateHandler.getInstance().notifySyncFailed(dbConnection, courseContext, task);
                            } catch (SQLException sqlException) {
                                ErrorLogger.log(sqlException);
                            }
                        } finally {
                            ClassroomDatabaseHolder.getInstance().closeDatabase();
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    // Request errors are reported on the task executor, which opens and closes its
                    // own connections.
                    BaseApplication.instance.taskExecutor.execute(() -> {
                        CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
                        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

                        try {
                            BookUpdateHandler.getInstance().notifySyncFailed(dbConnection, courseContext, task);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ClassroomDatabaseHolder.getInstance().closeDatabase();
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    });
                }
            });
        }
    }

    /**
     * Same update request as syncBook, but the book row is rewritten through ResourceDao only when
     * the returned id equals book.id. Parse failures are only logged, and request errors cause no
     * action.
     */
    public void updateBookProgress(final Book book, long updateTime) {
        ApiClient.requestBookUpdate(book.id, book.companyId, book.companyIdentifier, book.identifier, updateTime, new ResponseListener() {
            @Override
            public void onResponse(String response, Map<String, String> headers) {
                BaseApplication.instance.bookExecutor.execute(() -> {
                    CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
                    DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

                    try {
                        int bookId = ApiRequests.parseSyncResponse(dbConnection, response, headers);
                        if (bookId == book.id) {
                            ResourceDao.getInstance().updateBook(courseContext, book);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                        ClassroomDatabaseHolder.getInstance().closeDatabase();
                    }
                });
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Main entry point. The response is processed on the book executor with both connections
     * opened there and closed in finally. Any exception from handleBookResponse reports a load
     * failure. A request error goes to fallbackToLocal, which reports the failure on the task
     * executor.
     */
    public static void loadBook(final DownloadTask task) {
        if (canLoadBook(task)) {

            ApiClient.requestBook(task.bookId, task.companyId, task.bookIdentifier, new ResponseListener() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    BaseApplication.instance.bookExecutor.execute(() -> {
                        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                        CourseContext courseContext = ClassroomDatabaseHolder.getInstance().openDatabase();
                        try {
                            handleBookResponse(dbConnection, courseContext, response, task, headers);
                        } catch (Exception e) {
                            onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId);
                            ErrorLogger.log(e);
                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                            ClassroomDatabaseHolder.getInstance().closeDatabase();
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    fallbackToLocal(task);
                }
            });
        }
    }

    /**
     * Turns each link object into a PageLink and adds it to the shared lists, which the caller
     * fills across all keys of the link file. A link whose show type is 7 also adds a QuestionItem
     * and one AnswerItem for each non-blank answer.
     */
    private static void parseLinks(
            JSONArray links,
            ArrayList<com.bravano.vvportal.reader.data.model.entity.PageLink> pageLinks,
            ArrayList<QuestionItem> questionItems,
            ArrayList<AnswerItem> answerItems) throws JSONException {
        if (links != null) {
            for (int i = 0, len = links.length(); i < len; i++) {
                JSONObject pageLink = links.getJSONObject(i);

                int linkShowType = pageLink.optInt("link_show_type");
                int linkId = pageLink.optInt("link_id");
                int linkBookId = pageLink.optInt("link_book_id");
                int linkPageIndex = pageLink.optInt("link_page");
                int linkPosX = pageLink.optInt("link_position_x");
                int linkPosY = pageLink.optInt("link_position_y");
                int linkPosW = pageLink.optInt("link_position_w");
                int linkPosH = pageLink.optInt("link_position_h");
                int linkImageShowIcon = pageLink.optInt("link_image_show_icon");
                String showValue = pageLink.optString("link_show_value");
                int linkEventType = pageLink.optInt("link_event_type");
                String linkFontColor = pageLink.optString("link_font_color");
                int linkFontSize = pageLink.optInt("link_font_size");
                int linkOrder = pageLink.optInt("link_order");

                // The audio value array is preferred. If it is missing or empty, link_event_value
                // is tried as an array. If that is not a non-empty array either, link_event_value
                // is read as plain text.
                JSONArray linkEventValue = pageLink.optJSONArray("link_event_audio_value");

                if (linkEventValue == null || linkEventValue.length() <= 0) {
                    linkEventValue = pageLink.optJSONArray("link_event_value");
                }

                String eventValue = "";

                // For example, with no audio array and link_event_value "12", optJSONArray returns
                // null and eventValue becomes "12".
                if (linkEventValue != null && linkEventValue.length() > 0) {
                    eventValue = joinMediaRanges(linkEventValue);
                } else {
                    eventValue = pageLink.optString("link_event_value");
                }

                // Question links carry their answers and are stored with the link id as value
                if (linkShowType == 7) {
                    int questionLinkId = pageLink.optInt("link_id");
                    int linkQuestionType = pageLink.optInt("link_question_type");
                    JSONArray linkAnswerArray = pageLink.optJSONArray("link_question_answer");
                    if (linkAnswerArray != null) {
                        for (int j = 0, aLen = linkAnswerArray.length(); j < aLen; j++) {
                            // Answers are stored under the question's link id and book id, so each
                            // answer row points back to the QuestionItem added below.
                            JSONObject linkAnswer = linkAnswerArray.optJSONObject(j);
                            String linkQuestionAnswerText = linkAnswer.optString("question_answer_text");
                            // The text is trimmed only for the blank check. Whitespace-only
                            // answers are skipped, and kept answers are stored untrimmed.
                            if (!TextUtils.isEmpty(linkQuestionAnswerText.trim())) {
                                // An answer counts as correct only when correct_answer is exactly
                                // 1. A missing value reads as 0.
                                boolean linkCorrectAnswer = linkAnswer.optInt("correct_answer") == 1;
                                int linkAnswerOrder = linkAnswer.optInt("answer_order");
                                answerItems.add(new AnswerItem(questionLinkId, linkBookId, linkQuestionAnswerText, linkCorrectAnswer, linkAnswerOrder));
                            }
                        }
                    }
                    // The show and event values of a question link are replaced by its id, so
                    // link_id 305 gives "305" for both, and the event type is set to 11. The
                    // QuestionItem is created with its last two fields null.
                    showValue = String.valueOf(linkId);
                    linkEventType = 11;
                    questionItems.add(new QuestionItem(questionLinkId, linkBookId, linkQuestionType, null, null));
                    eventValue = showValue;
                }


                // linkFontColor and linkFontSize are each passed in two argument positions of the
                // PageLink constructor.
                pageLinks.add(new com.bravano.vvportal.reader.data.model.entity.PageLink(linkId, linkBookId, linkPageIndex, linkPosX
                        , linkPosY, linkPosW, linkPosH, linkImageShowIcon, linkShowType, linkEventType
                        , showValue, eventValue, linkFontColor, linkFontSize, linkFontColor
                        , linkFontSize, linkOrder));
            }
        }
    }

    /**
     * Writes each range as media_id, start and end joined by "_", with the separator literal
     * between ranges and none after the last.
     * [{media_id:4,start:"1.5",end:"3"},{media_id:9,start:"0",end:"2"}] gives
     * "4_1.5_3&nichousha&9_0_2". Missing keys become empty parts, and a non-object element throws
     * JSONException.
     */
    private static String joinMediaRanges(JSONArray linkEventValue) throws JSONException {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0, len = linkEventValue.length(); i < len; i++) {
            JSONObject range = linkEventValue.getJSONObject(i);
            String id = range.optString("media_id");
            String start = range.optString("start");
            String end = range.optString("end");
            stringBuilder.append(id).append("_").append(start).append("_").append(end);
            if (i < len - 1) {
                stringBuilder.append("&nichousha&");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * EPUB branch: requires an epub_json name, stores a DownloadInfo that carries the three EPUB
     * paths and zeros or empty strings for the layout fields, and then requests pair data. The
     * update finishes only inside the pair callback, so the result arrives asynchronously.
     */
    private static void processEpubBook(
            DbConnection dbConnection, CourseContext courseContext,
            DownloadTask task,
            int bookId, int courseType,
            long bookSize, int bookTrial,
            long bookUpdateTime, String bookResourcePath,
            int display, int menuVisible, JSONObject jsonObject,
            int questionFontSize) {
        String bookEpubAll = jsonObject.optString("epub_all");
        String bookEpubTrial = jsonObject.optString("epub_trial");
        String bookEpubJson = jsonObject.optString("epub_json");

        // Without the JSON file name nothing is stored, and the load fails at once.
        if (TextUtils.isEmpty(bookEpubJson)) {
            onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId);
            return;
        }

        String bookDownloadPath = bookResourcePath + "/" + bookEpubAll;
        String bookDownloadTrialPath = bookResourcePath + "/" + bookEpubTrial;
        String bookUnzipPath = bookResourcePath + "/" + bookEpubJson;

        // Positional arguments again: the full, trial and unzip paths must stay in the positions
        // the DownloadInfo constructor expects for them.
        DownloadInfo downloadInfo = new DownloadInfo(bookId, 0, bookTrial, bookSize,
                0, 0, 0, "", "", 0, 0, display, menuVisible,
                "", bookResourcePath, courseType, bookUpdateTime, "", bookDownloadPath,
                bookDownloadTrialPath, "", bookUnzipPath, "", 0, 0,
                0, 0, 0, 0L, questionFontSize,
                0, "");

        // Always inserts, unlike the PDF branch, which updates a record that already exists.
        ResourceDao.getInstance().insertDownloadInfo(courseContext, downloadInfo);

        try {
            requestPairData(str -> {
                // An empty result skips the dispatch to BookOpener, but the update is still marked
                // finished.
                if (!str.isEmpty()) {
                    BookOpener.getInstance().dispatch(2, str);
                }

                finishBookUpdate(dbConnection, courseContext, task, downloadInfo.updateTime);
            }, throwable -> onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId));
        } catch (Exception e) {
            // This catch handles only the exceptions requestPairData throws while starting the
            // request. Failures that happen later arrive through the error lambda above.
            onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Success exit, called by every branch that completes a load.
     */
    private static void finishBookUpdate(DbConnection dbConnection, CourseContext courseContext, DownloadTask task, long bookUpdateTime) {
        BookUpdateHandler.getInstance().onBookUpdated(dbConnection, courseContext, task, bookUpdateTime);
    }

    /**
     * Deletes the book's background-music rows first, so empty data leaves the book with none.
     * Entries that are not objects are skipped. Malformed JSON throws after the delete, and
     * saveBookPackageData then stops and reports a failure.
     */
    private static void saveBgms(CourseContext courseContext, String data, DownloadTask task) throws JSONException {
        ResourceDao.getInstance().deleteBgms(courseContext, task.bookId);

        if (!TextUtils.isEmpty(data)) {
            JSONArray bgmArray = new JSONArray(data);

            ArrayList<BgmItem> bgmItems = new ArrayList<>();

            for (int i = 0, len = bgmArray.length(); i < len; i++) {
                JSONObject bgm = bgmArray.optJSONObject(i);
                if (bgm != null) {
                    int bgmId = bgm.optInt("bgm_id");
                    int bgmBookId = bgm.optInt("bgm_book_id");
                    int bgmMediaId = bgm.optInt("bgm_media_id");
                    String bgmStart = bgm.optString("bgm_start");
                    String bgmEnd = bgm.optString("bgm_end");
                    int bgmPageIndex = bgm.optInt("bgm_book_page");

                    bgmItems.add(new BgmItem(bgmId, bgmBookId, bgmMediaId, bgmStart, bgmEnd, bgmPageIndex));
                }
            }

            ResourceDao.getInstance().insertBgms(courseContext, bgmItems);
        }
    }

    /**
     * Same replace pattern as saveBgms: delete the book's link settings, parse the array, skip
     * entries that are not objects, and insert the rest in one batch.
     */
    private static void saveLinkSettings(CourseContext courseContext, String data, DownloadTask task) throws JSONException {
        ResourceDao.getInstance().deleteLinkSettings(courseContext, task.bookId);

        if (!TextUtils.isEmpty(data)) {
            JSONArray linkSettingArray = new JSONArray(data);
            ArrayList<LinkSetting> linkSettingItems = new ArrayList<>();

            for (int i = 0, len = linkSettingArray.length(); i < len; i++) {
                JSONObject linkSetting = linkSettingArray.optJSONObject(i);
                if (linkSetting != null) {
                    int linkBookId = linkSetting.optInt("link_book_id");
                    int linkType = linkSetting.optInt("link_type");
                    int linkDisplay = linkSetting.optInt("link_display");
                    int linkBlink = linkSetting.optInt("link_blink");
                    String linkBorderColor = linkSetting.optString("link_border_color");
                    String linkFillColor = linkSetting.optString("link_fill_color");
                    int linkBorderOpacity = linkSetting.optInt("link_border_opacity");
                    int linkFillOpacity = linkSetting.optInt("link_fill_opacity");

                    linkSettingItems.add(new LinkSetting(linkBookId, linkType, linkDisplay, linkBorderColor, linkFillColor, linkBorderOpacity, linkFillOpacity, linkBlink));
                }
            }

            ResourceDao.getInstance().insertLinkSettings(courseContext, linkSettingItems);
        }
    }

    /**
     * Replaces the book's menu entries the same way, storing each entry's level, page, order and
     * text as given.
     */
    private static void saveBookMenus(CourseContext courseContext, String data, DownloadTask task) throws JSONException {
        ResourceDao.getInstance().deleteMenus(courseContext, task.bookId);

        if (!TextUtils.isEmpty(data)) {
            ArrayList<BookMenu> bookMenuItems = new ArrayList<>();
            JSONArray bookMenuArray = new JSONArray(data);
            for (int i = 0, len = bookMenuArray.length(); i < len; i++) {
                JSONObject bookMenu = bookMenuArray.optJSONObject(i);
                if (bookMenu != null) {
                    int menuBookId = bookMenu.optInt("menu_book_id");
                    int menuLevel = bookMenu.optInt("menu_level");
                    int menuPage = bookMenu.optInt("menu_page");
                    int menuOrder = bookMenu.optInt("menu_order");
                    String menuValue = bookMenu.optString("menu_value");

                    bookMenuItems.add(new BookMenu(menuBookId, menuLevel, menuPage, menuOrder, menuValue));
                }
            }

            ResourceDao.getInstance().insertMenus(courseContext, bookMenuItems);
        }
    }

    /**
     * Clears links, questions and answers for the book before parsing, so the three tables are
     * rebuilt together. The data is an object whose values are link arrays. Values that are not
     * arrays are skipped, and every array feeds the same three lists.
     */
    private static void saveLinksAndQuestions(CourseContext courseContext, String data, DownloadTask task) throws JSONException {
        ResourceDao.getInstance().deleteLinks(courseContext, task.bookId);
        QuestionItemDao.getInstance().deleteByBookId(courseContext, task.bookId);
        AnswerDao.getInstance().deleteByBookId(courseContext, task.bookId);

        if (!TextUtils.isEmpty(data)) {
            ArrayList<com.bravano.vvportal.reader.data.model.entity.PageLink> pageLinks = new ArrayList<>();
            ArrayList<QuestionItem> questionItems = new ArrayList<>();
            ArrayList<AnswerItem> answerItems = new ArrayList<>();

            JSONObject pageLinkObj = new JSONObject(data);
            Iterator<String> keys = pageLinkObj.keys();
            while (keys.hasNext()) {
                JSONArray links = pageLinkObj.optJSONArray(keys.next());
                if (links != null) {
                    parseLinks(links, pageLinks, questionItems, answerItems);
                }
            }

            ResourceDao.getInstance().insertLinks(courseContext, pageLinks);

            QuestionItemDao.getInstance().insertAll(courseContext, questionItems);

            AnswerDao.getInstance().insertAll(courseContext, answerItems);

            // The question bank is built from the same lists that were just inserted, so it
            // matches the stored questions and answers.
            QuestionBankDao.getInstance().saveQuestionBank(courseContext, task.bookId, questionItems, answerItems);
        }
    }

    /**
     * Replaces the book's media rows. File paths are prefixed with the resource path from the
     * stored DownloadInfo, so "files/c1/pdf/b7" and media_file "a.mp3" give
     * "files/c1/pdf/b7/a.mp3". With no stored info the prefix is empty and the path becomes
     * "/a.mp3".
     */
    private static void saveMedia(CourseContext courseContext, String data, DownloadTask task) throws JSONException {
        ResourceDao.getInstance().deleteMedia(courseContext, task.bookId);

        if (!TextUtils.isEmpty(data)) {
            JSONArray mediaJsonArray = new JSONArray(data);
            ArrayList<MediaItem> mediaItems = new ArrayList<>();

            String bookMediaPath = "";
            DownloadInfo info = ResourceDao.getInstance().queryDownloadInfo(courseContext, task.bookId);
            if (info != null) {
                bookMediaPath = info.resourcePath;
            }

            for (int i = 0, len = mediaJsonArray.length(); i < len; i++) {
                JSONObject mediaObj = mediaJsonArray.optJSONObject(i);
                if (mediaObj != null) {
                    int mediaBookId = mediaObj.optInt("media_book_id");
                    int mediaId = mediaObj.optInt("media_id");
                    int mediaType = mediaObj.optInt("media_type");
                    long mediaSize = mediaObj.optLong("media_size");
                    String mediaFile = bookMediaPath + "/" + mediaObj.optString("media_file");
                    String mediaSubtitleFile = mediaObj.optString("media_subtitle_file");
                    // The subtitle path is prefixed only when one is given. Otherwise it stays
                    // empty rather than becoming just the prefix and "/".
                    if (!TextUtils.isEmpty(mediaSubtitleFile)) {
                        mediaSubtitleFile = bookMediaPath + "/" + mediaSubtitleFile;
                    } else {
                        mediaSubtitleFile = "";
                    }

                    mediaItems.add(new MediaItem(mediaId, mediaType, mediaFile, mediaSize, mediaBookId, mediaSubtitleFile, 0));
                }
            }

            ResourceDao.getInstance().insertMedia(courseContext, mediaItems);
        }
    }

    /**
     * Decrypts the body with the headers, parses it and checks the result code. Code 1 with a book
     * object saves the book and sends it to the branch for its type. Code 4012 broadcasts
     * "book_invalid" and then fails. Any other code fails.
     */
    public static void handleBookResponse(DbConnection dbConnection, CourseContext courseContext, String response, final DownloadTask task, Map<String, String> headers) throws IOException, JSONException {
        response = ApiRequests.decryptResponse(headers, response);
        JSONObject mainResult = ApiRequests.parseJson(response);
        int errorCode = ApiRequests.checkResponse(dbConnection, mainResult, true);

        if (errorCode == 1) {
            JSONObject itemBooks = mainResult.optJSONObject("book");
            if (itemBooks != null) {
                int bookId = itemBooks.optInt("book_id");
                int courseType = itemBooks.optInt("book_type");
                long bookSize = itemBooks.optLong("book_size");
                int bookTrial = itemBooks.optInt("book_trial");
                // Reader books take their update time from book_bgm_update_time, and all other
                // types from update_time.
                long bookUpdateTime = itemBooks.optLong(GoodsTypeUtil.isReaderBook(task.type) ? "book_bgm_update_time" : "update_time");
                int pageCount = itemBooks.optInt("book_page");
                String companyIdentifier = itemBooks.optString("company_identifier");
                String bookIdentifier = itemBooks.optString("book_identifier");
                String bookIntroduction = itemBooks.optString("book_intr");
                JSONObject bookExtendFields = itemBooks.optJSONObject("book_extend_field");
                String bookIntroduction2 = "";
                if (bookExtendFields != null) {
                    bookIntroduction2 = bookExtendFields.optString("book_intr2");
                }

                // The introduction is saved before any type check, for every accepted response
                // that has a book object.
                BookIntroDao.getInstance().saveIntro(dbConnection, bookId, bookIntroduction, bookIntroduction2);

                String bookResourcePath;

                // Checks run in order and the first match wins, so a course PDF gets
                // "files/c1/course_pdf/b7" for company "c1" and book "b7", not the plain PDF path.
                // Types matching no check get the media path.
                if (GoodsTypeUtil.isPdf(task.type)) {
                    if (GoodsTypeUtil.isCoursePdf(task.type)) {
                        bookResourcePath = String.format("files/%s/course_pdf/%s", companyIdentifier, bookIdentifier);
                    } else {
                        bookResourcePath = String.format("files/%s/pdf/%s", companyIdentifier, bookIdentifier);
                    }
                } else if (GoodsTypeUtil.isEpub(task.type)) {
                    bookResourcePath = String.format("files/%s/epub/%s", companyIdentifier, bookIdentifier);
                } else if (GoodsTypeUtil.isCourse(task.type)) {
                    bookResourcePath = String.format("files/%s/course/%s", companyIdentifier, bookIdentifier);
                } else if (GoodsTypeUtil.isColumn(task.type)) {
                    bookResourcePath = String.format("files/%s/column/%s", companyIdentifier, bookIdentifier);
                } else if (GoodsTypeUtil.isMicroLib(task.type)) {
                    bookResourcePath = String.format("files/%s/microlib/%s", companyIdentifier, bookIdentifier);
                } else {
                    bookResourcePath = String.format("files/%s/media/%s", companyIdentifier, bookIdentifier);
                }

                if (GoodsTypeUtil.isSupported(task.type)) {
                    // A null result from parseBook ends the load as a failure before anything else
                    // about the book is stored.
                    Book book = ApiRequests.parseBook(dbConnection, itemBooks);
                    if (book == null) {
                        onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId);
                        return;
                    }

                    if (bookExtendFields != null) {
                        ApiRequests.saveExtendFields(bookExtendFields, book.id, book.companyIdentifier);
                    }
                    // Period goods and the book record are saved before the type dispatch, so they
                    // are stored even if a later download step fails.
                    PurchaseDao.getInstance().savePeriodGoodsList(dbConnection, book.payItems, book);
                    BookBuilder.getInstance().saveBook(dbConnection, courseContext, book);

                    if (GoodsTypeUtil.isReaderBook(task.type)) {
                        // Reader books finish or fail inside parseBookFiles, so the failure call
                        // at the end must be skipped.
                        parseBookFiles(dbConnection, courseContext, task,
                                itemBooks, bookId, courseType,
                                bookSize, bookTrial, bookUpdateTime,
                                pageCount, bookResourcePath);
                        return;
                    } else if (GoodsTypeUtil.isMedia(task.type) || GoodsTypeUtil.isColumn(task.type) || GoodsTypeUtil.isCourse(task.type)) {
                        // Media, column and course items complete through downloadBookResources,
                        // which also sends the finish.
                        downloadBookResources(dbConnection, courseContext, task,
                                itemBooks, bookSize, bookTrial,
                                bookUpdateTime, bookResourcePath);
                        return;
                    } else if (!GoodsTypeUtil.isMicroLib(task.type)) {
                        // Supported types that are not reader, media, column, course or
                        // micro-library items end here with no callback. Micro-library items fall
                        // through to the failure call below.
                        return;
                    }
                }
            }
        } else if (errorCode == 4012) {
            // Broadcasts "book_invalid" and then still falls through to the failure report below.
            BroadcastUtil.sendBroadcast(new Intent("book_invalid"));
        }

        // Reached for codes other than 1, for a missing book object, for unsupported types and for
        // micro-library items.
        onBookLoadFailed(dbConnection, courseContext, task.bookId, task.courseId);
    }
}
