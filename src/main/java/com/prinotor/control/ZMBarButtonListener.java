/*
 * Callback for a bar button press, given the pressed view.
 */
package com.prinotor.control;

import android.view.View;

public interface ZMBarButtonListener {
	public void onClick(View v);
}
