package com.bravano.vvportal.model2;

import java.io.Serializable;

public class ReadSession implements Serializable {
    public int chapterIndex;
    public long timestamp;
    private int durationSec;
    public BookBase book;
    public boolean completed;

    public ReadSession(int chapterIndex, long timestamp, int durationSec, BookBase book, boolean completed) {
        this.chapterIndex = chapterIndex;
        this.timestamp = timestamp;
        this.durationSec = durationSec;
        this.book = book;
        this.completed = completed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadSession that = (ReadSession) o;

        if (this.chapterIndex != that.chapterIndex) return false;
        if (this.timestamp != that.timestamp) return false;
        if (this.durationSec != that.durationSec) return false;
        return book != null ? book.equals(that.book) : that.book == null;

    }

    @Override
    public int hashCode() {
        int result = book != null ? book.hashCode() : 0;
        result = 31 * result + this.chapterIndex;
        result = 31 * result + (int) (this.timestamp ^ this.timestamp >>> 32);
        result = 31 * result + this.durationSec;
        return result;
    }
}
