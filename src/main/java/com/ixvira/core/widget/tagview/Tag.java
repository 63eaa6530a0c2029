/*
 * Holder for one tag: its position, label text, attached payload and checked state.
 */
package com.ixvira.core.widget.tagview;

public class Tag {
    public int index;
    public String title;
    public Object data;
    public boolean isChecked;
}
