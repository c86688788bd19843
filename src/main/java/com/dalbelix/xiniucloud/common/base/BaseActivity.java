/*
 * Base for app activities. onCreate sets window options, inflates the layout a subclass names in
 * getContentViewResId, registers with AppContext, binds ButterKnife views and hooks up an optional
 * title bar. It calls initData last, so subclasses can use bound views there. Helpers read trimmed
 * text, check login through AppData and read Intent extras with defaults, and onDestroy undoes the
 * binding and the registration.
 */
package com.dalbelix.xiniucloud.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalbelix.xiniucloud.AppContext;
import com.dalbelix.xiniucloud.AppData;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.login.view.LoginActivity;

import java.io.Serializable;

public abstract class BaseActivity  extends AppCompatActivity {

    public BaseActivity mContext;

    public abstract void initData();
    /**
     * 获取当前页面的contentView Id
     */
    public abstract int getContentViewResId();
    protected Unbinder mBinder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature request must come before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(this.getContentViewResId());
        mContext = this;
        AppContext.getInstance().addActivity(this);
        // Binding runs after setContentView so the views exist, and before initData so subclasses
        // find them assigned.
        mBinder= ButterKnife.bind(mContext);    //建立绑定关系
        findView();
        initData();
    }
    private ImageView ab_back;
    private TextView ab_title;
    /**
     * Layouts without a title bar return null for both ids, so every title helper checks for null
     * first.
     */
    private void findView(){
        ab_back = findViewById(R.id.ab_back);
        if(ab_back!=null){
            ab_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.finish();
                }
            });
        }
        ab_title=findViewById(R.id.ab_title);
    }
    public void setTitleLeft(boolean isshow){
        if(ab_back!=null){
            if(isshow){
                ab_back.setVisibility(View.VISIBLE);
            }else {
                ab_back.setVisibility(View.GONE);
            }
        }
    }
    public void setTitle(String title) {
        // A null or empty title is ignored, keeping whatever text the layout already shows.
        if(ab_title!=null&&!StringUtils.isEmpty(title)){
            ab_title.setText(title);
        }
    }
    public String getText(TextView tv) {
        if (tv == null) return "";
        return tv.getText().toString().trim();
    }
    public boolean isEmpty(TextView tv) {
        if (tv == null) return true;
        // The text is trimmed first, so a field holding only spaces counts as empty.
        String text = getText(tv);
        return TextUtils.isEmpty(text);
    }
    public boolean isLogin(boolean startToLoginView) {
        // Logged in means AppData yields a non-empty user id. With startToLoginView true,
        // LoginActivity opens on top and this activity stays.
        if(TextUtils.isEmpty(AppData.getInstance().getUserId())){
            if(startToLoginView){
                Intent intent = new Intent(BaseActivity.this.mContext, LoginActivity.class);
                startActivity(intent);
            }
            
            return false;
        }
        return true;
    }
    public int getInt(String key) {
        Intent intent = getIntent();
        // Missing extras fall back to 0 here, "" in getString and null in getSerializable.
        return intent != null && intent.hasExtra(key) ? intent.getIntExtra(key, 0) : 0;
    }
    public String getString(String key) {
        Intent intent = getIntent();
        return intent != null && intent.hasExtra(key) ? intent.getStringExtra(key) : "";
    }
    public Serializable getSerializable(String key) {
        Intent intent = getIntent();
        return intent != null && intent.hasExtra(key) ? intent.getSerializableExtra(key) : null;
    }
    public void startTo(Class mclass){
        Intent intent = new Intent(mContext, mclass);
        mContext.startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        mBinder.unbind();
        AppContext.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
