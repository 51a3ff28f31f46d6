package com.prinotor.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.prinotor.kuaidi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district wheels (ids province, city, couny) filled from the postcode table
 * R.raw.postcode (province TAB city TAB district TAB postcode, the rows DataCenter.postCode
 * searches), so every choice has a postcode. Changing the province refills the cities, changing
 * the city refills the districts. For a municipality (province equal to city) the province value
 * is "", so the callers show and split "北京市朝阳区" rather than "北京市北京市朝阳区".
 */
public class CityPicker extends LinearLayout {

	/** Rows of R.raw.postcode with exactly four fields, read once. */
	private static List<String[]> sRows;

	private NumberPicker mProvince;
	private NumberPicker mCity;
	private NumberPicker mCouny;
	private List<String> mProvinces;
	private List<String> mCities;
	private List<String> mCounies;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		if (sRows == null) {
			sRows = load(context);
		}
		mProvince = wheel(context, R.id.province);
		mCity = wheel(context, R.id.city);
		mCouny = wheel(context, R.id.couny);
		mProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillCities();
			}
		});
		mCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillCounies();
			}
		});
		mProvinces = distinct(0, null, null);
		show(mProvince, mProvinces);
		fillCities();
	}

	private static List<String[]> load(Context context) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			InputStream is = context.getResources().openRawResource(R.raw.postcode);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields.length == 4) {
					rows.add(fields);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}

	/** The distinct values of column col, in table order, among rows matching province/city when given. */
	private static List<String> distinct(int col, String province, String city) {
		List<String> values = new ArrayList<String>();
		for (String[] row : sRows) {
			if ((province == null || row[0].equals(province)) && (city == null || row[1].equals(city))
					&& !values.contains(row[col])) {
				values.add(row[col]);
			}
		}
		return values;
	}

	private NumberPicker wheel(Context context, int id) {
		NumberPicker picker = new NumberPicker(context);
		picker.setId(id);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		addView(picker, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private static void show(NumberPicker picker, List<String> values) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setValue(0);
		picker.setMaxValue(Math.max(0, values.size() - 1));
		picker.setDisplayedValues(values.isEmpty() ? new String[] { "" } : values.toArray(new String[values.size()]));
	}

	private static String value(NumberPicker picker, List<String> values) {
		return values.isEmpty() ? "" : values.get(picker.getValue());
	}

	private void fillCities() {
		mCities = distinct(1, value(mProvince, mProvinces), null);
		show(mCity, mCities);
		fillCounies();
	}

	private void fillCounies() {
		mCounies = distinct(2, value(mProvince, mProvinces), value(mCity, mCities));
		show(mCouny, mCounies);
	}

	public String getprovinceValue() {
		String province = value(mProvince, mProvinces);
		return province.equals(getCityValue()) ? "" : province;
	}

	public String getCityValue() {
		return value(mCity, mCities);
	}

	public String getCounyValue() {
		return value(mCouny, mCounies);
	}
}
