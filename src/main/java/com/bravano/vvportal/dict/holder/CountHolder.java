/*
 * Wraps a boxed Integer count, which may be null, for read-only access.
 */
package com.bravano.vvportal.dict.holder;

public class CountHolder {
    private Integer count;

    public CountHolder(Integer count) {
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }
}
