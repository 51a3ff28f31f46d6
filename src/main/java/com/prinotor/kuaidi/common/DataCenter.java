/*
 * Keeps app-wide state in a single lazily created instance: the context, token, profile text, the
 * parcel items being prepared, and postcode and city tables read from raw resources. loadPostCode
 * and loadCityList each start a background thread that fills a list. Until those threads finish,
 * postCode and cityList can be empty or only partly filled.
 */
package com.prinotor.kuaidi.common;

import android.content.Context;

import com.prinotor.kuaidi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DataCenter {
	static  DataCenter		mSelf  = null;
	public Context mContext;
	public String token;
	public String zfbCallbakAddress;			//zhi fu bao

	/**
	 * Rows are appended by doLoadPostCode and never cleared here, so each load call adds another
	 * copy.
	 */
	ArrayList<AddressInfoBase> postCodeList= null;
	public ArrayList<String> cityList = null;				// city list loaded from file
	
	public String signature = "";			// user's signature
	public String gender = "";				// user's gender
	public ArrayList<StuffInfo> stuffList = new ArrayList<StuffInfo>();	// photos and weights of the parcel being prepared
	
	private DataCenter()
	{
		postCodeList = new ArrayList<AddressInfoBase>();
	}
	
	/** Forgets the parcel being prepared. */
	public void restStuff()
	{
		stuffList.clear();
	}
	
	static public DataCenter getInstance()
	{
		if (mSelf == null)
			mSelf = new DataCenter();
		return mSelf;
	}
	
	/**
	 * Scans for the first block of rows with this province and city, taking each block row's code.
	 * It stops at a district match or at the first row after the block, so one city's rows must be
	 * adjacent. For rows (A,X,d1,100), (A,X,d2,200), (B,Y,d3,300): district d2 gives 200, an
	 * unknown d9 also gives 200 as the block's last code, and an unmatched city gives "".
	 */
	public String postCode(String province, String city, String district)
	{
		String code = "";
		boolean foundPC = false;
		for (int i = 0; i < postCodeList.size(); i++)
		{
			AddressInfoBase curInfo = postCodeList.get(i);
			if (curInfo.getProvince().equals(province) && curInfo.getCity().equals(city))
			{
				code = curInfo.getPostCode();
				foundPC = true;
	
				if (curInfo.district.equals(district))
				{
					code = curInfo.getPostCode();
					break;
				}
			}
			else if (foundPC == true)
				break;			// it should have found the code beforehand
		}
		
		return code;
	}
	
	// load postcode data from raw file
	public void loadPostCode(final Context context) {
		new Thread(new Runnable() {      
		    public void run() {   
		    	doLoadPostCode(context);
		    }    
		}).start();
	}
	
	void doLoadPostCode(Context context) {
		try
		{
			InputStream is = context.getResources().openRawResource(R.raw.postcode);
			InputStreamReader inputStreamReader = null;  
			
			inputStreamReader = new InputStreamReader(is, "utf-8"); 
			BufferedReader reader = new BufferedReader(inputStreamReader);  
			
			String line;  
			try {
				while ((line = reader.readLine()) != null)
				{
					if (line != null)
					{
						String[] address = line.split("\t");
						// Only tab-separated lines with exactly four fields (province, city,
						// district, code) become rows; other lines are skipped.
						if (address.length == 4)
						{
							AddressInfoBase info = new AddressInfoBase();
							info.setProvince(address[0]);
							info.setCity(address[1]);
							info.setDistrict(address[2]);
							info.setPostCode(address[3]);
							postCodeList.add(info);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			// These closes sit after the inner catch, so they run even when reading fails partway.
			reader.close();
			inputStreamReader.close();
			is.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// load city list data from raw file
	public void loadCityList(final Context context) {
		new Thread(new Runnable() {      
		    public void run() {   
		    	doLoadCityList(context);
		    }    
		}).start();
	}
	
	void doLoadCityList(Context context) {
		try
		{
			// A new list replaces the old one before reading, so readers see it grow while the
			// thread runs.
			cityList = new ArrayList<String>();
			InputStream is = context.getResources().openRawResource(R.raw.cityname);
			InputStreamReader inputStreamReader = null;  
			
			inputStreamReader = new InputStreamReader(is, "utf-8"); 
			BufferedReader reader = new BufferedReader(inputStreamReader);  
			
			String line;  
			try {
				while ((line = reader.readLine()) != null)
				{
					if (line != null && line.length() > 0)
					{
						if (line.length() == 2)
							line = line.substring(1);			// two-character lines keep only the second character
						cityList.add(line);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader.close();
			inputStreamReader.close();
			is.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
