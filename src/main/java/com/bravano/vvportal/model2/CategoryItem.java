/*
 * Serializable id, name, book count and cover URL, all set by the constructor and stored without
 * checks.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class CategoryItem implements Serializable {

    public int id;

    public String name;

    public int bookCount;

    public String coverUrl;

    public CategoryItem(int id, String name, int bookCount, String coverUrl) {
        this.id = id;
        this.name = name;
        this.bookCount = bookCount;
        this.coverUrl = coverUrl;
    }
}
