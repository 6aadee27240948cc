/*
 * Plain holder pairing a page index with its content string, both public.
 */
package com.bravano.vvportal.epubx.activity.model;

public class EpubPage {

    public int index;

    public String content;
}
