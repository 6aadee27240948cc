/*
 * Serializable type with no fields, so an instance carries nothing but its class.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class PageLocation implements Serializable {
}
