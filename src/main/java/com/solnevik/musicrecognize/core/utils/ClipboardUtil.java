/*
 * Copies plain text to the system clipboard and reads text back from it.
 */
package com.solnevik.musicrecognize.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtil {
    public static boolean copyToClipboard(Context context, String text) {
        // Null or empty text leaves the clipboard untouched and returns false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        ClipboardManager mgr =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = ClipData.newPlainText("text",
                text);
        mgr.setPrimaryClip(clip);

        return true;
    }

    /**
     * Returns null when there is no clip, no first item or empty text. Otherwise it returns the
     * first item's text trimmed, so text made only of whitespace gives an empty string.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null) {
            return null;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return null;
        }

        if (TextUtils.isEmpty(item.getText())) {
            return null;
        }

        return item.getText().toString().trim();
    }
}
