/*
 * Maps books, notes, dictionaries, logs, images and statistics to files and directories in app
 * storage, and provides a few helpers to delete, write and read those files. Most directory
 * getters use a named folder under the app's external files directory when external storage
 * reports mounted, and the app cache directory otherwise. Per-book paths sit under the book
 * directory in a folder named by the book id, often with a file name from FileHashUtil.hashString.
 * Most getters create missing parent directories before returning, so callers can open the
 * returned file for writing straight away.
 */
package com.bravano.vvportal.cache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.dao.AudioTrack;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class CacheFiles {
    /**
     * Returns 1 when the file or tree is gone or never existed, and 0 as soon as any child fails
     * to delete, in which case the remaining siblings and the parent are left in place.
     */
    public static int deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isDirectory()) {
                String[] children = f.list();
                for (String path : children) {
                    int result = deleteRecursively(new File(f, path));
                    if (result == 0) {
                        return result;
                    }
                }
            }

            // Rename before deleting so the old path can be reused immediately
            File tempFile = new File(f.getAbsolutePath() + System.currentTimeMillis());

            // Both the rename and the delete must succeed for 1; a failed rename skips the delete
            // because of short-circuit evaluation.
            return f.renameTo(tempFile) && tempFile.delete() ? 1 : 0;
        }

        return 1;
    }

    public static File getExternalDir() {
        BaseApplication app = BaseApplication.instance;
        // Passing null asks for the root of the app-specific external files directory; a null
        // result sends the caller to internal storage below.
        File dir = app.getExternalFilesDir(null);

        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }

            return dir;
        }

        return getInternalDir();
    }

    /**
     * Builds <book>/<bookId>/hdImg/g_<num>.hd and creates the hdImg folder if needed, but not the
     * file itself.
     */
    public static File getHdImageFile(int bookId, int num) {
        File file = new File(getBookDir(), String.valueOf(bookId) + File.separator
                + "hdImg" + File.separator + "g_" + num + ".hd");

        if (!file.exists()) {
            ensureParentDir(file.getAbsolutePath());
        }

        return file;
    }

    /**
     * The url, book type and a fixed suffix are hashed together, so the same url with a different
     * book type gives a different file.
     */
    public static File getMergeFile(int bookId, int bookType, String url) {
        return getBookFile(bookId, hashName(url + "_" + bookType + "_merge"));
    }

    /**
     * The name is the hash of libraryId-itemId-zipUrl plus -f for foreign or -b otherwise, then
     * .m4a, so the two variants of one track are stored side by side in the book folder.
     */
    public static File getAudioFile(int bookId, AudioTrack track, boolean isForeign) {
        String typeSuffix = isForeign
                ? "-f"
                : "-b";
        String hashName = FileHashUtil.hashString(track.libraryId + "-"
                + track.itemId + "-"
                + track.zipUrl);
        String fileName = hashName + typeSuffix + ".m4a";
        return new File(getBookDirPath(bookId), fileName);
    }

    /**
     * Shared by most per-book getters: it resolves <book>/<bookId>/<name> and ensures the parent
     * folder exists, without creating the file.
     */
    public static File getBookFile(int bookId, String name) {
        File file = new File(getBookDir(), String.valueOf(bookId)
                + File.separator + name);

        if (!file.exists()) {
            ensureParentDir(file.getAbsolutePath());
        }

        return file;
    }

    /**
     * Unlike getBookFile, the name is hashed here and the format string is appended after an
     * underscore, for example hash(name)_json.
     */
    public static File getNamedFile(int bookId, String name, String format) {
        File file = new File(getBookDirPath(bookId), hashName(name) + "_" + format);
        return file;
    }

    /**
     * Reads two bytes starting at index length, low byte first, so bytes 0x34 0x12 give 0x1234;
     * the result is signed and callers mask it.
     */
    private static short readShortLE(byte[] temp, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(temp[length]);
        buffer.put(temp[length + 1]);
        return buffer.getShort(0);
    }

    public static void deleteSearchXml(int bookId) {
        File searchXmlDir = new File(getBookDir(),
                String.valueOf(bookId) + File.separator + "searchXml");
        deleteRecursively(searchXmlDir);
    }

    /**
     * Writes the bitmap as JPEG at quality 80; I/O errors are logged rather than thrown, so
     * callers get no signal of failure, and the stream is closed in finally even when compression
     * fails.
     */
    public static void saveBitmap(Bitmap b, File f) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f.getAbsolutePath());
            b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            ErrorLogger.log(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
    }

    /**
     * Cuts the path at the last slash and creates every missing folder above the file; the file
     * itself is never created here.
     */
    private static void ensureParentDir(String path) {
        File parentDir = new File(path.substring(0, path.lastIndexOf("/")));

        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
    }

    /**
     * Used by getExternalDir when no external files directory is available.
     */
    public static File getInternalDir() {
        File dir = BaseApplication.instance.getFilesDir();

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getSearchJsonFile(int bookId, int num) {
        File file = new File(getBookDir(), String.valueOf(bookId) + File.separator
                + "searchJSON" + File.separator + num);

        if (!file.exists()) {
            ensureParentDir(file.getAbsolutePath());
        }

        return file;
    }

    public static File getNoteFile(int bookId, String md5) {
        File file = new File(getNote2Dir(), String.valueOf(bookId)
                + File.separator + md5);

        if (!file.exists()) {
            ensureParentDir(file.getAbsolutePath());
        }

        return file;
    }

    /**
     * The result lies inside decryptedFile, treated as a directory, and is named after it with
     * .shd appended, e.g. x/x.shd.
     */
    public static File getShdFile(File decryptedFile) {
        return new File(decryptedFile, decryptedFile.getName() + ".shd");
    }

    /**
     * Returns a path string rather than a File and creates the book folder itself, which
     * getAudioFile and getNamedFile rely on because they do not create parents.
     */
    public static String getBookDirPath(int bookId) {
        File file = new File(getBookDir(), String.valueOf(bookId));

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    public static String hashName(String name) {
        return FileHashUtil.hashString(name);
    }

    public static File getBookDir() {
        File dir = null;

        // Each call re-checks the storage state, so the result can switch between external and
        // cache storage while the app runs.
        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "book");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        // dir stays null only when storage is not mounted, so the fallback is the cache directory
        // root, not a book subfolder.
        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    public static File getNoteBookFile(int bookId, String name) {
        File file = new File(getNoteDir(), String.valueOf(bookId)
                + File.separator + name);

        if (!file.exists()) {
            ensureParentDir(file.getAbsolutePath());
        }

        return file;
    }

    public static File getFontFile(String url) {
        return new File(getEpubFontDir(), hashName(url));
    }

    /**
     * Returns a path template with a %d placeholder for the image number; only the hdImg folder is
     * created, because the template itself is not a real file.
     */
    public static String getHdImagePath(int bookId) {
        File file = new File(getBookDir(), String.valueOf(bookId) + File.separator
                + "hdImg" + File.separator + "g_%d.hd");

        if (!file.exists()) {
            ensureParentDir(file.getAbsolutePath());
        }

        return file.getAbsolutePath();
    }

    // The last two bytes hold the little-endian length of a UTF-8 string stored just before them
    public static String readTrailingString(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long len = raf.length();

            byte[] temp = new byte[2];
            // A file shorter than two bytes makes this seek negative or the read fail; the
            // exception is caught and the method returns null.
            raf.seek(len - 2);
            raf.readFully(temp);

            // The mask turns the signed short into an unsigned length from 0 to 65535.
            int length = readShortLE(temp, 0) & 0xFFFF;

            temp = new byte[length];
            // The string ends right before the two length bytes, so the read starts length bytes
            // before them.
            raf.seek(len - 2 - length);
            raf.readFully(temp);

            return new String(temp, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Renames first so the original path is free at once, then deletes the renamed tree; returns 0
     * if the rename fails and the file is left untouched.
     */
    public static int deleteFileSafely(File file) {
        if (file.exists()) {
            File f = new File(file.toString() + "_rename_" + System.currentTimeMillis());
            if (!file.renameTo(f)) {
                return 0;
            }
            return deleteRecursively(f);
        }

        return 1;
    }

    private static File getNoteDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "book_note");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    /**
     * The folder name is the hash of the full <book>/<bookId>/mediaCache path, placed under
     * <book>/<bookId>; any exception while building it falls back to the cache directory.
     */
    public static File getUserMediaCacheDir(int bookId) {
        File dir;
        try {
            File root = getBookDir();
            String bookPath = FileHashUtil.hashString(root.getAbsolutePath()
                    + File.separator
                    + bookId
                    + File.separator
                    + "mediaCache");
            dir = new File(root, bookId + File.separator + bookPath);

        } catch (Exception e) {
            dir = BaseApplication.instance.getCacheDir();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Appends .shd to the hashed resource path, so the encrypted copy sits next to the resource
     * file for the same url.
     */
    public static File getEncryptedFile(int bookId, String name) {
        File targetFile = getResourceFile(bookId, name);

        return new File(targetFile.getAbsolutePath() + ".shd");
    }

    private static File getNote2Dir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "book_note2");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    /**
     * Moves a database left under the plain ml.db name to the hashed name when one exists, so
     * callers only ever receive the hashed path.
     */
    public static File getMlDbFile(int bookId) {
        File oldFile = new File(getBookRootDir(), String.valueOf(bookId)
                + File.separator + "ml.db");

        File newFile = new File(getBookRootDir(), String.valueOf(bookId)
                + File.separator + FileHashUtil.hashString("ml.db"));

        if (oldFile.exists()) {
            oldFile.renameTo(newFile);
        }

        // The parent folder is needed only when no database exists yet at the new path.
        if (!newFile.exists()) {
            ensureParentDir(newFile.getAbsolutePath());
        }

        return newFile;
    }

    public static File getZipFile(int bookId, String name) {
        return getBookFile(bookId, hashName(name) + ".zip");
    }

    public static File getAbsDir() {
        return new File(getDictDir(), "abs");
    }

    public static File getContentDbFile(int bookId) {
        File file = new File(getBookDir(), String.valueOf(bookId)
                + File.separator + "searchJSON" +
                File.separator + "content.db");

        if (!file.exists()) {
            ensureParentDir(file.getAbsolutePath());
        }

        return file;
    }

    public static File getResourceFile(int bookId, String url) {
        return getBookFile(bookId, hashName(url));
    }

    public static File getDictIdxFile() {
        return new File(getDictDir(), "dictIdx.db");
    }

    /**
     * Keeps the original extension after the hashed name, e.g. cover.png maps to the resource file
     * path plus .png; it returns null when there is no dot or the only dot is the first character.
     */
    public static File getFileWithExtension(int bookId, String name) {
        File targetFile = null;

        int indexExt = name.lastIndexOf(".");

        if (indexExt > 0) {
            String ext = name.substring(indexExt);

            targetFile = new File(getResourceFile(bookId, name).getAbsolutePath() + ext);
        }

        return targetFile;
    }

    public static String getMarketChannel(int bookId) {
        // Only the second element of the returned array is used; when it contains an underscore
        // the part after the first underscore is returned, so abc_xyz_1 gives xyz, while a value
        // without one is returned unchanged.
        String[] markets = DemoTool.getMarketData(bookId, BaseApplication.instance);
        String ret = markets[1];

        if (!TextUtils.isEmpty(ret)) {
            String[] rets = ret.split("_");
            if (rets.length >= 2) {
                ret = rets[1];
            }
        }

        return ret;
    }

    /**
     * Sits beside dictIdx.db with .ok appended.
     */
    public static File getDictIdxOkFile() {
        return new File(getDictDir(), "dictIdx.db.ok");
    }

    public static File getDictDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "dict");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    /**
     * Both html folders sit under dict/abs and neither getter creates them.
     */
    public static File getHtmlAssetsDir() {
        return new File(getAbsDir(), "html-assets");
    }

    public static File getHtmlDir() {
        return new File(getAbsDir(), "html");
    }

    public static File getEpubFontDir() {
        File dir = new File(getBookDir(), "epubFont");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Logs and log archives share the logtmp parent but use separate log and zip subfolders.
     */
    public static File getLogTmpDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "logtmp/log");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    public static File getLogZipDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "logtmp/zip");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    public static File getHeadImgDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "headimg");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    /**
     * Without a current user the id stays -1, giving head_img-1, so each user gets their own file
     * in the same folder.
     */
    public static File getHeadImgFile() {
        File dir = getHeadImgDir();
        int userId = -1;
        if (BaseApplication.instance.getCurrentUser() != null) {
            userId = BaseApplication.instance.getCurrentUser().id;
        }
        return new File(dir, "head_img" + userId);
    }

    public static File getImgCacheDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "imgcache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    public static File getBookRootDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "book");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;

    }

    public static File getSystemLogDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "systemlog");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    /**
     * Like getUserMediaCacheDir, but rooted at the system log directory and named by hashing that
     * root path plus mediaCache.
     */
    public static File getSystemMediaCacheDir() {
        File dir;
        try {
            File root = getSystemLogDir();
            String path = FileHashUtil.hashString(root.getAbsolutePath()
                    + File.separator + "mediaCache");
            dir = new File(root, path);

        } catch (Exception e) {
            dir = BaseApplication.instance.getCacheDir();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * A random UUID goes into the hash with the app id, so each call creates and returns a new
     * directory under the statistic folder.
     */
    public static File createUniqueDir() {
        File statisticDir = getStatisticDir();
        String uniqueDirName = "android_" + FileHashUtil.hashString(BaseApplication.instance.appConfig.appId + "_" + UUID.randomUUID().toString());
        File dir = new File(statisticDir, uniqueDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getStatisticDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "statistic");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    public static File getWebCacheDir() {
        File dir = null;

        if (isSdCardMounted()) {
            dir = new File(getExternalDir(), "web_cache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        if (dir == null) {
            dir = BaseApplication.instance.getCacheDir();
        }

        return dir;
    }

    /**
     * Page, name and a chunk suffix are hashed together, so each chunk of each page maps to its
     * own file in the book folder.
     */
    public static File getPageChunkFile(int bookId, int page, String name) {
        return getBookFile(bookId, hashName(name + "_" + page + "_chunk"));
    }

    public static File getPageFile(int bookId, int page) {
        return getBookFile(bookId, hashName(page + "_page"));
    }

    /**
     * Logs an IllegalStateException each time storage is not mounted, so every directory getter
     * that falls back to the cache directory also writes a log entry.
     */
    public static boolean isSdCardMounted() {
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (!mounted) {
            ErrorLogger.log(new IllegalStateException("device sd card is not mounted"));
        }

        return mounted;
    }
}
