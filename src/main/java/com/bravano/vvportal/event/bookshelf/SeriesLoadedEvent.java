/*
 * Wraps one BookGoods reference in a final field set by the constructor.
 */
package com.bravano.vvportal.event.bookshelf;

import com.bravano.vvportal.model2.BookGoods;

public class SeriesLoadedEvent {

    public final BookGoods goods;

    public SeriesLoadedEvent(BookGoods goods) {
        this.goods = goods;
    }
}
