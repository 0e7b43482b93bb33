/*
 * Shows a short toast with the given text in one call.
 */
package com.solnevik.util;

import android.content.Context;
import android.widget.Toast;

public class ToastMaster {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
