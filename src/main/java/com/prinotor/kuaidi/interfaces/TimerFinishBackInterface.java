/*
 * Declares a callback with one method, finish(), which takes no arguments and returns nothing.
 */
package com.prinotor.kuaidi.interfaces;

public interface TimerFinishBackInterface {
	void finish();
}
