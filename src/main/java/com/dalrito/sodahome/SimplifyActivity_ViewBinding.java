/*
 * Connects SimplifyActivity's annotated fields to the inflated views and routes clicks on the two
 * icons and the settings text to its onClick. The constructor looks up each view by id under
 * source, with Utils failing if a required view is missing. It keeps the clickable views so unbind
 * can detach their listeners. unbind clears the activity's fields and listeners and may run only
 * once.
 */
package com.dalrito.sodahome;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SimplifyActivity_ViewBinding implements Unbinder {
    private SimplifyActivity target;

    /**
     * Held only so unbind can remove the listeners set on these views.
     */
    private View imageIcon1Click;
    private View imageIcon2Click;
    private View btnSettingClick;

    public SimplifyActivity_ViewBinding(SimplifyActivity target) {
        // Searches from the window's decor view, so the activity's layout must already be set, as
        // onCreate does before binding.
        this(target, target.getWindow().getDecorView());
    }

    public SimplifyActivity_ViewBinding(final SimplifyActivity target, View source) {
        this.target = target;

        target.imageBg1 = Utils.findRequiredViewAsType(source, R.id.imageBg1, "field 'imageBg1'", ImageView.class);
        View view;
        // findRequiredView then castView, instead of findRequiredViewAsType, because the untyped
        // view is also needed for the listener.
        view = Utils.findRequiredView(source, R.id.imageIcon1, "field 'imageIcon1' and method 'onClick'");
        target.imageIcon1 = Utils.castView(view, R.id.imageIcon1, "field 'imageIcon1'", ImageView.class);
        imageIcon1Click = view;
        // DebouncingOnClickListener drops a click that follows another too quickly, then forwards
        // to the activity's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.icon_name1 = Utils.findRequiredViewAsType(source, R.id.icon_name1, "field 'icon_name1'", TextView.class);
        target.imageBg2 = Utils.findRequiredViewAsType(source, R.id.imageBg2, "field 'imageBg2'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.imageIcon2, "field 'imageIcon2' and method 'onClick'");
        target.imageIcon2 = Utils.castView(view, R.id.imageIcon2, "field 'imageIcon2'", ImageView.class);
        imageIcon2Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.icon_name2 = Utils.findRequiredViewAsType(source, R.id.icon_name2, "field 'icon_name2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnSetting, "field 'btnSetting' and method 'onClick'");
        target.btnSetting = Utils.castView(view, R.id.btnSetting, "field 'btnSetting'", TextView.class);
        btnSettingClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SimplifyActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageBg1 = null;
        target.imageIcon1 = null;
        target.icon_name1 = null;
        target.imageBg2 = null;
        target.imageIcon2 = null;
        target.icon_name2 = null;
        target.btnSetting = null;

        // Detaching the listeners drops their references to the activity.
        imageIcon1Click.setOnClickListener(null);
        imageIcon1Click = null;
        imageIcon2Click.setOnClickListener(null);
        imageIcon2Click = null;
        btnSettingClick.setOnClickListener(null);
        btnSettingClick = null;
    }
}
