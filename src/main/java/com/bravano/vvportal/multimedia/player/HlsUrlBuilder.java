package com.bravano.vvportal.multimedia.player;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HlsUrlBuilder {

    public static String buildKeyUri(int resId, int groupId, String token, int itemId, int port)
            throws UnsupportedEncodingException {
        return "http://127.0.0.1:" + port + "/vsts/key?" + buildQuery(resId, groupId, token, itemId);
    }

    public static String buildSegmentUrl(int resId, int groupId, String token, int itemId, String path)
            throws UnsupportedEncodingException {
        return "ts?" + buildQuery(resId, groupId, token, itemId) + "&path=" + URLEncoder.encode(path, "UTF-8");
    }

    private static String buildQuery(int resId, int groupId, String token, int itemId)
            throws UnsupportedEncodingException {
        return "resId=" + resId + "&groupId=" + groupId + "&itemId=" + itemId
                + "&token=" + URLEncoder.encode(token, "UTF-8");
    }
}
