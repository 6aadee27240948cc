/*
 * A BookBase whose type is fixed at 2, adding a cover key and version, book-id lists and an index
 * map. bookIds and subBooks start empty, while bookIndexMap starts null.
 */
package com.bravano.vvportal.model2;

import java.util.ArrayList;
import java.util.HashMap;

public class BookGoods extends BookBase {

    public int goodsType;

    public int categoryId;

    public String coverKey;

    public long coverVersion;

    public ArrayList<String> bookIds = new ArrayList<>();

    public ArrayList<Book> subBooks = new ArrayList<>();

    public int addBookCount;

    public HashMap<Integer, Integer> bookIndexMap;

    public int status;

    public int progress;

    public BookGoods(int id) {
        super(id, 2);
    }
}
