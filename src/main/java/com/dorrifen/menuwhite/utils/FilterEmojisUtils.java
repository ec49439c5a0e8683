/*
 * Builds an InputFilter that walks the incoming text by code point and drops every code point
 * isEmoji accepts, leaving the rest of the text unchanged.
 */
package com.dorrifen.menuwhite.utils;

import android.text.InputFilter;

/**
 * Input filter that drops emoji and other pictographs from typed or pasted text.
 */
public class FilterEmojisUtils {

    private FilterEmojisUtils() {
    }

    public static InputFilter getFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            int index = start;
            while (index < end) {
                // Stepping by code point keeps a surrogate pair together, so a two-char pictograph
                // is tested and dropped as one character. For example, "hi" followed by one such
                // pictograph becomes "hi".
                int codePoint = Character.codePointAt(source, index);
                int length = Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    changed = true;
                } else {
                    kept.append(source, index, index + length);
                }
                index += length;
            }
            // null keeps the input as typed
            return changed ? kept.toString() : null;
        };
    }

    private static boolean isEmoji(int codePoint) {
        int type = Character.getType(codePoint);
        return type == Character.SURROGATE
                || type == Character.OTHER_SYMBOL
                || codePoint == 0x200D
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || (codePoint >= 0x1F3FB && codePoint <= 0x1F3FF);
    }
}
