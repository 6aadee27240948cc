/*
 * Serializable record of one file, with owner, name, size, URL, checksum, state, kind and retry
 * count set once by the constructor.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class FileEntry implements Serializable {
    public int kind;
    public int ownerId;
    public String name;
    public long sizeBytes;
    public String url;
    public int retryCount;
    public String checksum;
    public int state;


    public FileEntry(int kind, int ownerId, String name, long sizeBytes, String url, String checksum, int state, int retryCount) {
        this.kind = kind;
        this.ownerId = ownerId;
        this.name = name;
        this.sizeBytes = sizeBytes;
        this.url = url;
        this.checksum = checksum;
        this.state = state;
        this.retryCount = retryCount;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileEntry that = (FileEntry) o;

        if (this.ownerId != that.ownerId) return false;
        if (this.sizeBytes != that.sizeBytes) return false;
        if (this.state != that.state) return false;
        if (this.name != null ? !this.name.equals(that.name) : that.name != null) return false;
        if (this.url != null ? !this.url.equals(that.url) : that.url != null) return false;
        return this.checksum != null ? this.checksum.equals(that.checksum) : that.checksum == null;

    }


    @Override
    public int hashCode() {
        int result = this.ownerId;
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + (int) (this.sizeBytes ^ this.sizeBytes >>> 32);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (checksum != null ? checksum.hashCode() : 0);
        result = 31 * result + state;
        return result;
    }
}
