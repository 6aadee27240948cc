/*
 * Mutable box around one boolean, shared by reference; it defaults to false.
 */
package com.bravano.vvportal.multimedia.player;

public class FlagHolder {

    public boolean flag;

    public FlagHolder() {
    }

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
