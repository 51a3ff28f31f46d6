/*
 * Loads every address-book row once from WhiteNumberDao, sorts it, and keeps it in contacts, while
 * shown holds the subset the list displays. Each edit of the filter box rebuilds shown from
 * contacts, so the sort order is kept. ContactAdapter draws shown with a letter header on the
 * first row of each group, and the side bar scrolls to the first shown row of the touched letter.
 * A tap copies the row into an AddressInfo for VerifyAddressActivity.
 */
package com.prinotor.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.kuaidi.BaseActivity;
import com.prinotor.kuaidi.R;
import com.prinotor.kuaidi.SelectCitySideBar;
import com.prinotor.kuaidi.VerifyAddressActivity;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.kuaidi.common.AddressInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录：本地保存的地址按拼音 A-Z 排列，可按姓名、电话、拼音筛选。点选一条后与“最近”列表一样交给
 * VerifyAddressActivity 确认，保存后由 closeJbAllActivity 关闭本页。
 */
public class ContactActivity extends BaseActivity {
	/**
	 * Full sorted list, left unchanged after OnActCreate; filter always rebuilds shown from it.
	 */
	private List<HContact> contacts;
	/**
	 * Adapter positions, item clicks and side-bar jumps all index this list, not contacts.
	 */
	private List<HContact> shown = new ArrayList<HContact>();
	private ContactAdapter adapter;
	private ListView listView;
	private TextView letterDialog;

	/**
	 * A single shared instance so removeCallbacks can cancel a pending hide; the letter stays up
	 * 500 ms after the last touch.
	 */
	private Runnable hideLetter = new Runnable() {
		@Override
		public void run() {
			letterDialog.setVisibility(View.GONE);
		}
	};

	@Override
	public int getLayout() {
		return R.layout.activity_contact;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		TitleName("通讯录");
		ZMApplication.getInstance().addJbActivity(getLocalClassName(), this);

		contacts = WhiteNumberDao.getInsDao(getApplicationContext()).queryAllContact();
		// A-Z 在前，"#" 在后；同一字母内按拼音
		Collections.sort(contacts, new Comparator<HContact>() {
			@Override
			public int compare(HContact a, HContact b) {
				// Only "#" versus any other letter picks the group; inside each group rows order
				// by pinyin, case ignored, so "li" comes before "ZS". Headers in getView and the
				// side-bar jump need equal letters next to each other, which holds where a row's
				// letter is the first character of its pinyin.
				boolean aOther = "#".equals(a.getSortLetters());
				boolean bOther = "#".equals(b.getSortLetters());
				if (aOther != bOther) {
					return aOther ? 1 : -1;
				}
				return text(a.getPinyin()).compareToIgnoreCase(text(b.getPinyin()));
			}
		});
		// Starts unfiltered, matching the empty filter box.
		shown.addAll(contacts);

		listView = (ListView) findViewById(R.id.country_lvcountry);
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts rows of shown, so the tapped row is picked correctly after
				// filtering.
				pick(shown.get(position));
			}
		});

		EditText filterEdit = (EditText) findViewById(R.id.filter_edit);
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The key is trimmed and lower-cased once here; filter lower-cases name and pinyin
				// to match, but not the phone.
				filter(s.toString().trim().toLowerCase());
			}
		});

		letterDialog = (TextView) findViewById(R.id.dialog);
		SelectCitySideBar sideBar = (SelectCitySideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SelectCitySideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letterDialog.setText(s);
				letterDialog.setVisibility(View.VISIBLE);
				// Removing first and reposting restarts the 500 ms timer instead of stacking
				// hides.
				letterDialog.removeCallbacks(hideLetter);
				letterDialog.postDelayed(hideLetter, 500);
				// Linear search for the first shown row with exactly this letter; if none is
				// shown, for example because it was filtered out, the list stays where it is.
				for (int i = 0; i < shown.size(); i++) {
					if (s.equals(shown.get(i).getSortLetters())) {
						listView.setSelection(i);
						break;
					}
				}
			}
		});
	}

	/**
	 * An empty key keeps every row; otherwise a row stays when name, phone or pinyin contains the
	 * key, so "zs" matches pinyin "ZS".
	 */
	private void filter(String key) {
		shown.clear();
		for (HContact c : contacts) {
			if (key.length() == 0 || text(c.getAdress_name()).toLowerCase().contains(key)
					|| text(c.getAdress_phone()).contains(key)
					|| text(c.getPinyin()).toLowerCase().contains(key)) {
				shown.add(c);
			}
		}
		// Needed because shown is changed in place and the ListView would otherwise keep drawing
		// stale rows.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies the row's fields and its _id into an AddressInfo passed under the extra
	 * "addressinfo".
	 */
	private void pick(HContact c) {
		AddressInfo info = new AddressInfo();
		info.setName(c.getAdress_name());
		info.setPhoneNo(c.getAdress_phone());
		info.setProvince(c.getAdress_province());
		info.setCity(c.getAdress_city());
		info.setDistrict(c.getAdress_district());
		info.setStreet(c.getAdress_address());
		info.setBuildingNo(c.getAdress_ahousenum());
		info.setPostCode(c.getAdress_poscode());
		info.setId(c.get_id());
		Intent intent = new Intent(this, VerifyAddressActivity.class);
		intent.putExtra("addressinfo", info);
		startActivity(intent);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void OnViewClick(View v) {
	}

	/**
	 * Reads shown directly; the item id is just the position.
	 */
	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row keeps its old header visibility, which is why both branches below
				// set it.
				convertView = getLayoutInflater().inflate(R.layout.item, parent, false);
			}
			HContact c = shown.get(position);
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			// A header shows on the first row and wherever the letter differs from the row above,
			// so letters A, A, B give headers at rows 0 and 2.
			String letter = text(c.getSortLetters());
			// 每个字母的第一行显示字母标题
			if (position == 0 || !letter.equals(text(shown.get(position - 1).getSortLetters()))) {
				catalog.setText(letter);
				catalog.setVisibility(View.VISIBLE);
			} else {
				catalog.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.num)).setText(text(c.getAdress_name())
					+ "  " + text(c.getAdress_phone()));
			((TextView) convertView.findViewById(R.id.ads)).setText(text(c.getAdress_province())
					+ text(c.getAdress_city()) + text(c.getAdress_district())
					+ text(c.getAdress_address()) + text(c.getAdress_ahousenum()));
			return convertView;
		}
	}
}
