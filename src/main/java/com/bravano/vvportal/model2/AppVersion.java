/*
 * Parses a dotted major.minor.patch version string and compares two parsed versions one part at a
 * time.
 */
package com.bravano.vvportal.model2;

import android.text.TextUtils;

public class AppVersion {
    public boolean valid;
    private int major;
    private int minor;
    private int patch;

    /**
     * @param version 字符串格式，eg： "2.0.6", "1.9.9"
     */
    public AppVersion(String version) {
        // valid is set true before parsing and back to false when the string is empty, has other
        // than three parts, or has a part Integer.parseInt refuses; for example "2.0" and "2.a.1"
        // both end up invalid.
        try {
            if (!TextUtils.isEmpty(version)) {
                valid = true;
                String[] array = version.split("\\.");

                if(array.length == 3){
                    for(int i = 0; i < array.length; i++){
                        int val = Integer.parseInt(array[i]);

                        if(i == 0) major = val;
                        else if(i == 1) minor = val;
                        else if(i == 2) patch = val;
                    }
                    return;
                }
            }
            valid = false;
        } catch (Exception e) {
            valid = false;
        }
    }

    /**
     * True when this version is at most right, comparing major, then minor, then patch; "1.9.9"
     * against "2.0.6" gives true. Only the valid flag of right is checked.
     */
    public boolean isNotNewerThan(AppVersion right) {
        if (!right.valid) return false;

        if(major == right.major){
            if(minor == right.minor){
                return patch <= right.patch;
            }else{
                return minor < right.minor;
            }
        }else{
            return major < right.major;
        }
    }

    /**
     * Same ordering as isNotNewerThan but strict, so two equal versions give false.
     */
    public boolean isOlderThan(AppVersion right) {
        if (!right.valid) return false;

        if(major == right.major){
            if(minor == right.minor){
                return patch < right.patch;
            }else{
                return minor < right.minor;
            }
        }else{
            return major < right.major;
        }
    }
}
