/*
 * Declares index lookups: the largest offsetXId, and one InterpretData entry found either by
 * offsetXId or by refid.
 */
package com.bravano.vvportal.dict.content.dao;

import com.bravano.vvportal.dict.interpret.data.InterpretData;

public interface IndexDao {
    /**
     * 获取最大的offsetXId
     */
    int getMaxOffsetXId();

    InterpretData getEntryByOffsetXId(int offsetXId);

    InterpretData getEntryByRefId(String refid);
}
