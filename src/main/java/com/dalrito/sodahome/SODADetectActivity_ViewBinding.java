/*
 * Binds `SODADetectActivity`'s view fields by id inside the window's decor view or a given root,
 * and routes clicks on `btnBack`, `btnDetectResult` and `txtStart` to `onViewClicked` through
 * ButterKnife's debouncing listener. The clickable views are kept so that `unbind` can detach
 * their listeners and null every field.
 */
package com.dalrito.sodahome;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SODADetectActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by `unbind`; null means the bindings are already released.
     */
    private SODADetectActivity target;

    /**
     * Held only so `unbind` can remove the click listener from the same view it was set on.
     */
    private View btnBackClickView;
    private View btnDetectResultClickView;
    private View txtStartClickView;

    /**
     * Uses the activity's decor view as the root, so the content view must already be set when
     * this runs.
     */
    public SODADetectActivity_ViewBinding(SODADetectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SODADetectActivity_ViewBinding(final SODADetectActivity target, View source) {
        this.target = target;

        View view;
        // The description text names the field and method that depend on the view. It becomes part
        // of the error raised when the id is absent.
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onViewClicked'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", Button.class);
        btnBackClickView = view;
        // The debouncing listener drops rapid repeat clicks, so `onViewClicked` does not start two
        // games or two dialogs from one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDetectResult, "field 'btnDetectResult' and method 'onViewClicked'");
        target.btnDetectResult = Utils.castView(view, R.id.btnDetectResult, "field 'btnDetectResult'", Button.class);
        btnDetectResultClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // These views have no click handler, so they are found and cast in one step and not kept
        // for `unbind`.
        target.imgDetectIcon = Utils.findRequiredViewAsType(source, R.id.imgDetectIcon, "field 'imgDetectIcon'", ImageView.class);
        target.txtDetectName = Utils.findRequiredViewAsType(source, R.id.txtDetectName, "field 'txtDetectName'", TextView.class);
        target.txtDetectInfo = Utils.findRequiredViewAsType(source, R.id.txtDetectInfo, "field 'txtDetectInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txtStart, "field 'txtStart' and method 'onViewClicked'");
        target.txtStart = Utils.castView(view, R.id.txtStart, "field 'txtStart'", TextView.class);
        txtStartClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.detectProject = Utils.findRequiredViewAsType(source, R.id.detectProject, "field 'detectProject'", LinearLayout.class);
        target.step_ll = Utils.findRequiredViewAsType(source, R.id.step_ll, "field 'step_ll'", LinearLayout.class);
        target.step01 = Utils.findRequiredViewAsType(source, R.id.step01, "field 'step01'", TextView.class);
        target.step02 = Utils.findRequiredViewAsType(source, R.id.step02, "field 'step02'", TextView.class);
        target.step03 = Utils.findRequiredViewAsType(source, R.id.step03, "field 'step03'", TextView.class);
    }

    @Override
    public void unbind() {
        SODADetectActivity target = this.target;
        // A second `unbind` throws rather than clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fields releases the activity's references to views.
        target.btnBack = null;
        target.btnDetectResult = null;
        target.imgDetectIcon = null;
        target.txtDetectName = null;
        target.txtDetectInfo = null;
        target.txtStart = null;
        target.detectProject = null;
        target.step_ll = null;
        target.step01 = null;
        target.step02 = null;
        target.step03 = null;

        // Removes the listeners that point back to the target before the stored views are dropped.
        btnBackClickView.setOnClickListener(null);
        btnBackClickView = null;
        btnDetectResultClickView.setOnClickListener(null);
        btnDetectResultClickView = null;
        txtStartClickView.setOnClickListener(null);
        txtStartClickView = null;
    }
}
