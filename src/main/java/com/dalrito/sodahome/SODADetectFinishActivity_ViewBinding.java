/*
 * Connects the activity's fields and click handler to views in a layout, in the form ButterKnife
 * uses for @BindView and @OnClick. The constructor finds each required view and assigns the nine
 * view fields of the target. For seven clickable ids it attaches a DebouncingOnClickListener that
 * forwards to onViewClicked, and it keeps each of those views so unbind can detach its listener.
 * unbind clears all fields and listeners and may run only once.
 */
package com.dalrito.sodahome;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SODADetectFinishActivity_ViewBinding implements Unbinder {
  private SODADetectFinishActivity target;

  /**
   * Held only so unbind can remove the listeners; the three image views have no field on the
   * activity.
   */
  private View btnBackClick;
  private View btnLeftClick;
  private View btnRightClick;
  private View btnCenterClick;
  private View imageCDRClick;
  private View imageBAClick;
  private View imageCAAClick;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set,
   * which onCreate does before binding.
   */
  public SODADetectFinishActivity_ViewBinding(SODADetectFinishActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SODADetectFinishActivity_ViewBinding(final SODADetectFinishActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent; the description string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", Button.class);
    btnBackClick = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // rapid double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLeft, "field 'btnLeft' and method 'onViewClicked'");
    target.btnLeft = Utils.castView(view, R.id.btnLeft, "field 'btnLeft'", Button.class);
    btnLeftClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRight, "field 'btnRight' and method 'onViewClicked'");
    target.btnRight = Utils.castView(view, R.id.btnRight, "field 'btnRight'", Button.class);
    btnRightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCenter, "field 'btnCenter' and method 'onViewClicked'");
    target.btnCenter = Utils.castView(view, R.id.btnCenter, "field 'btnCenter'", Button.class);
    btnCenterClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.wExpertReport = Utils.findRequiredViewAsType(source, R.id.wExpertReport, "field 'wExpertReport'", WebView.class);
    target.textCognitiveDeclineRisk = Utils.findRequiredViewAsType(source, R.id.textCognitiveDeclineRisk, "field 'textCognitiveDeclineRisk'", TextView.class);
    target.textBrainAge = Utils.findRequiredViewAsType(source, R.id.textBrainAge, "field 'textBrainAge'", TextView.class);
    target.textCognitiveAbilityAnalysis = Utils.findRequiredViewAsType(source, R.id.textCognitiveAbilityAnalysis, "field 'textCognitiveAbilityAnalysis'", TextView.class);
    // The layout id textView35 is bound to the textCaption field.
    target.textCaption = Utils.findRequiredViewAsType(source, R.id.textView35, "field 'textCaption'", TextView.class);
    // These three ids are bound only for clicks, with no field on the activity.
    view = Utils.findRequiredView(source, R.id.imageCDR, "method 'onViewClicked'");
    imageCDRClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageBA, "method 'onViewClicked'");
    imageBAClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageCAA, "method 'onViewClicked'");
    imageCAAClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SODADetectFinishActivity target = this.target;
    // A second unbind throws, since the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.btnCenter = null;
    target.wExpertReport = null;
    target.textCognitiveDeclineRisk = null;
    target.textBrainAge = null;
    target.textCognitiveAbilityAnalysis = null;
    target.textCaption = null;

    // Listeners are removed so the retained views no longer hold the activity through their
    // handlers.
    btnBackClick.setOnClickListener(null);
    btnBackClick = null;
    btnLeftClick.setOnClickListener(null);
    btnLeftClick = null;
    btnRightClick.setOnClickListener(null);
    btnRightClick = null;
    btnCenterClick.setOnClickListener(null);
    btnCenterClick = null;
    imageCDRClick.setOnClickListener(null);
    imageCDRClick = null;
    imageBAClick.setOnClickListener(null);
    imageBAClick = null;
    imageCAAClick.setOnClickListener(null);
    imageCAAClick = null;
  }
}
