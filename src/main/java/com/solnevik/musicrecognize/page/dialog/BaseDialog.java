/*
 * Base for the app's dialogs that applies the BaseDialog style when no theme is given. Its dismiss
 * and onCreate only pass through to Dialog, and subclasses such as PickerBaseDialog build on them.
 */
package com.solnevik.musicrecognize.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.solnevik.musicrecognize.R;

public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.BaseDialog);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
