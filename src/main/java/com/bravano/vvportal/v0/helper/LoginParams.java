/*
 * Holds an AppSettings and a MediaPlaylist in final fields so both can be passed around as one
 * value.
 */
package com.bravano.vvportal.v0.helper;

import com.bravano.vvportal.model.MediaPlaylist;
import com.bravano.vvportal.model2.AppSettings;

public class LoginParams {
    public final AppSettings config;
    public final MediaPlaylist playlist;

    public LoginParams(AppSettings appSetting, MediaPlaylist mediaPlaylist) {
        this.config = appSetting;
        this.playlist = mediaPlaylist;
    }

}
