/*
 * Loads a course's card content for a screen and publishes it through LiveData fields and EventBus
 * events. refresh reads the book from the local databases and finds the course card record through
 * the stored group mapping. It then lists items from the database or from the downloaded index
 * file; when no record exists, it fetches one from the server, saves it and refreshes again. When
 * offline is set, it lists collected tracks paired with synced course items instead. loadItemAsync
 * and loadPptAsync then make sure the header, footer and data files are cached and post each
 * item's text as header, decrypted byte segment and footer; setCourseParams supplies the fields
 * all of these read.
 */
package com.bravano.vvportal.coursecard;

import android.text.TextUtils;

import androidx.collection.LruCache;
import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.course.dao.AudioTrack;
import com.bravano.vvportal.course.dao.CourseCardDao;
import com.bravano.vvportal.course.dao.CourseCardRecord;
import com.bravano.vvportal.course.dao.CourseItem;
import com.bravano.vvportal.course.dao.CourseItemDao;
import com.bravano.vvportal.course.dao.CourseItemGroup;
import com.bravano.vvportal.course.dao.CourseItemGroupDao;
import com.bravano.vvportal.coursecard.data.db.CourseItemRef;
import com.bravano.vvportal.coursecard.data.db.CourseItemSyncDao;
import com.bravano.vvportal.course.dao.CoursePptItem;
import com.bravano.vvportal.model.AuthResult;
import com.bravano.vvportal.model.ItemLoadedEvent;
import com.bravano.vvportal.model.LabeledId;
import com.bravano.vvportal.coursecard.event.NetworkErrorEvent;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao2.BookBuilder;
import com.bravano.vvportal.database.dao3.ResourceDao;
import com.bravano.vvportal.database.manager.connection.ClassroomDatabaseHolder;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;
import com.bravano.vvportal.multimedia.player.MediaPlaybackState;
import com.bravano.vvportal.booksync.ApiClient;
import com.bravano.vvportal.booksync.ApiRequests;
import com.bravano.vvportal.request.http.HttpRequests;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.tools.CollectionUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCardViewModel extends BaseViewModel {
    /**
     * Static, so every instance shares it: loadItemAsync and loadPptAsync hold it around
     * loadResourcesFor, so the header and footer checks, file lookups and download starts run one
     * at a time across all view models of this class.
     */
    private static final Object LOCK = new Object();

    /**
     * Filled by initDatabaseData; its id keys the group lookup, the index cache file and the
     * remote course request, and refresh stops early while it is null.
     */
    private MediaPlaybackState book;
    /**
     * Loaded together with book and published through cardLive; initDatabaseData queries both
     * again until both are non-null and loadedLive reads true.
     */
    private Book cardCourse;
    /**
     * The card record in use. Outside offline mode it comes from the group row saved by
     * saveCardRecord, and loadCourseFromDatabase leaves it unchanged once set.
     */
    private CourseCardRecord course;

    private int courseId;
    private String token;
    private String userId;
    private String deviceId;
    private HlsUrlBuilder courseInfo;
    private boolean offline;
    private boolean sign;

    /**
     * Starts as null; previousPage and nextPage do nothing until setPageIndex has posted a value
     * and the main thread has applied it.
     */
    private MutableLiveData<Integer> pageIndexLive = new MutableLiveData<>(null);
    private MutableLiveData<MediaPlaybackState> bookLive = new MutableLiveData<>();
    private MutableLiveData<Book> cardLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadedLive = new MutableLiveData<>(false);
    private MutableLiveData<CourseCardRecord> courseLive = new MutableLiveData<>();
    private MutableLiveData<List<AudioTrack>> itemListLive = new MutableLiveData<>();
    private MutableLiveData<List<CoursePptItem>> signListLive = new MutableLiveData<>();

    /**
     * True while a download into that file is in flight and false once its callback has run, so
     * repeated requests for one item start a single download.
     */
    private HashMap<File, Boolean> runningDownloads = new HashMap<>();
    /**
     * Header text per record headerName, without the base URL; a missing or empty entry makes
     * loadResourcesFor read or download the header file again.
     */
    private HashMap<String, String> headerTexts = new HashMap<>();
    /**
     * Footer text per record footerName, filled and checked the same way as headerTexts.
     */
    private HashMap<String, String> footerTexts = new HashMap<>();
    // Segment bytes keyed by file path and offset, limited to 2 MiB in total.
    private LruCache<String, byte[]> byteCache = new LruCache<String, byte[]>(2097152) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            // Counts array lengths, so the limit is in bytes; a single segment larger than the
            // whole limit is evicted as soon as it is put and is read from disk on every request.
            return value.length;
        }
    };

    /**
     * postValue applies the index later on the main thread, so getValue right after this call can
     * still return the old index.
     */
    public void setPageIndex(int index) {
        pageIndexLive.postValue(index);
    }

    /**
     * Call before refresh or any load method: courseId names cache files and queries, token,
     * userId and deviceId go into the course card request, and a null info makes
     * loadCourseFromDatabase and fetchRemoteCourse skip their work. sign switches between ppt
     * items and tracks throughout.
     */
    public void setCourseParams(int courseId, String token, String userId, String deviceId, HlsUrlBuilder info, boolean offline, boolean sign) {
        this.courseId = courseId;
        this.token = token;
        this.userId = userId;
        this.deviceId = deviceId;
        this.courseInfo = info;
        this.offline = offline;
        this.sign = sign;
    }

    /**
     * Looks up the synced course item for this track and the current user on the io scheduler,
     * attaches it, and posts an AuthResult on the main thread. If the lookup throws, success
     * arrives as null and the event is still posted with the track.
     */
    public void refreshCardItem(AudioTrack item) {
        disposables.add(Single.create((SingleOnSubscribe<Boolean>) e -> {
            CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
            item.courseItem = db.courseItemSyncDao().find(courseId, BaseApplication.instance.getCurrentUser().id, item.libraryId, item.itemId);
            e.onSuccess(true);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((success, throwable) -> EventBus.getDefault().post(new AuthResult(success, item)))
        );
    }

    /**
     * Runs loadResourcesFor on the io scheduler; the position is carried into the posted event so
     * the screen can match the text to its row. Errors only go to ErrorLogger.
     */
    public void loadItemAsync(AudioTrack item, int position) {
        disposables.add(Completable.create(e -> {
            synchronized (LOCK) {
                loadResourcesFor(item, null, position);
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, ErrorLogger::log));
    }

    /**
     * Same as loadItemAsync for a ppt item, used when sign is set; the track argument passed on is
     * null.
     */
    public void loadPptAsync(CoursePptItem ppt, int position) {
        disposables.add(Completable.create(e -> {
            synchronized (LOCK) {
                loadResourcesFor(null, ppt, position);
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, ErrorLogger::log));
    }

    /**
     * Runs on the io scheduler. The completable completes only where it reaches onComplete; the
     * early returns when book is null or when a forced fetch starts leave it pending, so fetchData
     * does not run. Example: with no stored record, online and forceFetch true,
     * fetchRemoteCourse(false) saves the record and calls refresh(false), which now finds it,
     * loads the items and completes.
     */
    public void refresh(boolean forceFetch) {
        disposables.add(Completable.create(e -> {
            initDatabaseData();
            loadCourseFromDatabase();

            if (book == null) {
                return;
            }

            // A missing record only stops loading online; with offline set, loadData lists
            // collected tracks without one.
            if (course == null && !offline) {
                if (forceFetch) {
                    fetchRemoteCourse(false);
                    return;
                } else {
                    // The error is reported, yet completing below still lets fetchData ask the
                    // server with local set, which saves a record without calling refresh, so this
                    // path does not loop.
                    postNetworkError();
                }
            } else {
                loadData();
            }

            e.onComplete();
        }).subscribeOn(Schedulers.io())
                .subscribe(this::fetchData, ErrorLogger::log));
    }

    public MutableLiveData<Book> getCardLive() {
        return cardLive;
    }

    public MutableLiveData<List<AudioTrack>> getItemListLive() {
        return itemListLive;
    }

    public MutableLiveData<CourseCardRecord> getCourseLive() {
        return courseLive;
    }

    public MutableLiveData<Boolean> getLoadedLive() {
        return loadedLive;
    }

    public MutableLiveData<MediaPlaybackState> getBookLive() {
        return bookLive;
    }

    public MutableLiveData<Integer> getPageIndexLive() {
        return pageIndexLive;
    }

    public MutableLiveData<List<CoursePptItem>> getSignListLive() {
        return signListLive;
    }

    /**
     * With fromNetwork true it only hands over to fetchRemoteItems, which syncs and comes back
     * here with false. With false it reads the current user's collected tracks and synced items
     * and gives each track the first item whose cardId and itemId equal its libraryId and itemId.
     */
    private void loadFromLocal(boolean fromNetwork) {
        if (fromNetwork) {
            fetchRemoteItems();
            return;
        }

        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        List<AudioTrack> tracks = db.courseCardItemDao().findCollectedByBook(courseId, BaseApplication.instance.getCurrentUser().id);
        List<CourseItem> items = db.courseItemSyncDao().findByCourse(courseId, BaseApplication.instance.getCurrentUser().id);

        for (AudioTrack track : tracks) {
            for (CourseItem item : items) {
                if (track.libraryId == item.cardId && track.itemId == item.itemId) {
                    track.courseItem = item;
                    break;
                }
            }

            // Removing the matched item keeps later tracks from being paired with it.
            if (track.courseItem != null) {
                items.remove(track.courseItem);
            }
        }

        itemListLive.postValue(tracks);
    }

    /**
     * Works in three steps: pick the card record, make sure header and footer texts are cached,
     * then make sure the item's data file exists before posting. When offline is set and the track
     * carries a synced item, the record is the one that item points to rather than the current
     * course.
     */
    private void loadResourcesFor(AudioTrack item, CoursePptItem ppt, int position) {
        CourseCardRecord cardRecord = course;
        if (offline && item.courseItem != null) {
            CourseCardDao dao = CourseCardDatabase.getInstance(BaseApplication.instance).courseCardDao();
            CourseItem itemData = item.courseItem;
            cardRecord = dao.find(itemData.recordId, itemData.cardId);
        }

        if (cardRecord == null) {
            return;
        }

        String headerName = cardRecord.baseUrl + cardRecord.headerName;
        File headerFile = CacheFiles.getNamedFile(courseId, headerName, "h");
        // A header file already on disk fills the cache synchronously; a downloaded one fills it
        // later from the request callback.
        if (TextUtils.isEmpty(getHeaderText(cardRecord.headerName))) {
            downloadAndCacheText(headerName, headerFile, true, cardRecord);
        }

        String fileName = cardRecord.baseUrl + cardRecord.footerName;
        File footerFile = CacheFiles.getNamedFile(courseId, fileName, "f");
        if (TextUtils.isEmpty(getFooterText(cardRecord.footerName))) {
            downloadAndCacheText(fileName, footerFile, false, cardRecord);
        }
        // While a header or footer is still downloading there is no text yet, so this call ends
        // without posting; a later call for the item finds both cached and continues.
        if (getHeaderText(cardRecord.headerName) == null || getFooterText(cardRecord.footerName) == null) {
            return;
        }

        // The data file comes from the ppt's zipUrl when sign is set and from the track's
        // otherwise, both under the record's baseUrl.
        String itemName = cardRecord.baseUrl + (sign ? ppt.zipUrl : item.zipUrl);
        File itemFile = CacheFiles.getNamedFile(courseId, itemName, "d");

        // A missing file with no network reports an error and posts no item event.
        if (!itemFile.exists()) {
            if (ApiClient.isNetworkAvailable()) {
                ensureFileThenPost(itemFile, itemName, cardRecord, item, ppt, position);
            } else {
                postNetworkError();
            }
        } else {
            postItemLoaded(itemFile, cardRecord, item, ppt, position);
        }
    }

    /**
     * Builds the front and optional reverse text from byte ranges of the data file and posts one
     * event per call, with null texts when ranges are missing or reading failed. A ppt uses its
     * size pair as one range; a track needs four values, offset and length for the front, then for
     * the reverse.
     */
    private void postItemLoaded(File file, CourseCardRecord cardRecord, AudioTrack item, CoursePptItem ppt, int position) {
        String frontText = null;
        String reverseText = null;
        try {
            String header = getHeaderText(cardRecord.headerName);
            String content = getFooterText(cardRecord.footerName);

            if (sign) {
                if (ppt.size != null && ppt.size.length == 2) {
                    frontText = buildSegmentText(file, cardRecord, position, header, content, ppt.size[0], ppt.size[1]);
                }
            } else if (item.positions != null && item.positions.length == 4) {
                if (item.hasFront()) {
                    frontText = buildSegmentText(file, cardRecord, position, header, content, item.positions[0], item.positions[1]);
                }
                if (item.hasReverse()) {
                    reverseText = buildSegmentText(file, cardRecord, position, header, content, item.positions[2], item.positions[3]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sign) {
            EventBus.getDefault().post(new LabeledId(position, frontText));
        } else {
            EventBus.getDefault().post(new ItemLoadedEvent(position, frontText, reverseText));
        }
    }

    /**
     * Returns header + segment + footer, reusing decrypted bytes from byteCache. The key is the
     * absolute path plus offset, e.g. a file at /c/x with offset 1024 gives "/c/x/1024"; the
     * length is not part of it. Bytes decode with the platform default charset, and a null segment
     * yields null.
     */
    private String buildSegmentText(File file, CourseCardRecord cardRecord, int position, String header, String content, int offset, int length) {
        String cacheKey = file.getAbsolutePath() + "/" + offset;
        byte[] bytes = getCachedBytes(cacheKey);

        if (bytes == null) {
            bytes = readFileSegment(file, cardRecord, offset, length);
            if (bytes != null) {
                putCachedBytes(cacheKey, bytes);
            }
        }

        return bytes != null ? header + new String(bytes) + content : null;
    }

    /**
     * Reads length bytes at offset and passes them through decryptZipBytes with the record. An
     * offset of -1 or a length of 0 means no range, so nothing is read and null is passed on; a
     * file shorter than offset plus length makes readFully throw, which is logged.
     */
    private byte[] readFileSegment(File file, CourseCardRecord cardRecord, int offset, int length) {
        byte[] segment = null;
        if (offset != -1 && length != 0) {
            try (RandomAccessFile reader = new RandomAccessFile(file, "r")) {
                segment = new byte[length];
                reader.seek(offset);
                reader.readFully(segment);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }
        return CourseResourceHelper.decryptZipBytes(cardRecord, segment);
    }

    /**
     * Starts at most one download per file and posts the item once the request reports success.
     */
    private void ensureFileThenPost(File file, String fileKey, CourseCardRecord card, AudioTrack item, CoursePptItem ppt, int position) {
        // Files marked in runningDownloads have a download running and are not downloaded again.
        Boolean running = runningDownloads.get(file);
        if (running != null && running) {
            return;
        }
        // Checked again because a download can finish between the check in loadResourcesFor and
        // this one.
        if (file.exists()) {
            postItemLoaded(file, card, item, ppt, position);
        } else {
            runningDownloads.put(file, true);

            // requestText writes the response into the file path; only the exact string "OK"
            // counts as success, and any other result or an error posts a network error.
            Disposable d = HttpRequests.requestText(fileKey, file.getAbsolutePath())
                    .subscribe((s, e) -> {
                        if (s != null && s.equals("OK")) {
                            postItemLoaded(file, card, item, ppt, position);
                        } else {
                            postNetworkError();
                        }

                        // Cleared after either outcome, so a failed download can be tried again by
                        // a later call.
                        runningDownloads.put(file, false);
                    });

            disposables.add(d);
        }
    }

    /**
     * Parses the current record's decrypted index into one track or ppt item per array entry and
     * keeps an item reference per item_id. A JSONException stops parsing, but entries read before
     * it are still stored and posted.
     */
    private void loadItemList(File file) {
        String content = CourseResourceHelper.readEncryptedZipText(course, file, true);

        List<AudioTrack> tracks = new ArrayList<>();
        List<CoursePptItem> ppts = new ArrayList<>();
        List<CourseItemRef> courseItems = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(content);
            int len = array.length();
            JSONObject object;
            for (int i = 0; i < len; i++) {
                object = array.optJSONObject(i);

                JSONObject position = object.optJSONObject("position");
                JSONObject front = position != null ? position.optJSONObject("front") : null;

                String positionStr = formatRange(position, front, "");

                int id = object.optInt("item_id");
                parseItem(tracks, ppts, object, positionStr, id);
                courseItems.add(new CourseItemRef(course.cardId, course.id, id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        // Only the list matching sign is stored; an empty list leaves the database and LiveData
        // untouched, so observers get no update.
        if (sign) {
            if (CollectionUtils.isNotEmpty(ppts)) {
                db.coursePptItemDao().insertAll(ppts);
                saveCourseItemRefs(courseItems, db);
                signListLive.postValue(ppts);
            }
        } else {
            if (CollectionUtils.isNotEmpty(tracks)) {
                db.courseCardItemDao().insertAll(tracks);
                saveCourseItemRefs(courseItems, db);
                itemListLive.postValue(tracks);
            }
        }
    }

    /**
     * Turns the position object into a range string, or keeps the default when needed parts are
     * missing. With sign set it reads position itself, e.g. start 200, length 80 gives "200,80".
     * Otherwise front and reverse are both required, e.g. front 100/50 and reverse 150/40 give
     * "100,50;150,40"; missing numbers read as 0.
     */
    private String formatRange(JSONObject position, JSONObject front, String defaultPosition) {
        String result = defaultPosition;
        if (sign) {
            if (position != null) {
                result = position.optLong("start") + "," + position.optLong("length");
            }
        } else {
            JSONObject reverse = position != null ? position.optJSONObject("reverse") : null;
            if (front != null && reverse != null) {
                result = front.optLong("start") + "," + front.optLong("length") + ";" + reverse.optLong("start") + "," + reverse.optLong("length");
            }
        }
        return result;
    }

    /**
     * Builds a CoursePptItem when sign is set and an AudioTrack otherwise, both tagged with the
     * current record's cardId and baseUrl.
     */
    private void parseItem(List<AudioTrack> tracks, List<CoursePptItem> ppts, JSONObject object, String positionStr, int id) {
        if (sign) {
            // For ppt items zip_url is an index into the record's zipUrls; a failed lookup is
            // printed and leaves the path empty.
            int zipUrlId = object.optInt("zip_url");
            String zipUrl = "";
            try {
                zipUrl = course.zipUrls.get(zipUrlId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject smartPaper = object.optJSONObject("func");
            String thumbImg = object.optString("thumb_img");
            int libId = object.optInt("sublib_id");
            String audioStr = "";
            String videoStr = "";
            int paint = 0;
            int flower = 0;
            // The func object supplies paint and flower values and audio and video arrays kept as
            // JSON text; without it they stay 0 or empty.
            if (smartPaper != null) {
                paint = smartPaper.optInt("paint");
                flower = smartPaper.optInt("flower");
                JSONArray audioArray = smartPaper.optJSONArray("audio");
                if (audioArray != null) {
                    audioStr = audioArray.toString();
                }

                JSONArray videoArray = smartPaper.optJSONArray("video");
                if (videoArray != null) {
                    videoStr = videoArray.toString();
                }
            }
            CoursePptItem pptItem = new CoursePptItem(course.cardId, id, object.optString("item_name"), object.optString("item_identify"),
                    object.optString("sign_idf"), positionStr, zipUrl, course.baseUrl, thumbImg, libId,
                    paint, flower, audioStr, videoStr);
            ppts.add(pptItem);
        } else {
            // Tracks take zip_url as a path string and copy the front and reverse listening fields
            // from the entry; absent fields become 0 or empty strings.
            AudioTrack item = new AudioTrack(course.cardId, id, object.optString("item_name"), object.optString("item_identify"),
                    object.optString("sign_idf"), positionStr, object.optString("zip_url"),
                    object.optInt("front_listen_status"), object.optInt("front_record_time"), object.optString("front_listen_file"),
                    object.optInt("reverse_listen_status"), object.optInt("reverse_record_time"), object.optString("reverse_listen_file"),
                    object.optInt("front"), object.optInt("reverse"), course.baseUrl);
            tracks.add(item);
        }
    }

    /**
     * Downloads the index file when missing and online, then parses it with loadItemList; offline
     * with no file it only reports a network error.
     */
    private void downloadFileIfMissing(String fileKey, File file) {
        if (!file.exists()) {
            if (ApiClient.isNetworkAvailable()) {
                Disposable d = HttpRequests.requestText(fileKey, file.getAbsolutePath())
                        .subscribe((s, e) -> {
                            if (s != null && s.equals("OK")) {
                                loadItemList(file);
                            } else {
                                postNetworkError();
                            }
                        });

                disposables.add(d);
            } else {
                postNetworkError();
            }
        } else {
            loadItemList(file);
        }
    }

    /**
     * Fills the header or footer cache for the record, chosen by the header flag, from the file on
     * disk or after a download reporting "OK".
     */
    private void downloadAndCacheText(String fileName, File file, boolean header, CourseCardRecord course) {
        if (!file.exists()) {
            if (ApiClient.isNetworkAvailable()) {
                Disposable d = HttpRequests.requestText(fileName, file.getAbsolutePath())
                        .subscribe((s, e) -> {
                            if (s != null && s.equals("OK")) {
                                cacheFileText(file, header, course);
                            } else {
                                postNetworkError();
                            }
                        });

                disposables.add(d);
            } else {
                postNetworkError();
            }
        } else {
            cacheFileText(file, header, course);
        }
    }

    /**
     * Stored under the bare headerName or footerName, the key that loadResourcesFor checks.
     */
    private void cacheFileText(File file, boolean header, CourseCardRecord course) {
        String content = CourseResourceHelper.readFileText(file.getAbsolutePath());
        if (header) {
            putHeaderText(course.headerName, content);
        } else {
            putFooterText(course.footerName, content);
        }
    }

    private void postNetworkError() {
        EventBus.getDefault().post(new NetworkErrorEvent());
    }

    /**
     * Resolves the record through the group rows for book id and lesson id, using the first row.
     * Does nothing when a record is set, when offline is set or without course info; with no rows
     * course stays null and refresh decides whether to fetch.
     */
    private void loadCourseFromDatabase() {
        if (course != null || offline || courseInfo == null) {
            return;
        }

        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        List<CourseItemGroup> list = db.courseItemGroupDao()
                .queryByGroup(book.id, courseInfo.lessonId);
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }

        CourseItemGroup current = list.get(0);
        course = db.courseCardDao()
                .find(current.recordId, current.cardId);
        courseLive.postValue(course);
    }

    /**
     * Uses database rows only when the index file is cached and the query returns rows; otherwise
     * it falls back to the index file, downloading it if needed, and parsing it also writes the
     * rows.
     */
    private void loadItemsFromDatabase() {
        String name = course.baseUrl + course.indexName;
        File file = CacheFiles.getNamedFile(book.id, name, "i");

        if (file.exists()) {
            CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
            List list;
            if (sign) {
                list = db.coursePptItemDao()
                        .findByGroupId(course.cardId, course.id);
            } else {
                list = db.courseCardItemDao()
                        .findByGroupId(course.cardId, course.id);
            }

            if (CollectionUtils.isNotEmpty(list)) {
                if (sign) {
                    signListLive.postValue(list);
                } else {
                    itemListLive.postValue(list);
                }
                return;
            }
        }

        downloadFileIfMissing(name, file);
    }

    private void putFooterText(String key, String value) {
        footerTexts.put(key, value);
    }

    private void putHeaderText(String key, String value) {
        headerTexts.put(key, value);
    }

    private byte[] getCachedBytes(String key) {
        return byteCache.get(key);
    }

    private void putCachedBytes(String key, byte[] value) {
        byteCache.put(key, value);
    }

    private String getFooterText(String key) {
        return footerTexts.get(key);
    }

    private String getHeaderText(String key) {
        return headerTexts.get(key);
    }

    /**
     * Stores the fetched record and makes it the only group row for this book and lesson, the row
     * loadCourseFromDatabase reads first.
     */
    private void saveCardRecord(CourseCardRecord record) {
        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        db.courseCardDao().insert(record);
        CourseItemGroupDao dao = db.courseItemGroupDao();
        dao.deleteByBookAndGroup(book.id, courseInfo.lessonId);
        dao.insertItems(new CourseItemGroup(book.id, courseInfo.lessonId, record.id, record.cardId));
    }

    /**
     * Deletes the references of the current record's group and library before inserting, so
     * parsing the same index again replaces its earlier rows.
     */
    private void saveCourseItemRefs(List<CourseItemRef> items, CourseCardDatabase db) {
        CourseItemDao dao = db.courseItemDao();
        dao.deleteByGroupAndLibrary(course.id, course.cardId);
        dao.insertAll(items);
    }

    /**
     * Requests the course card on the app executor. With local false the record also becomes the
     * group's current one and refresh(false) follows, on success or failure; with local true it is
     * only inserted and nothing is refreshed. Without network or course info it goes straight to
     * afterRemoteLoad.
     */
    private void fetchRemoteCourse(boolean local) {
        BaseApplication.instance.executor.execute(() -> {
            if (!ApiClient.isNetworkAvailable() || courseInfo == null) {
                afterRemoteLoad(local);
                return;
            }

            try {
                disposables.add(
                        ApiClient.requestCourseCard(String.valueOf(courseInfo.lessonId),
                                String.valueOf(book.id),
                                token,
                                String.valueOf(courseInfo.courseType),
                                userId,
                                deviceId).subscribe((pair, throwable) -> {
                            try {
                                if (pair != null) {
                                    CourseCardRecord c = ApiRequests.parseCourseCard(pair);
                                    if (c != null) {
                                        if (!local) {
                                            saveCardRecord(c);
                                        } else {
                                            CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
                                            db.courseCardDao().insert(c);
                                        }
                                    }
                                }

                                // The result and the error are handled separately; an error is
                                // only logged and afterRemoteLoad still runs.
                                if (throwable != null) {
                                    ErrorLogger.log(throwable);
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                            afterRemoteLoad(local);
                        })
                );
            } catch (Exception e) {
                ErrorLogger.log(e);
                afterRemoteLoad(local);
            }
        });
    }

    /**
     * Offline, items come from the server sync plus collected tracks; online, from the current
     * record's tables or index file.
     */
    private void loadData() {
        if (offline) {
            loadFromLocal(true);
        } else {
            loadItemsFromDatabase();
        }
    }

    /**
     * Only the local=false path refreshes, since only it changed the stored group row.
     */
    private void afterRemoteLoad(boolean local) {
        if (!local) {
            refresh(false);
        }
    }

    /**
     * Runs after refresh completes; online it renews the stored record in the background with
     * local set, so no further refresh follows.
     */
    private void fetchData() {
        if (!offline) {
            fetchRemoteCourse(true);
        }
    }

    /**
     * Loads book and cardCourse once per view model. getValue sees only values the main thread has
     * applied, so a refresh right after the first may query again; if a query throws, book can
     * stay null and refresh stops there.
     */
    private void initDatabaseData() {
        Boolean isReady = loadedLive.getValue();
        if (book != null && cardCourse != null && isReady != null && isReady) {
            return;
        }

        CourseContext context = ClassroomDatabaseHolder.getInstance().open();
        DbConnection connection = DatabaseManager.getInstance().open();
        try {
            book = ResourceDao.getInstance().queryBook(context, courseId, 10, false, false, false);
            cardCourse = BookBuilder.getInstance().queryBook(connection, context, courseId);

            bookLive.postValue(book);
            cardLive.postValue(cardCourse);
            loadedLive.postValue(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ClassroomDatabaseHolder.getInstance().close();
            DatabaseManager.getInstance().close();
        }
    }

    /**
     * Syncs course items for courseId on the app executor and, on the paths handled here, ends in
     * loadFromLocal(false), so tracks are still posted from local rows when the network is down or
     * parsing fails. A parsed response replaces all synced rows for this course and user.
     */
    public void fetchRemoteItems() {
        BaseApplication.instance.executor.execute(() -> {
            if (!ApiClient.isNetworkAvailable()) {
                loadFromLocal(false);
                return;
            }

            try {
                disposables.add(
                        ApiClient.requestCourseItems(courseId).subscribeOn(Schedulers.io())
                                .subscribe((pair, throwable) -> {
                                    try {
                                        if (pair != null) {
                                            List<CourseItem> items = ApiRequests.parseCourseItems(pair, courseId);
                                            CourseItemSyncDao dao = CourseCardDatabase.getInstance(BaseApplication.instance).courseItemSyncDao();
                                            dao.deleteByCourse(courseId, BaseApplication.instance.getCurrentUser().id);
                                            dao.insertAll(items);
                                        }

                                        loadFromLocal(false);
                                    } catch (JSONException e) {
                                        loadFromLocal(false);
                                        e.printStackTrace();
                                    }
                                })
                );
            } catch (Exception e) {
                ErrorLogger.log(e);
                loadFromLocal(false);
            }
        });
    }

    /**
     * Pages are 0, 1 and 2: from 1 it goes to 2 and from 2 to 1, while 0 or an unset index stays
     * as it is.
     */
    public void previousPage() {
        Integer index = pageIndexLive.getValue();
        if (index == null) {
            return;
        }

        if (index == 1) {
            setPageIndex(2);
        } else if (index == 2) {
            setPageIndex(1);
        }
    }

    /**
     * Any index other than 2 moves to 2, and 2 wraps to 0; for example 0, then 2, then 0. Nothing
     * happens while the index is unset.
     */
    public void nextPage() {
        Integer index = pageIndexLive.getValue();
        if (index == null) {
            return;
        }

        if (index != 2) {
            setPageIndex(2);
        } else {
            setPageIndex(0);
        }
    }
}
