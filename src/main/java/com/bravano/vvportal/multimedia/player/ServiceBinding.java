/*
 * Immutable pairing of a MultimediaService with a string tag; both final fields are fixed at
 * construction.
 */
package com.bravano.vvportal.multimedia.player;

import com.bravano.vvportal.multimedia.playback.MultimediaService;

public class ServiceBinding {

    public final MultimediaService service;

    public final String tag;

    public ServiceBinding(MultimediaService service, String tag) {
        this.service = service;
        this.tag = tag;
    }
}
