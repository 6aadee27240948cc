/*
 * Null-safe test that a list exists and holds at least one element.
 */
package com.bravano.vvportal.tools;

import java.util.List;

public class CollectionUtils {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
