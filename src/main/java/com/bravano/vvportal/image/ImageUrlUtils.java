package com.bravano.vvportal.image;

import com.bravano.vvportal.BaseApplication;

public class ImageUrlUtils {

    public static String getFullUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return BaseApplication.instance.appConfig.resourceUrl + (url.startsWith("/") ? "" : "/") + url;
    }
}
