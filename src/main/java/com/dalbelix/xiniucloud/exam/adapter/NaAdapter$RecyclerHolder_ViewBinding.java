package com.dalbelix.xiniucloud.exam.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalbelix.xiniucloud.R;

/**
 * Binds all eleven views of a question row. Each lookup throws if its id is missing from the
 * layout or has another view type, so the layout and these holder fields must change together.
 */
public class NaAdapter$RecyclerHolder_ViewBinding implements Unbinder {
  private NaAdapter.RecyclerHolder target;

  @UiThread
  public NaAdapter$RecyclerHolder_ViewBinding(NaAdapter.RecyclerHolder target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", WebView.class);
    target.tv_bg = Utils.findRequiredViewAsType(source, R.id.tv_bg, "field 'tv_bg'", TextView.class);
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    target.ll_main = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'll_main'", LinearLayout.class);
    target.tv_title_no = Utils.findRequiredViewAsType(source, R.id.tv_title_no, "field 'tv_title_no'", TextView.class);
    target.tv_exam_no = Utils.findRequiredViewAsType(source, R.id.tv_exam_no, "field 'tv_exam_no'", TextView.class);
    target.tv_exam_type = Utils.findRequiredViewAsType(source, R.id.tv_exam_type, "field 'tv_exam_type'", TextView.class);
    target.tv_credits = Utils.findRequiredViewAsType(source, R.id.tv_credits, "field 'tv_credits'", TextView.class);
    target.is_answer = Utils.findRequiredViewAsType(source, R.id.is_answer, "field 'is_answer'", TextView.class);
    target.ed_answer = Utils.findRequiredViewAsType(source, R.id.ed_answer, "field 'ed_answer'", EditText.class);
  }

  /**
   * Must run at most once, because the target is cleared first and a repeat call hits the
   * exception. Nulling each field drops the holder's references to the row views. Subclasses
   * overriding this must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    NaAdapter.RecyclerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.title = null;
    target.tv_bg = null;
    target.ll_title = null;
    target.ll_main = null;
    target.tv_title_no = null;
    target.tv_exam_no = null;
    target.tv_exam_type = null;
    target.tv_credits = null;
    target.is_answer = null;
    target.ed_answer = null;
  }
}
