/*
 * Bounds-checked list access: returns null for a null list or for an index outside 0 to size minus
 * one.
 */
package com.solnevik.musicrecognize.core.utils;

import java.util.List;

public class SafeUtil {
    public static <T> T getOrNull(List<T> list, int index) {
        if (list == null) {
            return null;
        }

        if (index >= 0 && index < list.size()) {
            return list.get(index);
        } else {
            return null;
        }
    }
}
