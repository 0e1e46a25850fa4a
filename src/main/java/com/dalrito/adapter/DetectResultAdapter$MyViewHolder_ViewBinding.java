/*
 * Butter Knife binding for DetectResultAdapter.MyViewHolder. The constructor fills the holder's
 * three TextView fields from the row view by id. unbind clears those fields again and drops the
 * target, so a second unbind is refused.
 */
package com.dalrito.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soda.health.R;

public class DetectResultAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private DetectResultAdapter.MyViewHolder target;

  public DetectResultAdapter$MyViewHolder_ViewBinding(DetectResultAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not a
    // TextView; the quoted string names the field in that error.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.textRight = Utils.findRequiredViewAsType(source, R.id.textRight, "field 'textRight'", TextView.class);
    target.textLeft = Utils.findRequiredViewAsType(source, R.id.textLeft, "field 'textLeft'", TextView.class);
  }

  @Override
  public void unbind() {
    DetectResultAdapter.MyViewHolder target = this.target;
    // The target reference is the only state; nulling it below makes any repeat call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
    target.textRight = null;
    target.textLeft = null;
  }
}
