/*
 * Assigns the dialog's content row and cancel button fields by view id when ButterKnife.bind runs,
 * and nulls them on unbind. The one-argument constructor searches the window's decor view.
 * findRequiredViewAsType throws if a view is missing or has the wrong type. unbind may run only
 * once; a second call throws because target is already cleared.
 */
package com.solnevik.musicrecognize.page.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnevik.musicrecognize.R;

public class MediaPlayerSelectDialog_ViewBinding implements Unbinder {
  private MediaPlayerSelectDialog target;

  @UiThread
  public MediaPlayerSelectDialog_ViewBinding(MediaPlayerSelectDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaPlayerSelectDialog_ViewBinding(MediaPlayerSelectDialog target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", LinearLayout.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaPlayerSelectDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mCancel = null;
  }
}
