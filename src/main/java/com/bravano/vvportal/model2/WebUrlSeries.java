/*
 * Plain record that ties a web URL id to a series and to a service's id, type and display order.
 */
package com.bravano.vvportal.model2;

public class WebUrlSeries {

    public int webUrlId;

    public int seriesId;

    public int serviceId;

    public int serviceType;

    public int webOrder;
}
