/*
 * Null-safe emptiness check: null and empty collections both count as empty.
 */
package com.ixvira.core.utils;

import java.util.Collection;

public class CollectionsUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
