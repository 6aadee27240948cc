/*
 * Eager singleton whose getLock returns the same object on every call, so blocks synchronized on
 * it exclude one another.
 */
package com.bravano.vvportal.download;

public class LockHolder {

    private static final LockHolder instance = new LockHolder();

    private final Object lock = new Object();

    public static LockHolder getInstance() {
        return instance;
    }

    public Object getLock() {
        return lock;
    }
}
