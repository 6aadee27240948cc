/*
 * Class with one constructor taking a float, and no fields.
 */
package com.bravano.vvportal.multimedia.player;

public class Ratio {

    public Ratio(float w) {
    }
}
