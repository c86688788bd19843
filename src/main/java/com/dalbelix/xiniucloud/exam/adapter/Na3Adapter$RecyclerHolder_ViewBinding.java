package com.dalbelix.xiniucloud.exam.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalbelix.xiniucloud.R;

/**
 * Binds the holder's answer box. findRequiredViewAsType throws if the layout lacks R.id.ed_answer
 * or that view is not an EditText.
 */
public class Na3Adapter$RecyclerHolder_ViewBinding implements Unbinder {
  private Na3Adapter.RecyclerHolder target;

  @UiThread
  public Na3Adapter$RecyclerHolder_ViewBinding(Na3Adapter.RecyclerHolder target, View source) {
    this.target = target;

    target.ed_answer = Utils.findRequiredViewAsType(source, R.id.ed_answer, "field 'ed_answer'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the target is cleared on the first call.
    Na3Adapter.RecyclerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ed_answer = null;
  }
}
