/*
 * Only forwards both constructors to CompoundButton, so checked-state toggling, drawing and
 * styling come from the superclass and XML attributes.
 */
package com.ixvira.core.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 可选中的标签，点击时切换选中状态
 */
public class TagView extends CompoundButton {

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
