package com.bravano.vvportal.multimedia.player;

import java.io.Serializable;

public class MediaPlaybackState implements Serializable {
}
