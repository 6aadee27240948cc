/*
 * Declares an empty class with no fields or methods.
 */
package com.bravano.vvportal.course.db;

public class Library {
}
