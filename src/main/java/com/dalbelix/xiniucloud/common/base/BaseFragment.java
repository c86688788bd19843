/*
 * Base for fragments: onCreateView inflates the layout from getContentViewResId and binds
 * ButterKnife to it. onActivityCreated then stores the host activity and hides the title bar's
 * back button. The title and view helpers search inside fragmentView, so they work only once
 * onCreateView has run.
 */
package com.dalbelix.xiniucloud.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalbelix.xiniucloud.R;

public abstract class BaseFragment extends BaseLogFragment {

    public Activity mContext;
    public Unbinder unbinder;//用于绑定
    public abstract int getContentViewResId();
    protected View fragmentView;
    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // Runs after onCreateView, so fragmentView is set when setTitleLeft looks up the back
        // button. Subclasses show it again by calling setTitleLeft(true).
        setTitleLeft(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(getContentViewResId(), container, false);
        unbinder = ButterKnife.bind(this,fragmentView);
        return fragmentView;
    }
    public void setTitleLeft(boolean ishow_left){
        View view = fragmentView.findViewById(R.id.ab_back);
        if(view!=null){
            if(ishow_left){
                view.setVisibility(View.VISIBLE);
            }else {
                view.setVisibility(View.GONE);
            }
        }
    }
    public void setTitle(String title) {
        View view = fragmentView.findViewById(R.id.ab_title);
        if(view!=null){
            // If the ab_title view is not a TextView, the cast throws, the stack trace is printed
            // and the title stays unchanged.
            try {
                TextView titleTv=(TextView)view;
                titleTv.setText(title);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public String getText(TextView tv) {
        if (tv == null) return "";
        return tv.getText().toString().trim();
    }
    public boolean isEmpty(TextView tv) {
        if (tv == null) return true;
        String text = getText(tv);
        return TextUtils.isEmpty(text);
    }
    public void startTo(Class mclass){
        Intent intent = new Intent(mContext, mclass);
        mContext.startActivity(intent);
    }
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the inflated view.
        if (fragmentView != null) {
            return fragmentView.findViewById(id);
        }
        return null;
    }
}
