/*
 * Reads the stored playback speed from the player_settings preferences, or 1 (normal speed) when
 * none is stored.
 */
package com.bravano.vvportal.settings;

import android.content.Context;

import com.bravano.vvportal.BaseApplication;

public class PlayerSettings {

    public static float getPlaybackSpeed() {
        return BaseApplication.instance.getSharedPreferences("player_settings", Context.MODE_PRIVATE)
                .getFloat("playback_speed", 1f);
    }
}
