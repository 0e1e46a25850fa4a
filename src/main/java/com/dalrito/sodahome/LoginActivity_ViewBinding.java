/*
 * Connects LoginActivity's web view and progress bar fields to their layout views and clears them
 * again. The one-argument constructor searches the window's decor view, and findRequiredViewAsType
 * fails if a view is missing or of another type. unbind may run only once; a second call throws.
 */
package com.dalrito.sodahome;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
    target.proBar = Utils.findRequiredViewAsType(source, R.id.proBar, "field 'proBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.proBar = null;
  }
}
