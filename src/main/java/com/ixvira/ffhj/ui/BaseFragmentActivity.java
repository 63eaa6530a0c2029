/*
 * Base for support-library activities: onCreate caches the application object, resources, layout
 * inflater and the intent's extras in protected fields, so subclasses can use them after
 * super.onCreate.
 */
package com.ixvira.ffhj.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.ixvira.ffhj.HjApplication;

public class BaseFragmentActivity extends FragmentActivity {
    protected static final String PAGE_TYPE = "activity";
    protected String pageName;
    protected HjApplication mContext;
    protected Resources mResources;
    protected LayoutInflater mLayoutInflater;
    protected Bundle mExtras;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (HjApplication) getApplicationContext();
        mResources = getResources();
        mLayoutInflater = getLayoutInflater();
        // mExtras is null when the launching intent has no extras.
        mExtras = this.getIntent().getExtras();
    }
}
