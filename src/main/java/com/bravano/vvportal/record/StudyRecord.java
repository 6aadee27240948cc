/*
 * Serializable value pair holding a progress amount and the total it counts toward.
 */
package com.bravano.vvportal.record;

import java.io.Serializable;

public class StudyRecord implements Serializable {

    public long progress;

    public long total;

    public StudyRecord(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }
}
