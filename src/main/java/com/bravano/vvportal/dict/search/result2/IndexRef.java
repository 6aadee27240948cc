/*
 * Holds an index reference as xId, type and offsetXId, with getters for the first two.
 */
package com.bravano.vvportal.dict.search.result2;

import java.util.Objects;

public class IndexRef {
    private int xId;
    private int type;
    private int offsetXId;

    public IndexRef(int xId, int type, int offsetXId) {
        this.xId = xId;
        this.type = type;
        this.offsetXId = offsetXId;
    }

    public int getXId() {
        return xId;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IndexRef that = (IndexRef) o;
        // Equality uses only type and offsetXId, so refs that differ only in xId are equal.
        // hashCode hashes the same two fields, which keeps HashSet and HashMap deduplication
        // consistent.
        return type == that.type && offsetXId == that.offsetXId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, offsetXId);
    }
}
