/*
 * TextWatcher that acts only after each change, showing or hiding the given icon by text length;
 * register it on the field with addTextChangedListener.
 */
package com.ixvira.ffhj.mine.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框有内容时显示清除图标，没有时隐藏
 */
public class ClearWatcherUtils implements TextWatcher {

    private final View clearIcon;

    public ClearWatcherUtils(View clearIcon) {
        this.clearIcon = clearIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift.
        clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
