/*
 * Pairs a boxed Boolean flag, which may be null, with an AudioTrack payload. Both are set only in
 * the constructor.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.course.dao.AudioTrack;

public class AuthResult {
    private Boolean flag;
    private AudioTrack data;

    public AuthResult(Boolean flag, AudioTrack data) {
        this.flag = flag;
        this.data = data;
    }

    public AudioTrack getData() {
        return data;
    }

    public Boolean getFlag() {
        return flag;
    }
}
