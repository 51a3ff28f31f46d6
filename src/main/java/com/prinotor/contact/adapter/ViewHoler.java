/*
 * Package-private holder for a row's time and content text views.
 */
package com.prinotor.contact.adapter;

import android.widget.TextView;

class ViewHoler {
    TextView tvTime;
    TextView tvContent;
}
