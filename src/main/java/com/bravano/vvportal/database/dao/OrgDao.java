package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.datasource.bean.OrgBean;

import java.util.List;

public interface OrgDao {
    void deleteById(int orgId);

    OrgBean findById(int orgId);

    List<OrgBean> findByCompanyId(int companyId);

    void insertAll(List<OrgBean> organizations);
}
