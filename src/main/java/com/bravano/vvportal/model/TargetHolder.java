package com.bravano.vvportal.model;

import com.bravano.vvportal.course.db.Library;

/**
 * Holds a mutable reference to a Library, set when the object is created.
 */
public class TargetHolder {
    public Library target;

    public TargetHolder(Library target) {
        this.target = target;
    }
}
