/*
 * An ArrayList of EpubPage that adds no members of its own.
 */
package com.bravano.vvportal.epubx.activity.model;

import java.util.ArrayList;

public class EpubPageList extends ArrayList<EpubPage> {
}
