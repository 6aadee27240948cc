/*
 * A model type that declares no fields, constructors or methods.
 */
package com.bravano.vvportal.model3;

public class ReadingStateModel {
}
