/*
 * Immutable result event: a load-more flag, a start offset, a success flag and the response
 * string, all fixed at construction.
 */
package com.bravano.vvportal.v0.helper;

public class MessageResultEvent {

    public final boolean loadMore;

    public final int start;

    public final boolean success;

    public final String response;

    public MessageResultEvent(boolean loadMore, int start, boolean success, String response) {
        this.loadMore = loadMore;
        this.start = start;
        this.success = success;
        this.response = response;
    }
}
