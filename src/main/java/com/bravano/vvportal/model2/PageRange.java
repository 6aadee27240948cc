/*
 * Serializable start and end page numbers, both public and zero until assigned.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public class PageRange implements Serializable {

    public int startPage;

    public int endPage;
}
