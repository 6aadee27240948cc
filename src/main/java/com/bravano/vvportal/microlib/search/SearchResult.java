/*
 * Declares an empty public class with no fields or methods.
 */
package com.bravano.vvportal.microlib.search;

/**
 * Only the implicit no-argument constructor exists, so instances hold no state.
 */
public class SearchResult {
}
