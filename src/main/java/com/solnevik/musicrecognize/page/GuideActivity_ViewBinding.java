/*
 * Attaches GuideActivity's views, taken from the window's decor view or from a given root. gump
 * and jump_to_help are stored in their fields, and both send clicks to the activity's single
 * onViewClicked(View), which tells them apart by id. image is stored only as a field. Each lookup
 * fails at once if the id is missing or holds a view of the wrong type. unbind clears the fields
 * and detaches both listeners, and may run only once.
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

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View gumpView;

  private View jumpToHelpView;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target) {
    // The one-argument form searches the activity's whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.gump, "field 'gump' and method 'onViewClicked'");
    target.gump = Utils.castView(view, R.id.gump, "field 'gump'", TextView.class);
    // Kept so unbind can remove the listener later; jumpToHelpView serves the same role.
    gumpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.jump_to_help, "field 'jumpToHelp' and method 'onViewClicked'");
    target.jumpToHelp = Utils.castView(view, R.id.jump_to_help, "field 'jumpToHelp'", TextView.class);
    jumpToHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gump = null;
    target.image = null;
    target.jumpToHelp = null;

    gumpView.setOnClickListener(null);
    gumpView = null;
    jumpToHelpView.setOnClickListener(null);
    jumpToHelpView = null;
  }
}
