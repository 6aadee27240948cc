/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.bravano.vvportal.download.event;

public class PageChangedEvent {
}
