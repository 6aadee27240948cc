/*
 * Has no fields or methods, so only its type carries meaning to whoever receives it.
 */
package com.bravano.vvportal.coursecard.event;

public class NetworkErrorEvent {
}
