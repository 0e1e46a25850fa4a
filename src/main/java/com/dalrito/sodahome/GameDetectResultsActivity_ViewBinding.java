/*
 * Binds GameDetectResultsActivity's backText and recycler fields to views found under a root view,
 * and routes clicks on backView to onViewClicked through a debouncing listener. unbind clears
 * those fields and that listener.
 */
package com.dalrito.sodahome;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GameDetectResultsActivity_ViewBinding implements Unbinder {
  private GameDetectResultsActivity target;

  private View view7f08006f;

  public GameDetectResultsActivity_ViewBinding(GameDetectResultsActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public GameDetectResultsActivity_ViewBinding(final GameDetectResultsActivity target,
      View source) {
    this.target = target;

    View view;
    target.backText = Utils.findRequiredViewAsType(source, R.id.backText, "field 'backText'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.backView, "method 'onViewClicked'");
    view7f08006f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    GameDetectResultsActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backText = null;
    target.recycler = null;

    view7f08006f.setOnClickListener(null);
    view7f08006f = null;
  }
}
