package com.bravano.vvportal.v0.helper;

import com.bravano.vvportal.model.MediaPlaylist;
import com.bravano.vvportal.model2.AppSetting;

public class LoginParams {
    public final AppSetting config;
    public final MediaPlaylist loader;

    public LoginParams(AppSetting appSetting, MediaPlaylist mediaPlaylist) {
        this.config = appSetting;
        this.loader = mediaPlaylist;
    }

}
