/*
 * Holds an AppSettings instance that is set once at construction and exposed through a getter.
 */
package com.bravano.vvportal.dict.holder;

import com.bravano.vvportal.model2.AppSettings;

public class ConfigHolder {
    private AppSettings config;

    public ConfigHolder(AppSettings config) {
        this.config = config;
    }

    public AppSettings getConfig() {
        return config;
    }
}
