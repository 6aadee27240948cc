/*
 * Holds one download task's settings as public, mutable fields with no logic, so callers read and
 * assign them directly without checks.
 */
package com.bravano.vvportal.network.download.book.bean;

/**
 * Every field starts at Java's default value (zero, false or null) until a caller sets it.
 */
public class DownloadTask {

    public int width;

    public int height;

    public boolean active;

    public int type;

    public int bookId;

    public int courseId;

    public int companyId;

    public String companyIdentifier;

    public String bookIdentifier;

    public int category;

    public boolean offline;

    public String userId;

    public String token;

    public int status;

    public String tag;
}
