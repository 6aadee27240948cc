/*
 * Declares one method that returns the alpha sections as a list of AlphaBean objects.
 */
package com.bravano.vvportal.dict.content.dao;

import com.bravano.vvportal.dict.content.bean.AlphaBean;

import java.util.List;

/**
 * 离线内容的查询
 */
public interface AlphaSectionDao {
    List<AlphaBean> getAlphaSections();
}
