/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.bravano.vvportal.baby.event;

public class BabyEmptyJ {
}
