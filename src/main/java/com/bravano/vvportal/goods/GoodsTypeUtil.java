/*
 * Classifies integer goods type codes and file type codes with boolean predicates. Goods codes 1
 * to 10 and 20 are named constants. Most predicates are aliases that lead to a few base checks, so
 * isBook, isReaderBook, hasDownloadInfo and isRetryable are all true for exactly codes 1, 3 and 5.
 * The file type predicates work on a separate set of unnamed codes such as 8, 21 and 22.
 */
package com.bravano.vvportal.goods;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model2.ReadSession;

public class GoodsTypeUtil {

    public static final int BOOK = 1;

    public static final int SERIES = 2;

    public static final int EPUB = 3;

    public static final int MEDIA_BOOK = 4;

    public static final int COURSE_PDF = 5;

    public static final int MICRO_LIB = 6;

    public static final int MULTIMEDIA = 7;

    public static final int MEDIA_SERIES = 8;

    public static final int COLUMN = 9;

    public static final int COURSE = 10;

    public static final int TYPE_WIDE = 20;

    public static boolean isBook(int type) {
        return isReaderBook(type);
    }

    public static boolean isBook(ReadSession session) {
        return isBook(session.type);
    }

    public static boolean isSeries(ReadSession session) {
        return isSeries(session.type);
    }

    /**
     * True only for SERIES (2), not for the book codes; isGoods behaves the same.
     */
    public static boolean isBookGoods(int type) {
        return isSeries(type);
    }

    public static boolean isTypeWideGoods(int type) {
        return type == TYPE_WIDE;
    }

    public static boolean isSeries(int type) {
        return type == SERIES;
    }

    public static boolean isGoods(int type) {
        return isSeries(type);
    }

    public static boolean isEpub(int type) {
        return type == EPUB;
    }

    public static boolean isMediaBook(int type) {
        return type == MEDIA_BOOK;
    }

    public static boolean isCoursePdf(int type) {
        return type == COURSE_PDF;
    }

    public static boolean isMicroLib(int type) {
        return type == MICRO_LIB;
    }

    public static boolean isMultimedia(int type) {
        return type == MULTIMEDIA;
    }

    public static boolean isMediaSeries(int type) {
        return type == MEDIA_SERIES;
    }

    /**
     * PDF means BOOK (1) or COURSE_PDF (5), which is also what isBigFileType and isPaged return.
     */
    public static boolean isPdf(int type) {
        return type == BOOK || isCoursePdf(type);
    }

    public static boolean isReaderBook(int type) {
        return isPdf(type) || isEpub(type);
    }

    public static boolean isMedia(int type) {
        return isMediaBook(type);
    }

    public static boolean isCourse(int type) {
        return type == COURSE;
    }

    public static boolean isColumn(int type) {
        return type == COLUMN;
    }

    /**
     * The supported codes are 1, 3, 4, 5, 6, 9 and 10; SERIES, MULTIMEDIA, MEDIA_SERIES and
     * TYPE_WIDE are excluded, and isOther is the exact complement.
     */
    public static boolean isSupported(int type) {
        return isReaderBook(type) || isMedia(type) || isCourse(type) || isColumn(type) || isMicroLib(type);
    }

    public static boolean isWithoutPdfMedia(int type) {
        // True for every code except 1 and 5, unknown codes included.
        return !isPdf(type);
    }

    public static boolean isBigFileType(int type) {
        return isPdf(type);
    }

    public static boolean isAllFilesType(int type) {
        return isEpub(type);
    }

    public static boolean isKeyFileType(int type) {
        // Key file types are 4 and 9, through isAudioCourse.
        return isAudioCourse(type);
    }

    public static boolean isPartType(int type) {
        return isMultimedia(type);
    }

    public static boolean isDocType(int type) {
        return isMicroLib(type);
    }

    /**
     * Logs the unknown code as an exception without throwing.
     */
    public static void logUnknownType(int type) {
        ErrorLogger.log(new IllegalArgumentException("unknown goods type " + type));
    }

    public static boolean isMainType(int type) {
        return type == BOOK;
    }

    public static boolean isPlainType(int type) {
        return isEpub(type);
    }

    public static boolean isOtherType(int type) {
        return isMediaBook(type);
    }

    public static boolean isExtraType(int type) {
        return isCoursePdf(type);
    }

    public static boolean hasDownloadInfo(int type) {
        return isReaderBook(type);
    }

    public static boolean isRetryable(int type) {
        return hasDownloadInfo(type);
    }

    public static boolean isPaged(int type) {
        return isBigFileType(type);
    }

    public static boolean isWhole(int type) {
        return isAllFilesType(type);
    }

    public static boolean isVideoCourse(int type) {
        return isMultimedia(type);
    }

    public static boolean isVideo(int type) {
        return isVideoCourse(type);
    }

    public static boolean isAudioCourse(int type) {
        // Audio covers MEDIA_BOOK (4) and COLUMN (9), while video covers only MULTIMEDIA (7).
        return isMediaBook(type) || isColumn(type);
    }

    public static boolean isAudio(int type) {
        return isAudioCourse(type);
    }

    public static boolean isSingleFile(int type) {
        return isMicroLib(type);
    }

    public static boolean isOther(int type) {
        return !isSupported(type);
    }

    /**
     * These take file type codes, which are a separate numbering from the goods codes above.
     */
    public static boolean isVideoType(int fileType) {
        return fileType == 21;
    }

    public static boolean isHlsType(int fileType) {
        return fileType == 22;
    }

    public static boolean isSpecialType(int fileType) {
        return isVideoType(fileType) || isHlsType(fileType);
    }

    public static boolean isStatefulFile(int fileType) {
        // Stateful files are codes 8, 21 and 22; isPausable and isPriority return the same set.
        return fileType == 8 || isSpecialType(fileType);
    }

    public static boolean isLoadingFile(int fileType) {
        // Loading files are codes 19, 20 and 25, the same set that isDeferred returns.
        return fileType == 19 || fileType == 20 || fileType == 25;
    }

    public static boolean isPausable(int fileType) {
        return isStatefulFile(fileType);
    }

    public static boolean isPriority(int fileType) {
        return isStatefulFile(fileType);
    }

    public static boolean isDeferred(int fileType) {
        return isLoadingFile(fileType);
    }
}
