/*
 * Binds CollectDetailFragment's recycler field to the view with id recycler inside the fragment's
 * root view, and fails at once if that view is missing or is not a FixRecyclerView. unbind clears
 * the field and the stored fragment, and a second call throws.
 */
package com.solnevik.musicrecognize.page;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.view.FixRecyclerView;

public class CollectDetailFragment_ViewBinding implements Unbinder {
  private CollectDetailFragment target;

  @UiThread
  public CollectDetailFragment_ViewBinding(CollectDetailFragment target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", FixRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
