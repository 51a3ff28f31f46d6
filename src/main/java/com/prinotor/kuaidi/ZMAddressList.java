/*
 * A ListView that shows addresses grouped under titles. setData pairs titles with data by index,
 * turns each AddressInfo into a three-field map and wraps each group in a SimpleAdapter.
 * SeparatedListAdapter flattens these sections into one list in which each section takes a header
 * row followed by its rows.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prinotor.kuaidi.common.AddressInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ZMAddressList extends ListView {
	public static final String[] itemField = { "name", "phone", "address1" };
	public static final String TITLE = "title";
	Context context;
	public ZMAddressList(Context context) {
		super(context);
		init(context);
	}

	public ZMAddressList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZMAddressList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * data needs at least as many groups as there are titles, and group i is shown under title i.
	 * A new adapter replaces the old one on each call.
	 */
	public void setData(List<String> titles, List<List<AddressInfo>> data) {
		SeparatedListAdapter adapter = new SeparatedListAdapter(context);

		for (int i = 0; i < titles.size(); i++) {
			String title = titles.get(i);
			List<AddressInfo> infos = data.get(i);
			List<Map<String, ?>> items = new LinkedList<Map<String, ?>>();
			for (AddressInfo info : infos) {
				items.add(createItem(info));
			}
			adapter.addSection(title, new SimpleAdapter(context, items, R.layout.address_list_item, itemField, new int[] { R.id.name, R.id.phone,
					R.id.address1 }));
		}

		this.setAdapter(adapter);
	}

	void init(Context context) {
		this.context = context;
	}

	/**
	 * The name falls back to the building number when empty. The province is dropped when it
	 * equals the city, so city "A" in province "A" gives "A" plus district plus street.
	 */
	private Map<String, ?> createItem(AddressInfo info) {
		Map<String, String> item = new HashMap<String, String>();
		if(info.getName().length() == 0) {
			item.put(itemField[0], info.getBuildingNo());
		} else {
			item.put(itemField[0], info.getName());
			info.getBuildingNo();
		}
		item.put(itemField[1], info.getPhoneNo());
		String city = info.getCity();
		String province = info.getProvince();
		if(province.equals(city)) {
			item.put(itemField[2], city+info.getDistrict() + info.getStreet());
		} else {
			item.put(itemField[2], province+city+info.getDistrict() + info.getStreet());
		}
			return item;
	}
    public class SeparatedListAdapter extends BaseAdapter
    {    		
    	  /**
    	   * LinkedHashMap keeps insertion order, so the order of sections matches the order of
    	   * headers, which getView indexes by section number.
    	   */
    	  public Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
    	  public final static int TYPE_SECTION_HEADER=0;
    	  public ArrayAdapter<String> headers;
    	  public SeparatedListAdapter(Context context) {
    	    super();
    	    init(context);
    	  }
    	  
    	  void init(Context context) {
    		  headers = new ArrayAdapter<String>(context,R.layout.address_list_header);
    	  }
    	  
    	  public void addSection(String section, Adapter adapter) {
    	    headers.add(section);
    	    sections.put(section,adapter);
    	  }
    	  
    	  @Override
    	  public Object getItem(int position) {
    	    // Each section takes its item count plus one positions. For example, with sections of
    	    // 2 and 3 items, position 0 is the first title, 1–2 are its rows, 3 is the second
    	    // title, 4–6 are its rows, and 7 or more gives null.
    	    for(Object section:this.sections.keySet()) {
    	    	Adapter adapter = sections.get(section);
    	    	int size = adapter.getCount()+1;
    	    	
    	    	// check if position inside this section 
    	    	if(position == 0) return section;
    	    	if(position<size) return adapter.getItem(position-1); 
    	    	
    	    	// otherwise jump into next section
    	    	position -= size;
    	    }
    	    return null;
    	  }
    	  
    	  @Override
    	  public int getCount() 
    	  {   	    
    	    // total together all sections, plus one for each section header
    	    int total = 0;
    	    for(Adapter adapter:this.sections.values())
    	      total += adapter.getCount() + 1; 
    	    return total;
    	  }
    	  /**
    	   * Type 0 is for headers, and each section's types follow after those of earlier
    	   * sections. Two SimpleAdapters with one type each give 3 types: headers 0, first-section
    	   * rows 1 and second-section rows 2.
    	   */
    	  public int getViewTypeCount(){
    	    // assume that headers count as one, then total all sections
    	    int total = 1;
    	    for(Adapter adapter:this.sections.values()) 
    	    	total += adapter.getViewTypeCount();
    	    return total;
    	  }
    	  public int getItemViewType(int position){
    	    int type=1;
    	    for(Object section:this.sections.keySet()) {
    	      Adapter adapter = sections.get(section);
    	      int size = adapter.getCount()+1;
    	      if(position == 0) {
    	    	  return TYPE_SECTION_HEADER;
    	      }
    	      if(position < size) {
    	    	  return type + adapter.getItemViewType(position-1);
    	      }
    	      // otherwise jump into next section
    	      position -= size;
    	      type+=adapter.getViewTypeCount();
    	    }
    	    return -1;
    	    
    	  }
    	  @Override
    	  public boolean areAllItemsEnabled(){
    		  return false;  
    	  }
    	  
    	  @Override
    	  public boolean isEnabled(int position) 
    	  {
    	    // Header rows cannot be selected or clicked.
    	    return (getItemViewType(position)!=TYPE_SECTION_HEADER);
    	  }
    	  
    	  @Override
    	  public View getView(int position, View convertView, ViewGroup parent) 
    	  {
    	    int sectionnum=0;
    	    for(Object section:this.sections.keySet()) 
    	    {
    	      Adapter adapter = sections.get(section);
    	      int size = adapter.getCount() + 1;
    	      // The header view is taken from headers at this section's index, which relies on
    	      // headers and sections having been filled in the same order.
    	      if(position == 0) return headers.getView(sectionnum, convertView, parent);
    	      if(position < size) return adapter.getView(position-1, convertView, parent);
    	      
    	      // otherwise jump into next section
    	      position -= size;
    	      sectionnum++;
    	    }
    	    return null;
    	  }
    	  
    	  @Override
    	  public long getItemId(int position) 
    	  {
    	    // The id is simply the flattened position, headers included.
    	    return position;
    	  }
    }

}
