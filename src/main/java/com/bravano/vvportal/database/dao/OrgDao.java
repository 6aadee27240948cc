/*
 * Declares three operations on OrgBean records keyed by an int member id, plus bulk insertion.
 */
package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.datasource.bean.OrgBean;

import java.util.List;

public interface OrgDao {
    void deleteByMemberId(int memberId);

    OrgBean findEnabledByMemberId(int memberId);

    List<OrgBean> findByMemberId(int memberId);

    void insertAll(List<OrgBean> organizations);
}
