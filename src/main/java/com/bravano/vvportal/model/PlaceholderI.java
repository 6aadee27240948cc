package com.bravano.vvportal.model;

/**
 * Empty model class with no fields or methods.
 */
public class PlaceholderI {
}
