/*
 * Holds an integer position that is set at construction and returned through getPosition.
 */
package com.bravano.vvportal.dict.holder;

import com.bravano.vvportal.dict.main.data.bean.DictFavBean;

import java.util.List;

public class FavPosition {
    private int position;

    public FavPosition(List<DictFavBean> favList, int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
