/*
 * Saves, finds and deletes DictFavBean favourites keyed by paramEId, and can also list or delete
 * all of them.
 */
package com.bravano.vvportal.dict.main.data.dao;

import com.bravano.vvportal.dict.main.data.bean.DictFavBean;

import java.util.List;

public interface DictFavDao {
    void saveFav(DictFavBean favBean);

    void deleteByParamEId(String paramEId);

    DictFavBean getByParamEId(String paramEId);

    void deleteAll();

    List<DictFavBean> getAllFavs();
}
