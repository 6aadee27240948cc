/*
 * Mutable app settings: an app id plus base URLs for the API and for resources.
 */
package com.bravano.vvportal.config;

public class AppConfig {

    public int appId = 1503998927;

    public String apiUrl = "";

    public String resourceUrl = "";
}
