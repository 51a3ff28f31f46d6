/*
 * Callbacks for the update flow; Updateialog calls only onCancelClick.
 */
package com.prinotor.util;

public interface UpdateHDialogListener {

	void onException(boolean update);
	void onResultIsUpdate(boolean update);
	void onCancelClick();
}
