package com.bravano.vvportal.model;

import com.bravano.vvportal.coursecard.ToolbarMode;

/**
 * Holds a mutable ToolbarMode reference, set from the first constructor argument.
 */
public class SourceHolder {
    public ToolbarMode source;

    public SourceHolder(ToolbarMode s, int l) {
        source = s;
    }
}
