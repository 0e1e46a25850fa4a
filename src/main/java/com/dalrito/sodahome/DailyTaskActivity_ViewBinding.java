/*
 * Binds DailyTaskActivity's views. The constructor fills target.webView with the required web view
 * and sets a debounced click listener on start_bt that calls onViewClicked; unbind undoes both and
 * throws if called twice.
 */
package com.dalrito.sodahome;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

public class DailyTaskActivity_ViewBinding implements Unbinder {
  private DailyTaskActivity target;

  /**
   * Holds the start_bt view so unbind can detach its click listener.
   */
  private View view7f080239;

  @UiThread
  public DailyTaskActivity_ViewBinding(DailyTaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DailyTaskActivity_ViewBinding(final DailyTaskActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
    view = Utils.findRequiredView(source, R.id.start_bt, "method 'onViewClicked'");
    view7f080239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DailyTaskActivity target = this.target;
    // target is cleared just below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    view7f080239.setOnClickListener(null);
    view7f080239 = null;
  }
}
