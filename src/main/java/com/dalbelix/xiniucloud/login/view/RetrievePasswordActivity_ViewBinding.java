package com.dalbelix.xiniucloud.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalbelix.xiniucloud.R;

public class RetrievePasswordActivity_ViewBinding implements Unbinder {
  private RetrievePasswordActivity target;

  private View view2131296435;

  private View view2131296736;

  private View view2131296616;

  @UiThread
  public RetrievePasswordActivity_ViewBinding(RetrievePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RetrievePasswordActivity_ViewBinding(final RetrievePasswordActivity target,
      View source) {
    this.target = target;

    View view;
    target.mEdPhone = Utils.findRequiredViewAsType(source, R.id.ed_phone, "field 'mEdPhone'", EditText.class);
    target.mEdImgCode = Utils.findRequiredViewAsType(source, R.id.ed_img_code, "field 'mEdImgCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_code, "field 'mImgCode' and method 'onViewClicked'");
    target.mImgCode = Utils.castView(view, R.id.img_code, "field 'mImgCode'", ImageView.class);
    view2131296435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mEdPhoneCode = Utils.findRequiredViewAsType(source, R.id.ed_phone_code, "field 'mEdPhoneCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_phone, "field 'mTvPhone' and method 'onViewClicked'");
    target.mTvPhone = Utils.castView(view, R.id.tv_phone, "field 'mTvPhone'", TextView.class);
    view2131296736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mEdPsw = Utils.findRequiredViewAsType(source, R.id.ed_psw, "field 'mEdPsw'", EditText.class);
    target.mEdPsw2 = Utils.findRequiredViewAsType(source, R.id.ed_psw_2, "field 'mEdPsw2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sign_in_button, "field 'mSignInButton' and method 'onViewClicked'");
    target.mSignInButton = Utils.castView(view, R.id.sign_in_button, "field 'mSignInButton'", Button.class);
    view2131296616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RetrievePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdPhone = null;
    target.mEdImgCode = null;
    target.mImgCode = null;
    target.mEdPhoneCode = null;
    target.mTvPhone = null;
    target.mEdPsw = null;
    target.mEdPsw2 = null;
    target.mSignInButton = null;

    view2131296435.setOnClickListener(null);
    view2131296435 = null;
    view2131296736.setOnClickListener(null);
    view2131296736 = null;
    view2131296616.setOnClickListener(null);
    view2131296616 = null;
  }
}
