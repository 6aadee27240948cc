/*
 * Reads, saves and clears stored DictBook records.
 */
package com.bravano.vvportal.dict.main.data.dao;

import com.bravano.vvportal.dict.main.data.bean.DictBook;

public interface DictBookDao {
    DictBook getFirstBook();

    void saveBook(DictBook book);

    void clear();
}
