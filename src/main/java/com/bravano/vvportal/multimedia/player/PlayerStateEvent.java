/*
 * Holds no fields, so only the type of an instance carries meaning wherever it is passed.
 */
package com.bravano.vvportal.multimedia.player;

public class PlayerStateEvent {
}
