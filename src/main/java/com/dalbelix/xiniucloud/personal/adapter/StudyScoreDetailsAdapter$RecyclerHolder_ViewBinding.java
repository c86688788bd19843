package com.dalbelix.xiniucloud.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalbelix.xiniucloud.R;

/**
 * Binds the six TextViews of a RecyclerHolder from its item view and clears them again on unbind.
 */
public class StudyScoreDetailsAdapter$RecyclerHolder_ViewBinding implements Unbinder {
  private StudyScoreDetailsAdapter.RecyclerHolder target;

  @UiThread
  public StudyScoreDetailsAdapter$RecyclerHolder_ViewBinding(
      StudyScoreDetailsAdapter.RecyclerHolder target, View source) {
    this.target = target;

    // Each lookup throws if the item layout lacks the id or the view there is not a TextView.
    target.tv_id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_id'", TextView.class);
    target.tv_kj_code = Utils.findRequiredViewAsType(source, R.id.tv_kj_code, "field 'tv_kj_code'", TextView.class);
    target.tv_kj_name = Utils.findRequiredViewAsType(source, R.id.tv_kj_name, "field 'tv_kj_name'", TextView.class);
    target.tv_exam_time = Utils.findRequiredViewAsType(source, R.id.tv_exam_time, "field 'tv_exam_time'", TextView.class);
    target.tv_teacher = Utils.findRequiredViewAsType(source, R.id.tv_teacher, "field 'tv_teacher'", TextView.class);
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudyScoreDetailsAdapter.RecyclerHolder target = this.target;
    // unbind may run only once per binding; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the item views.
    target.tv_id = null;
    target.tv_kj_code = null;
    target.tv_kj_name = null;
    target.tv_exam_time = null;
    target.tv_teacher = null;
    target.tv_score = null;
  }
}
