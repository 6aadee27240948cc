/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.bravano.vvportal.dict.holder;

public class HistoryListState {
}
