/*
 * Serializable pairing of an id with a list of lessons; since HlsUrlBuilder is Serializable too,
 * the whole state can be serialized if the list implementation is.
 */
package com.bravano.vvportal.multimedia.player;

import java.io.Serializable;
import java.util.List;

public class MediaPlaybackState implements Serializable {

    public int id;

    public List<HlsUrlBuilder> urlList;
}
