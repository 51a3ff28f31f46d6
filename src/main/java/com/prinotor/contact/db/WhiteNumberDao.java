/*
 * Stores and reads address-book contacts in one SQLite table through a single shared instance
 * built on WhiteNumberDBOpenHelper. Writes build ContentValues from HContact getters under the
 * column names in Constant. Reads map each cursor row back into an HContact by column position, in
 * the order _id, name, phone, id, province, city, district, address, house number, postcode,
 * is_default, is_senderReceiver, is_updateTime, is_this, sortLetters, pinyin. addContact,
 * updateContact and updateContactUpdataTime stamp is_updateTime with the current time, and the
 * recent-contact queries sort on it, newest first.
 */
package com.prinotor.contact.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prinotor.contact.comm.Constant;
import com.prinotor.contact.model.HContact;
import com.prinotor.kuaidi.common.AddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method gets its database from the helper at call time, so no connection is held between
 * calls.
 */
public class WhiteNumberDao {

	/**
	 * Created once in the constructor and shared by all methods of the singleton.
	 */
	private WhiteNumberDBOpenHelper helper;
	Context context;
	/**
	 * The single instance; it keeps the Context passed on the first call to getInsDao.
	 */
	private static WhiteNumberDao dao;

	/**
	 * 初始化联系人数据库
	 * 
	 * @param context
	 */
	private WhiteNumberDao(Context context) {
		helper = new WhiteNumberDBOpenHelper(context);
		this.context = context;
	}

	/**
	 * 获取单例对象
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized WhiteNumberDao getInsDao(Context context) {
		// Later calls get the same instance, and the context they pass is ignored; synchronized
		// stops two threads from both creating one.
		if (dao == null) {
			dao = new WhiteNumberDao(context);
		}
		return dao;
	}

	/**
	 * 添加联系人
	 * 
	 * @param contact
	 *            添加的联系人
	 */
	@SuppressLint("NewApi")
	public void addContact(HContact contact) {
		// 得到一个可以读写的数据库
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The name is stored with every space removed; if nothing is left, the method returns
		// without inserting anything.
		if(null == contact.getAdress_name() || TextUtils.isEmpty(contact.getAdress_name().replace(" ", ""))) return;
		values.put(Constant.DB_NAME, contact.getAdress_name().replace(" ", ""));
		
		// Only leading and trailing whitespace is trimmed for this check, but every inner space is
		// removed when stored, so " 138 0000 " becomes "1380000".
		if(null == contact.getAdress_phone() || TextUtils.isEmpty(contact.getAdress_phone().trim())) return;
		values.put(Constant.DB_NUMBER, contact.getAdress_phone().replace(" ", ""));
		
		// Optional fields are put only when non-empty, so absent ones are left out of the insert.
		if(null != contact.getAdress_province() && !TextUtils.isEmpty(contact.getAdress_province())){
			values.put(Constant.DB_ADRESS_PROVINCE, contact.getAdress_province());
		}
		
		if(null != contact.getAdress_city() && !TextUtils.isEmpty(contact.getAdress_city())){
			values.put(Constant.DB_ADRESS_CITY, contact.getAdress_city());
		}
		
		if(null != contact.getAdress_district() && !TextUtils.isEmpty(contact.getAdress_district())){
			values.put(Constant.DB_ADRESS_DISTRICT, contact.getAdress_district());
		}
		
		if(null != contact.getAdress_address() && !TextUtils.isEmpty(contact.getAdress_address())){
			values.put(Constant.DB_ADRESS_ADDRESS, contact.getAdress_address());
		}
		
		// pinyin is written only together with a non-empty sortLetters value.
		if(null != contact.getSortLetters() && !TextUtils.isEmpty(contact.getSortLetters())){
			values.put(Constant.DB_SORTLETTERS, contact.getSortLetters());
			values.put(Constant.DB_PINYIN, contact.getPinyin());
		}

		if(null != contact.getAdress_poscode() && !TextUtils.isEmpty(contact.getAdress_poscode())){
			values.put(Constant.DB_ADRESS_POSTCODE, contact.getAdress_poscode());
		}
		
		// A null id is stored as an empty string rather than left out.
		values.put(Constant.DB_ADRESS_ID, (null == contact.getAdress_id()) ? "" : contact.getAdress_id());
		values.put(Constant.DB_ADRESS_AHOUSENUM, contact.getAdress_ahousenum());
		
		
		// The boolean is stored as 1 or 0, so the readers' getString(10).equals("1") always sees a
		// non-null value for rows inserted here.
		values.put(Constant.DB_IS_DEFAULT, contact.isIs_default() ? 1 : 0);
		
		values.put(Constant.DB_IS_SENDERRECEIVER, contact.getIs_senderReceiver());
		values.put(Constant.DB_IS_UPDATETIME, String.valueOf(System.currentTimeMillis()));
		values.put(Constant.DB_IS_THIS, contact.getIs_this());
		
		// The return value of insert is not checked, so a failed insert passes silently.
		db.insert(Constant.TABLE_H_CONTACT, null, values);
		db.close();
	}
	
	/**
	 * 查询电话号码是否存在
	 * @param adress_phone
	 */
	public boolean isExist(String adress_phone,String ads){
		boolean result = false;
		// Returns false without querying when the phone is null or ads is the same String object
		// as the phone.
		if(adress_phone == null || ads == adress_phone){
			return result;
		}
		// 得到一个可以读写的数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(Constant.TABLE_H_CONTACT, new String[] { Constant.DB_ADRESS_ADDRESS },
				Constant.DB_NUMBER + "=?", new String[]{adress_phone}, null, null, null);
		
		// Only the first row with this phone is compared; a later row with the same phone and a
		// matching address is never checked. ads must be non-null once a row matches, or equals
		// throws.
		if(cursor.moveToNext()){
			if(ads.equals(cursor.getString(0))){
				result = true;
			}
		}
		cursor.close();
		db.close();
		return result; 
	}
	
	/**
	 * 修改收发件人标
	 * @param contact
	 */
	public void updateContactIsenderreceiver(HContact contact){
		// 得到一个可以读写的数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constant.DB_IS_SENDERRECEIVER, contact.getIs_senderReceiver());
		// Only is_senderReceiver changes; the row is matched by the contact's _id.
		db.update(Constant.TABLE_H_CONTACT, values, Constant.DB_ID
				+ "=?", new String[] { String.valueOf(contact.get_id()) });
	}

	/**
	 * 修改默认收发件人
	 * @param contact
	 */
	public void updateContact(HContact contact){
		// 得到一个可以读写的数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constant.DB_NAME, contact.getAdress_name());
		values.put(Constant.DB_NUMBER, contact.getAdress_phone());
		values.put(Constant.DB_ADRESS_ID, contact.getAdress_id());
		values.put(Constant.DB_ADRESS_PROVINCE, contact.getAdress_province());
		values.put(Constant.DB_ADRESS_CITY, contact.getAdress_city());
		values.put(Constant.DB_ADRESS_DISTRICT, contact.getAdress_district());
		values.put(Constant.DB_ADRESS_ADDRESS, contact.getAdress_address());
		values.put(Constant.DB_ADRESS_AHOUSENUM, contact.getAdress_ahousenum());
		values.put(Constant.DB_ADRESS_POSTCODE, contact.getAdress_poscode());
		// The written rows keep is_default set to "1"; if no row has is_default=1, nothing is
		// updated.
		values.put(Constant.DB_IS_DEFAULT, "1");
		values.put(Constant.DB_IS_SENDERRECEIVER, contact.getIs_senderReceiver());
		values.put(Constant.DB_IS_UPDATETIME, String.valueOf(System.currentTimeMillis()));
		values.put(Constant.DB_IS_THIS, contact.getIs_this());
		values.put(Constant.DB_SORTLETTERS, contact.getSortLetters());
		values.put(Constant.DB_PINYIN, contact.getPinyin());
		// The target is every row currently marked is_default=1, not the row with the contact's
		// own _id. All columns but _id are overwritten with this contact's values.
		db.update(Constant.TABLE_H_CONTACT, values, "is_default=?", new String[] { "1" });
		db.close();
	}
	/**
	 * 修改时间戳
	 * @param contact
	 */
	public void updateContactUpdataTime(AddressInfo contact){
		// 得到一个可以读写的数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constant.DB_IS_UPDATETIME, String.valueOf(System.currentTimeMillis()));
		// The row is matched by AddressInfo.getId() against _id; a newer timestamp moves that row
		// up in the getLast lists.
		db.update(Constant.TABLE_H_CONTACT, values, Constant.DB_ID
				+ "=?", new String[] {  String.valueOf(contact.getId()) });
	}
	/**
	 * 获取数据库中最后10条收发件人
	 */
	public List<HContact> getLastHContacts(){
		// Returns up to ten rows of any kind, newest is_updateTime first; an empty table gives an
		// empty list.
		List<HContact>  contacts= new ArrayList<HContact>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,adress_name,adress_phone,adress_id,adress_province,adress_city,adress_district,adress_address,adress_ahousenum,adress_poscode,is_default,is_senderReceiver,is_updateTime,is_this,sortLetters,pinyin from " + Constant.TABLE_H_CONTACT + " order by is_updateTime desc limit 10 offset ?;",
				new String[] { "0" });
		HContact contact = null;
		while (cursor.moveToNext()) {
			contact = new HContact();
			contact.set_id(cursor.getInt(0));
			contact.setAdress_name(cursor.getString(1));
			contact.setAdress_phone(cursor.getString(2));
			contact.setAdress_id(cursor.getString(3));
			contact.setAdress_province(cursor.getString(4));
			contact.setAdress_city(cursor.getString(5));
			contact.setAdress_district(cursor.getString(6));
			contact.setAdress_address(cursor.getString(7));
			contact.setAdress_ahousenum(cursor.getString(8));
			contact.setAdress_poscode(cursor.getString(9));
			// A row whose is_default is NULL makes this line throw.
			contact.setIs_default(cursor.getString(10).equals("1"));
			contact.setIs_senderReceiver(cursor.getString(11));
			contact.setIs_updateTime(cursor.getString(12));
			contact.setIs_this(cursor.getString(13));
			contact.setSortLetters(cursor.getString(14));
			contact.setPinyin(cursor.getString(15));
			contacts.add(contact);
		}
		cursor.close();
		db.close();
		return contacts;
	}
	
	/**
	 * Like getLastHContacts, but only rows whose is_senderReceiver equals "2".
	 */
	public List<HContact> getLastReceiverHContacts(){
		List<HContact>  contacts= new ArrayList<HContact>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,adress_name,adress_phone,adress_id,adress_province,adress_city,adress_district,adress_address,adress_ahousenum,adress_poscode,is_default,is_senderReceiver,is_updateTime,is_this,sortLetters,pinyin from " + Constant.TABLE_H_CONTACT + " where is_senderReceiver=? order by is_updateTime desc limit 10 offset ?;",
				new String[] { "2","0" });
		HContact contact = null;
		while (cursor.moveToNext()) {
			contact = new HContact();
			contact.set_id(cursor.getInt(0));
			contact.setAdress_name(cursor.getString(1));
			contact.setAdress_phone(cursor.getString(2));
			contact.setAdress_id(cursor.getString(3));
			contact.setAdress_province(cursor.getString(4));
			contact.setAdress_city(cursor.getString(5));
			contact.setAdress_district(cursor.getString(6));
			contact.setAdress_address(cursor.getString(7));
			contact.setAdress_ahousenum(cursor.getString(8));
			contact.setAdress_poscode(cursor.getString(9));
			contact.setIs_default(cursor.getString(10).equals("1"));
			contact.setIs_senderReceiver(cursor.getString(11));
			contact.setIs_updateTime(cursor.getString(12));
			contact.setIs_this(cursor.getString(13));
			contact.setSortLetters(cursor.getString(14));
			contact.setPinyin(cursor.getString(15));
			contacts.add(contact);
		}
		cursor.close();
		db.close();
		return contacts;
	}
	
	/**
	 * Like getLastHContacts, but only rows whose is_senderReceiver equals "1".
	 */
	public List<HContact> getLastSenderHContacts(){
		List<HContact>  contacts= new ArrayList<HContact>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,adress_name,adress_phone,adress_id,adress_province,adress_city,adress_district,adress_address,adress_ahousenum,adress_poscode,is_default,is_senderReceiver,is_updateTime,is_this,sortLetters,pinyin from " + Constant.TABLE_H_CONTACT + " where is_senderReceiver=? order by is_updateTime desc limit 10 offset ?;",
				new String[] { "1","0" });
		HContact contact = null;
		while (cursor.moveToNext()) {
			contact = new HContact();
			contact.set_id(cursor.getInt(0));
			contact.setAdress_name(cursor.getString(1));
			contact.setAdress_phone(cursor.getString(2));
			contact.setAdress_id(cursor.getString(3));
			contact.setAdress_province(cursor.getString(4));
			contact.setAdress_city(cursor.getString(5));
			contact.setAdress_district(cursor.getString(6));
			contact.setAdress_address(cursor.getString(7));
			contact.setAdress_ahousenum(cursor.getString(8));
			contact.setAdress_poscode(cursor.getString(9));
			contact.setIs_default(cursor.getString(10).equals("1"));
			contact.setIs_senderReceiver(cursor.getString(11));
			contact.setIs_updateTime(cursor.getString(12));
			contact.setIs_this(cursor.getString(13));
			contact.setSortLetters(cursor.getString(14));
			contact.setPinyin(cursor.getString(15));
			contacts.add(contact);
		}
		cursor.close();
		db.close();
		return contacts;
	}
	
	
	/**
	 * 查询数据库中所有的数据
	 * @return
	 */
	public List<HContact> queryAllContact(){
		List<HContact>  contacts= new ArrayList<HContact>();
		// 得到一个可以读写的数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(Constant.TABLE_H_CONTACT, new String[] { Constant.DB_ID,Constant.DB_NAME,Constant.DB_NUMBER,
				Constant.DB_ADRESS_ID,Constant.DB_ADRESS_PROVINCE,Constant.DB_ADRESS_CITY,Constant.DB_ADRESS_DISTRICT,Constant.DB_ADRESS_ADDRESS,
				Constant.DB_ADRESS_AHOUSENUM, Constant.DB_ADRESS_POSTCODE, Constant.DB_IS_DEFAULT,Constant.DB_IS_SENDERRECEIVER,Constant.DB_IS_UPDATETIME,Constant.DB_IS_THIS,Constant.DB_SORTLETTERS,Constant.DB_PINYIN },
				Constant.DB_SORTLETTERS +" <> ?" ,  new String[] {"*"}, null, null, Constant.DB_PINYIN + " ASC");
		HContact contact = null;
		while (cursor.moveToNext()) {
			contact = new HContact();
			contact.set_id(cursor.getInt(0));
			contact.setAdress_name(cursor.getString(1));
			contact.setAdress_phone(cursor.getString(2));
			contact.setAdress_id(cursor.getString(3));
			contact.setAdress_province(cursor.getString(4));
			contact.setAdress_city(cursor.getString(5));
			contact.setAdress_district(cursor.getString(6));
			contact.setAdress_address(cursor.getString(7));
			contact.setAdress_ahousenum(cursor.getString(8));
			contact.setAdress_poscode(cursor.getString(9));
			contact.setIs_default(cursor.getString(10).equals("1"));
			contact.setIs_senderReceiver(cursor.getString(11));
			contact.setIs_updateTime(cursor.getString(12));
			contact.setIs_this(cursor.getString(13));
			contact.setSortLetters(cursor.getString(14));
			contact.setPinyin(cursor.getString(15));
			contacts.add(contact);
		}
		cursor.close();
		db.close();
		return contacts;
	}
	
	/**
	 * 根据关键字查询
	 * @param keyWord
	 * @return
	 */
	public List<HContact> queryByKeyword(String keyWord){
		// Single quotes are doubled so the keyword stays inside each quoted LIKE literal; % and _
		// in the keyword still act as LIKE wildcards. keyWord must not be null.
		String escapedKeyword =keyWord.replace("'", "''");
		List<HContact>  contacts= new ArrayList<HContact>();
		// 得到一个可以读写的数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(Constant.TABLE_H_CONTACT, new String[] { Constant.DB_ID,Constant.DB_NAME,Constant.DB_NUMBER,
				Constant.DB_ADRESS_ID,Constant.DB_ADRESS_PROVINCE,Constant.DB_ADRESS_CITY,Constant.DB_ADRESS_DISTRICT,Constant.DB_ADRESS_ADDRESS,
				Constant.DB_ADRESS_AHOUSENUM, Constant.DB_ADRESS_POSTCODE, Constant.DB_IS_DEFAULT,Constant.DB_IS_SENDERRECEIVER,Constant.DB_IS_UPDATETIME,Constant.DB_IS_THIS,Constant.DB_SORTLETTERS,Constant.DB_PINYIN },
				Constant.DB_NAME +" like '%" + escapedKeyword + "%' or " + Constant.DB_NUMBER +" like '%" + escapedKeyword + "%' or " + Constant.DB_ADRESS_PROVINCE +" like '%" + escapedKeyword + "%' or "  + Constant.DB_ADRESS_CITY +" like '%" + escapedKeyword + "%' or " + Constant.DB_ADRESS_DISTRICT +" like '%" + escapedKeyword + "%' or " + Constant.DB_ADRESS_ADDRESS +" like '%" + escapedKeyword + "%' or " + Constant.DB_ADRESS_AHOUSENUM +" like '%" + escapedKeyword + "%' or " + Constant.DB_ADRESS_POSTCODE +" like '%" + escapedKeyword + "%' or " + Constant.DB_SORTLETTERS +" like '%" + escapedKeyword + "%' or " + Constant.DB_PINYIN +" like '%" + escapedKeyword + "%'" ,  null, null, null, Constant.DB_ID + " desc");				
		
		HContact contact = null;
		while (cursor.moveToNext()) {
			contact = new HContact();
			contact.set_id(cursor.getInt(0));
			contact.setAdress_name(cursor.getString(1));
			contact.setAdress_phone(cursor.getString(2));
			contact.setAdress_id(cursor.getString(3));
			contact.setAdress_province(cursor.getString(4));
			contact.setAdress_city(cursor.getString(5));
			contact.setAdress_district(cursor.getString(6));
			contact.setAdress_address(cursor.getString(7));
			contact.setAdress_ahousenum(cursor.getString(8));
			contact.setAdress_poscode(cursor.getString(9));
			contact.setIs_default(cursor.getString(10).equals("1"));
			contact.setIs_senderReceiver(cursor.getString(11));
			contact.setIs_updateTime(cursor.getString(12));
			contact.setIs_this(cursor.getString(13));
			contact.setSortLetters(cursor.getString(14));
			contact.setPinyin(cursor.getString(15));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}
	
	
	/**
	 * 查询数据列数
	 * @return
	 */
	public int getContactCount(){
		int count = 0;
	    SQLiteDatabase db = helper.getReadableDatabase();
	    final String query = "select count(*) from "+Constant.TABLE_H_CONTACT+";";
	    Cursor cursor = db.rawQuery(query, null);
	    // count(*) always returns exactly one row, so the loop runs once.
	    while (cursor.moveToNext()) {
	    	count = cursor.getInt(0);
		}
	    cursor.close();
	    db.close();
	    return count;
	}
	
	
	/**
	 * 获取数据库中最后一条数据
	 */
	public HContact getLastHContact(){
		HContact contact = new HContact();
		SQLiteDatabase db = helper.getReadableDatabase();
		// select * reads columns by the table's own column order, so the positions below depend on
		// the table's definition rather than on an explicit column list.
		Cursor cursor = db.rawQuery("select * from " + Constant.TABLE_H_CONTACT,
				new String[] {});
		// Takes the last row the cursor returns; on an empty table the fresh HContact made above
		// is returned with no fields set.
		if (cursor.moveToLast()) {
			contact = new HContact();
			contact.set_id(cursor.getInt(0));
			contact.setAdress_name(cursor.getString(1));
			contact.setAdress_phone(cursor.getString(2));
			contact.setAdress_id(cursor.getString(3));
			contact.setAdress_province(cursor.getString(4));
			contact.setAdress_city(cursor.getString(5));
			contact.setAdress_district(cursor.getString(6));
			contact.setAdress_address(cursor.getString(7));
			contact.setAdress_ahousenum(cursor.getString(8));
			contact.setAdress_poscode(cursor.getString(9));
			contact.setIs_default(cursor.getString(10).equals("1"));
			contact.setIs_senderReceiver(cursor.getString(11));
			contact.setIs_updateTime(cursor.getString(12));
			contact.setIs_this(cursor.getString(13));
			contact.setSortLetters(cursor.getString(14));
			contact.setPinyin(cursor.getString(15));
		}
		cursor.close();
		return contact;
	}
	/**
	 * 获取数据库中默认寄件人
	 * @return
	 */

	public HContact  getDefultHContact(){
		HContact contact = new HContact();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,adress_name,adress_phone,adress_id,adress_province,adress_city,adress_district,adress_address,adress_ahousenum,adress_poscode,is_default,is_senderReceiver,is_updateTime,is_this,sortLetters,pinyin from " + Constant.TABLE_H_CONTACT + " where is_default=?;",
				new String[] { "1" });
		// If several rows have is_default=1, the last one in cursor order is taken; with none, an
		// empty HContact is returned.
		if (cursor.moveToLast()) {
			contact = new HContact();
			contact.set_id(cursor.getInt(0));
			contact.setAdress_name(cursor.getString(1));
			contact.setAdress_phone(cursor.getString(2));
			contact.setAdress_id(cursor.getString(3));
			contact.setAdress_province(cursor.getString(4));
			contact.setAdress_city(cursor.getString(5));
			contact.setAdress_district(cursor.getString(6));
			contact.setAdress_address(cursor.getString(7));
			contact.setAdress_ahousenum(cursor.getString(8));
			contact.setAdress_poscode(cursor.getString(9));
			contact.setIs_default(cursor.getString(10).equals("1"));
			contact.setIs_senderReceiver(cursor.getString(11));
			contact.setIs_updateTime(cursor.getString(12));
			contact.setIs_this(cursor.getString(13));
			contact.setSortLetters(cursor.getString(14));
			contact.setPinyin(cursor.getString(15));
		}
		cursor.close();
		return contact;
	}

	/**
	 * 清空联系人表
	 */
	public void DeleteWhiteNumberDB() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row but keeps the table, so later inserts and queries still work.
		db.execSQL("DELETE FROM  " + Constant.TABLE_H_CONTACT);

	}

}
