/*
 * Ordered list of SwipeMenuItem entries, filled through addMenuItem.
 */
package com.ixvira.core.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项左滑后露出的菜单
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }
}
