/*
 * Attaches HistoryPageActivity's views, by default from the window's decor view. finish,
 * collect_indicator and collect_history are stored in their fields, and all three send clicks to
 * onViewClicked(View), which chooses by id. The pager is stored only as a field. Each lookup fails
 * at once if the id is missing or holds a view of another type. unbind clears the fields and
 * detaches the three listeners, and a second call throws.
 */
package com.solnevik.musicrecognize.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnevik.musicrecognize.R;

public class HistoryPageActivity_ViewBinding implements Unbinder {
  private HistoryPageActivity target;

  /**
   * finishView, indicatorView and historyView hold the clicked views only so unbind can remove
   * their listeners.
   */
  private View finishView;

  private View indicatorView;

  private View historyView;

  @UiThread
  public HistoryPageActivity_ViewBinding(HistoryPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryPageActivity_ViewBinding(HistoryPageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.finish, "field 'finish' and method 'onViewClicked'");
    target.finish = Utils.castView(view, R.id.finish, "field 'finish'", ImageView.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.collect_indicator, "field 'mCollectIndicator' and method 'onViewClicked'");
    target.mCollectIndicator = Utils.castView(view, R.id.collect_indicator, "field 'mCollectIndicator'", TextView.class);
    indicatorView = view;
    // The view itself is passed to the activity, whose switch on its id selects page 0 for the
    // collection label.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.collect_history, "field 'mCollectHistory' and method 'onViewClicked'");
    target.mCollectHistory = Utils.castView(view, R.id.collect_history, "field 'mCollectHistory'", TextView.class);
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryPageActivity target = this.target;
    // Checking target first makes a repeated unbind throw instead of calling methods on views that
    // are already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finish = null;
    target.mCollectIndicator = null;
    target.mCollectHistory = null;
    target.mPager = null;

    finishView.setOnClickListener(null);
    finishView = null;
    indicatorView.setOnClickListener(null);
    indicatorView = null;
    historyView.setOnClickListener(null);
    historyView = null;
  }
}
