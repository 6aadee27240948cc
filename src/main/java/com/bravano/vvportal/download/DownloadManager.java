/*
 * A singleton whose only reaction to a finished item is an item-success broadcast for the item's
 * book under the given goods type; the queue argument is not used.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.cache.BroadcastUtil;
import com.bravano.vvportal.network.download.book.bean.DownloadItem;

public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void notifyFinished(DownloadItem item, int queue, int goodsType) {
        BroadcastUtil.sendUpdateItemSuccess(item.bookId, goodsType);
    }
}
