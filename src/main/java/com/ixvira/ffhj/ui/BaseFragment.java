/*
 * Abstract base for support fragments that fills shared fields once the host activity exists and
 * defers subclass setup to init(). init() runs the first time onHiddenChanged reports the fragment
 * as shown, guarded by isFirstInit, and hiding the fragment clears logCache. findViewById and
 * isLogin read fields set in onActivityCreated, so they must not be called before it.
 */
package com.ixvira.ffhj.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvira.ffhj.HjApplication;

import java.util.HashSet;

public abstract class BaseFragment extends Fragment {
    public static final String ARG_APPLICATION = "application";
    protected String pageName;

    protected Activity mActivity;
    protected HjApplication mContext;
    protected LayoutInflater mLayoutInflater;
    protected View mView;
    protected boolean isFirstInit = true;
    /**
     * 用于存放日志缓存数据
     */
    protected HashSet<Object> logCache = new HashSet<Object>();

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mView = getView();
        mActivity = getActivity();
        mLayoutInflater = LayoutInflater.from(mActivity);
        // The cast requires the application class to be HjApplication, otherwise it throws
        // ClassCastException.
        mContext = (HjApplication) mActivity.getApplicationContext();
    }

    public abstract void init();

    public View findViewById(int id) {
        // mView comes from getView() in onActivityCreated, so calling this earlier throws
        // NullPointerException.
        return mView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // onHiddenChanged fires only when the hidden state changes, so a fragment added
            // visible and never hidden does not reach init() through this path.
            if (isFirstInit) {
                isFirstInit = false;
                init();
            }
        } else {
            logCache.clear();
        }

    }

    public boolean isLogin() {
        // A userId above zero counts as logged in; zero or negative means anonymous.
        return mContext.userId > 0;
    }


}
