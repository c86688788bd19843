package com.dalbelix.xiniucloud.study.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalbelix.xiniucloud.R;

/**
 * Links each RecyclerHolder field to its view in the row layout, and clears the fields again on
 * unbind.
 */
public class StudyBillboardAdapter$RecyclerHolder_ViewBinding implements Unbinder {
  private StudyBillboardAdapter.RecyclerHolder target;

  @UiThread
  public StudyBillboardAdapter$RecyclerHolder_ViewBinding(StudyBillboardAdapter.RecyclerHolder target,
      View source) {
    this.target = target;

    // Each lookup is required. A missing id, or a view of another type, fails here when the holder
    // is built rather than later at bind time.
    target.tv_id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_id'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_xiniu_id = Utils.findRequiredViewAsType(source, R.id.tv_xiniu_id, "field 'tv_xiniu_id'", TextView.class);
    target.tv_department = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'tv_department'", TextView.class);
    target.tv_curriculum = Utils.findRequiredViewAsType(source, R.id.tv_curriculum, "field 'tv_curriculum'", TextView.class);
    target.tv_credit = Utils.findRequiredViewAsType(source, R.id.tv_credit, "field 'tv_credit'", TextView.class);
    target.tv_ranking = Utils.findRequiredViewAsType(source, R.id.tv_ranking, "field 'tv_ranking'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudyBillboardAdapter.RecyclerHolder target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_id = null;
    target.tv_name = null;
    target.tv_xiniu_id = null;
    target.tv_department = null;
    target.tv_curriculum = null;
    target.tv_credit = null;
    target.tv_ranking = null;
  }
}
