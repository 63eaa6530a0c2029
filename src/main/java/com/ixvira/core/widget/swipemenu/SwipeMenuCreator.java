/*
 * Callback given a SwipeMenu to fill with items.
 */
package com.ixvira.core.widget.swipemenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
