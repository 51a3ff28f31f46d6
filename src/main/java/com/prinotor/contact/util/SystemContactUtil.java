package com.prinotor.contact.util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.prinotor.contact.model.HContact;

/**
 * Reads a contact picked from the phone's contacts (ACTION_PICK on ContactsContract.Contacts).
 */
public class SystemContactUtil {

	/**
	 * @param contactCursor the picked ContactsContract.Contacts row, already on its first row
	 * @return the contact's display name and its first phone number (spaces, dashes and a +86
	 *         prefix removed); the phone is "" when the contact has none
	 */
	public static HContact getContactPhone(Activity activity, Cursor contactCursor) {
		HContact contact = new HContact();
		String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
		contact.setAdress_name(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		String phone = "";
		if (contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
			Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { id }, null);
			if (phones != null) {
				if (phones.moveToFirst()) {
					phone = phones.getString(0);
				}
				phones.close();
			}
		}
		if (phone == null) {
			phone = "";
		}
		phone = phone.replace(" ", "").replace("-", "");
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		contact.setAdress_phone(phone);
		return contact;
	}
}
