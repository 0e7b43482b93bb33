/*
 * Connects a CollectDetailFragment.Holder to its row layout. The constructor looks up the image,
 * title, singer and date views in the given row and stores them in the holder's fields, then
 * routes clicks on the root view to the holder's onViewClicked. unbind reverses both steps and may
 * run only once.
 */
package com.solnevik.musicrecognize.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnevik.musicrecognize.R;

public class CollectDetailFragment$Holder_ViewBinding implements Unbinder {
  private CollectDetailFragment.Holder target;

  private View rootView;

  @UiThread
  public CollectDetailFragment$Holder_ViewBinding(CollectDetailFragment.Holder target,
      View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSinger = Utils.findRequiredViewAsType(source, R.id.singer, "field 'mSinger'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    View view;
    // The root view is kept in a field so unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.root, "method 'onViewClicked'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectDetailFragment.Holder target = this.target;
    // A second unbind fails here instead of clearing the fields of a holder that was already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mTitle = null;
    target.mSinger = null;
    target.mDate = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
