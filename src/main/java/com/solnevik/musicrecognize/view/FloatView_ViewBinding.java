/*
 * Binds FloatView's three ButterKnife fields: the constructor looks each id up in the source view
 * and assigns it to the target, and unbind sets them back to null. findRequiredViewAsType throws
 * when an id is missing or has the wrong type. unbind works once; a second call throws
 * IllegalStateException.
 */
package com.solnevik.musicrecognize.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnevik.musicrecognize.R;

public class FloatView_ViewBinding implements Unbinder {
  private FloatView target;

  @UiThread
  public FloatView_ViewBinding(FloatView target) {
    // The view itself serves as the source for the lookups.
    this(target, target);
  }

  @UiThread
  public FloatView_ViewBinding(FloatView target, View source) {
    this.target = target;

    target.mLeftContainer = Utils.findRequiredViewAsType(source, R.id.left_container, "field 'mLeftContainer'", ViewGroup.class);
    target.mFloatIcon = Utils.findRequiredViewAsType(source, R.id.float_icon, "field 'mFloatIcon'", ImageView.class);
    target.mRightContainer = Utils.findRequiredViewAsType(source, R.id.right_container, "field 'mRightContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftContainer = null;
    target.mFloatIcon = null;
    target.mRightContainer = null;
  }
}
