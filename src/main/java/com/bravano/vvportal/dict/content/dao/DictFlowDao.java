/*
 * Contract for counting words; DictFlowRoomDao implements it with a SQL count.
 */
package com.bravano.vvportal.dict.content.dao;

public interface DictFlowDao {
    int getWordCount();
}
