/*
 * Empty class with no members beyond those inherited from Object.
 */
package com.bravano.vvportal.microlib.bean;

public class MicroLibItem {
}
