package com.bravano.vvportal.model;

/**
 * Immutable pair of an int id and a String title, read only through the getters.
 */
public class LabeledId {
    private final int id;
    private final String title;

    public LabeledId(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
