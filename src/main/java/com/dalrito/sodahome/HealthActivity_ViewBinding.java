/*
 * Connects HealthActivity to its layout. The constructor finds the required web and webTitle views
 * in the source view, which is the window's decor view by default. It also routes clicks on
 * start_bt through a debouncing listener to onViewClicked. That view is kept so unbind can remove
 * the listener.
 */
package com.dalrito.sodahome;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

public class HealthActivity_ViewBinding implements Unbinder {
  private HealthActivity target;

  private View view7f080239;

  public HealthActivity_ViewBinding(HealthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HealthActivity_ViewBinding(final HealthActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
    target.webTitle = Utils.findRequiredViewAsType(source, R.id.webTitle, "field 'webTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.start_bt, "method 'onViewClicked'");
    view7f080239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    HealthActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.webTitle = null;

    view7f080239.setOnClickListener(null);
    view7f080239 = null;
  }
}
