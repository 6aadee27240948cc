/*
 * Serializable flags and an error code; isExcludedFromShelf returns the excludedFromShelf field
 * unchanged.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class ItemInfo implements Serializable {

    public boolean excludedFromShelf;

    public boolean activated;

    public int errorCode;

    public boolean isExcludedFromShelf() {
        return excludedFromShelf;
    }
}
