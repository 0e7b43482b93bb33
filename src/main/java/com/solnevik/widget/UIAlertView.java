/*
 * Wraps an AlertDialog so that each click reaches a single delegate as an index. withContent
 * builds the dialog and returns this, so a call can chain straight into show, which must come
 * after it. Each button gets a listener that has its index fixed in advance, and a cancel by back
 * or outside touch goes to onCancelled instead.
 */
package com.solnevik.widget;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert whose buttons report their index to a delegate. The other buttons count from 0 in the
 * order given (at most two); the cancel button comes after them.
 */
public class UIAlertView {

    /**
     * Implemented by the caller; buttonIndex follows the numbering given above.
     */
    public interface UIAlertViewDelegate {
        void onButtonClicked(UIAlertView alertView, int buttonIndex);

        void onCancelled(UIAlertView alertView);
    }

    private final Activity activity;
    /**
     * Null until withContent has run, so show before withContent fails.
     */
    private AlertDialog dialog;

    public UIAlertView(Activity activity) {
        this.activity = activity;
    }

    public UIAlertView withContent(String title, String message, boolean cancelable,
                                   final UIAlertViewDelegate delegate,
                                   String cancelButtonTitle, String... otherButtonTitles) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Called when the dialog is cancelled; a click on the cancel button
                        // dismisses it and reports an index instead.
                        delegate.onCancelled(UIAlertView.this);
                    }
                });
        // The cancel index equals the number of other titles: with two others the cancel button
        // reports 2, with none it reports 0.
        builder.setNegativeButton(cancelButtonTitle, reportIndex(delegate, otherButtonTitles.length));
        if (otherButtonTitles.length > 0) {
            // The first other title goes on the positive button as index 0, and the second on the
            // neutral button as index 1; any further titles get no button.
            builder.setPositiveButton(otherButtonTitles[0], reportIndex(delegate, 0));
        }
        if (otherButtonTitles.length > 1) {
            builder.setNeutralButton(otherButtonTitles[1], reportIndex(delegate, 1));
        }
        dialog = builder.create();
        return this;
    }

    private DialogInterface.OnClickListener reportIndex(final UIAlertViewDelegate delegate, final int index) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // which is ignored; the index captured when the listener was made is what the
                // delegate receives.
                delegate.onButtonClicked(UIAlertView.this, index);
            }
        };
    }

    public void show() {
        dialog.show();
    }
}
