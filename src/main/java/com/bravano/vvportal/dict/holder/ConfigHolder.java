package com.bravano.vvportal.dict.holder;

import com.bravano.vvportal.model2.AppSetting;

public class ConfigHolder {
    private AppSetting config;

    public ConfigHolder(AppSetting config) {
        this.config = config;
    }

    public AppSetting getConfig() {
        return config;
    }
}
