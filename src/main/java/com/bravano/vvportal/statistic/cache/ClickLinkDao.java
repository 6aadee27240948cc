/*
 * Declares reading all, clearing and inserting link click records.
 */
package com.bravano.vvportal.statistic.cache;

import java.util.List;

public interface ClickLinkDao {

    List<ClickLink> getAll();

    void clear();

    void insert(ClickLink record);
}
