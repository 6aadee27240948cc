/*
 * Turns one HlsUrlBuilder into a status code and up to two value strings. build tests the item's
 * type checks in a fixed order, and the first match decides which code is set and which values are
 * copied. The getters return whatever the last build left, so they should be read after build.
 */
package com.bravano.vvportal.statistic.cache;

import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

public class PlaybackStatusBuilder {
    /**
     * Stays null until build runs, since the constructor leaves it unset.
     */
    private String statusCode;
    private String secondValue;
    private String firstValue;
    private HlsUrlBuilder playbackItem;

    public PlaybackStatusBuilder(HlsUrlBuilder playbackItem) {
        this.playbackItem = playbackItem;
        // Both values start empty, so a branch that sets only one of them leaves the other as "",
        // as long as build has run only once.
        this.firstValue = "";
        this.secondValue = "";
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public PlaybackStatusBuilder build() {
        // The checks run in order and the first true one wins, so reordering them changes the
        // result for an item that matches more than one type. Example: with isType204 true,
        // primaryValue 3 and secondaryValue 7, the result is "204", "3" and "7".
        if (playbackItem.isType204()) {
            statusCode = String.valueOf(204);
            firstValue = String.valueOf(playbackItem.primaryValue);
            secondValue = String.valueOf(playbackItem.secondaryValue);
        } else if (playbackItem.isType205()) {
            statusCode = String.valueOf(205);
            // For 205 the primary value goes into secondValue, and firstValue keeps its earlier
            // content.
            secondValue = String.valueOf(playbackItem.primaryValue);
        } else if (playbackItem.isType207()) {
            statusCode = String.valueOf(207);
            firstValue = String.valueOf(playbackItem.alternateValue);
            secondValue = String.valueOf(playbackItem.secondaryValue);
        } else if (playbackItem.isType201()) {
            // 201, 202 and 208 set only the code; both values keep their earlier content.
            statusCode = String.valueOf(201);
        } else if (playbackItem.isType202()) {
            statusCode = String.valueOf(202);
        } else if (playbackItem.isType208()) {
            statusCode = String.valueOf(208);
        } else {
            // When no type matches, the item's defaultStatus is turned into text with
            // String.valueOf.
            statusCode = String.valueOf(playbackItem.defaultStatus);
        }
        // Returns this so a getter can be chained right after build.
        return this;
    }
}
