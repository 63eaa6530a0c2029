/*
 * Switches between a fixed set of fragments when the checked button in a RadioGroup changes, by
 * hiding the old fragment and showing the new one. The constructor hides every fragment except
 * index 0 and starts listening on the group. onCheckedChanged turns the checked id into the
 * child's position, which must match the fragment's position in the array. currentTab is the one
 * piece of state shared by these steps and the getters.
 */
package com.ixvira.core.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

/**
 * 用于重复利用fragment实现tab功能，不需要关注FragmentTransaction的处理
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private Fragment[] fragments;
    private RadioGroup rgs;
    private FragmentActivity fragmentActivity;
    private int currentTab = -1;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
    private FragmentManager manager;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, Fragment[] fragments, RadioGroup rgs) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        init();
    }

    public void init() {
        manager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Index 0 stays visible and becomes the current tab; nothing else is shown.
        for (int i = 0; i < fragments.length; i++) {
            if (i != 0) {
                ft.hide(fragments[i]);
            }
        }
        currentTab = 0;
        ft.commit();
        // 设置监听事件
        rgs.setOnCheckedChangeListener(this);
    }

    public void doTransaction(int checkIndex, RadioGroup group, int checkedId) {
        // Choosing the tab already shown does nothing, so no transaction or lifecycle call is
        // made.
        if (checkIndex != currentTab) {
            Fragment fragment = fragments[checkIndex];
            FragmentTransaction ft = obtainFragmentTransaction(checkIndex);
            // The fragments' onPause and onResume are called directly, before the transaction
            // commits.
            fragments[currentTab].onPause(); // 暂停当前tab
            fragment.onResume(); // 启动目标tab的onResume()
            ft.hide(fragments[currentTab]).show(fragment).commit();
            currentTab = checkIndex;
            // Runs after currentTab is updated, so it receives the new index.
            if (onRgsExtraCheckedChangedListener != null) {
                onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, currentTab);
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every child is counted, radio or not; a checkedId of -1, as after clearing the group,
        // matches none and changes nothing.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                doTransaction(i, group, checkedId);
            }
        }
    }

    private void showTab(int idx, FragmentTransaction trans) {
        currentTab = idx;
    }

    /**
     * 获得一个新的FragmentTransaction实例.
     */
    private FragmentTransaction obtainFragmentTransaction(int idx) {
        return manager.beginTransaction();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Fragment getCurrentFragment() {
        return fragments[currentTab];
    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    /**
     * RadioGroup除了Fragment切换事件外的额外事件
     */
    public static class OnRgsExtraCheckedChangedListener {
        /**
         * Does nothing by default; subclass and override it to react to tab changes.
         */
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
        }

    }

}
