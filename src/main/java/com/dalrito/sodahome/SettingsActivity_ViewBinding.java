/*
 * Fills SettingsActivity's bound view fields and wires btnNMNS. Each field is looked up by id in
 * the source view and cast to its declared type, and a missing or mistyped view throws. Clicks
 * reach onViewClicked through a debouncing listener. unbind nulls the fields and the listener.
 */
package com.dalrito.sodahome;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View viewBtnNMNS;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // With no explicit source, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    target.langFL = Utils.findRequiredViewAsType(source, R.id.langFL, "field 'langFL'", FrameLayout.class);
    target.langTextFL = Utils.findRequiredViewAsType(source, R.id.langTextFL, "field 'langTextFL'", TextView.class);
    target.langLeftImg = Utils.findRequiredViewAsType(source, R.id.leftImgFL, "field 'langLeftImg'", ImageView.class);
    target.langRightImg = Utils.findRequiredViewAsType(source, R.id.rightImgFL, "field 'langRightImg'", ImageView.class);
    target.unitLeftImg = Utils.findRequiredViewAsType(source, R.id.leftImgFL2, "field 'unitLeftImg'", ImageView.class);
    target.unitRightImg = Utils.findRequiredViewAsType(source, R.id.rightImgFL2, "field 'unitRightImg'", ImageView.class);
    target.courseLeftImg = Utils.findRequiredViewAsType(source, R.id.leftImgFL3, "field 'courseLeftImg'", ImageView.class);
    target.courseRightImg = Utils.findRequiredViewAsType(source, R.id.rightImgFL3, "field 'courseRightImg'", ImageView.class);
    target.simplifyLeftImg = Utils.findRequiredViewAsType(source, R.id.leftImgFL4, "field 'simplifyLeftImg'", ImageView.class);
    target.simplifyRightImg = Utils.findRequiredViewAsType(source, R.id.rightImgFL4, "field 'simplifyRightImg'", ImageView.class);
    // The description names the bound method, so a missing view yields a message pointing at
    // onViewClicked.
    View view = Utils.findRequiredView(source, R.id.btnNMNS, "method 'onViewClicked'");
    viewBtnNMNS = view;
    // DebouncingOnClickListener drops clicks that arrive in rapid succession before they reach
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.langFL = null;
    target.langTextFL = null;
    target.langLeftImg = null;
    target.langRightImg = null;
    target.unitLeftImg = null;
    target.unitRightImg = null;
    target.courseLeftImg = null;
    target.courseRightImg = null;
    target.simplifyLeftImg = null;
    target.simplifyRightImg = null;

    // Removes the click listener, dropping the reference that the anonymous listener holds to the
    // activity.
    viewBtnNMNS.setOnClickListener(null);
    viewBtnNMNS = null;
  }
}
