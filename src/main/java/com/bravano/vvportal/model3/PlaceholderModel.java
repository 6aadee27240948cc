/*
 * A field-less model type created from an int content type argument.
 */
package com.bravano.vvportal.model3;

public class PlaceholderModel {

    public PlaceholderModel(int contentType) {
    }
}
