/*
 * Callback interface that fills in the SwipeMenu passed to create.
 */
package com.prinotor.view.swipemenulistview;

/**
 * 滑动菜单
 *
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
