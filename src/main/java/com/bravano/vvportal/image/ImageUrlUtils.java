/*
 * Turns relative resource paths into absolute URLs by putting the configured resource base in
 * front, and leaves http and https URLs unchanged.
 */
package com.bravano.vvportal.image;

import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model2.Book;

public class ImageUrlUtils {

    public static String getFullUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // A slash is added only when missing, so both "img/a.png" and "/img/a.png" become the base
        // followed by "/img/a.png".
        return BaseApplication.instance.appConfig.resourceUrl + (url.startsWith("/") ? "" : "/") + url;
    }

    public static String getBookCoverUrl(Book book) {
        return TextUtils.isEmpty(book.coverUrl) ? "" : getFullUrl(book.coverUrl);
    }

    public static String getGoodsCoverUrl(String coverKey, String name, long coverVersion) {
        // An empty key gives ""; otherwise the version is added as a query parameter, e.g. "?v=3".
        // The name is not used.
        return TextUtils.isEmpty(coverKey) ? "" : getFullUrl(coverKey) + "?v=" + coverVersion;
    }
}
