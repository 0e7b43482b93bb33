/*
 * TextView that always reports itself focused, so behaviour that depends on focus, such as marquee
 * scrolling, runs without the view holding real focus.
 */
package com.solnevik.musicrecognize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class FloatTextView extends TextView {
    public FloatTextView(Context context) {
        super(context);
    }

    public FloatTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
