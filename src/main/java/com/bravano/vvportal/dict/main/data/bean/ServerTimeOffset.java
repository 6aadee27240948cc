/*
 * Pairs a server time with the local time recorded alongside it, as two longs. _id stays 0 until
 * it is filled in through set_id.
 */
package com.bravano.vvportal.dict.main.data.bean;

public class ServerTimeOffset {
    private int _id;
    private long serverTime;
    private long localTime;

    public ServerTimeOffset(long serverTime, long localTime) {
        this.serverTime = serverTime;
        this.localTime = localTime;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getLocalTime() {
        return localTime;
    }
}
