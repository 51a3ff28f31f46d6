/*
 * Holds the contact table's name and its column names as shared string constants, so that
 * ContentValues keys and the SQL built in WhiteNumberDao use the same spellings. Each value is the
 * literal name used in the database, so changing one changes what every query reads and writes.
 */
package com.prinotor.contact.comm;

public class Constant {

	public static final String TABLE_H_CONTACT = "h_contact";
	
	public static final String DB_ID = "_id";
	public static final String DB_NAME = "adress_name";
	
    public static final String DB_NUMBER = "adress_phone";
    
    public static final String DB_ADRESS_ID = "adress_id";
    public static final String DB_ADRESS_PROVINCE = "adress_province";
    public static final String DB_ADRESS_CITY = "adress_city";
    public static final String DB_ADRESS_DISTRICT = "adress_district";
    public static final String DB_ADRESS_ADDRESS = "adress_address";
    public static final String DB_ADRESS_AHOUSENUM = "adress_ahousenum";
    public static final String DB_ADRESS_POSTCODE = "adress_poscode";
    
    //List sort
    public static final String DB_SORTLETTERS = "sortLetters";
    public static final String DB_PINYIN = "pinyin";
    
    //Is_default
    public static final String DB_IS_DEFAULT = "is_default";
    
    /**
     * WhiteNumberDao filters this column on the strings "1" and "2" in its recent-sender and
     * recent-receiver queries.
     */
    public static final String DB_IS_SENDERRECEIVER = "is_senderReceiver";
    
    /**
     * Written as current epoch milliseconds in decimal string form.
     */
    public static final String DB_IS_UPDATETIME = "is_updateTime";
    
    public static final String DB_IS_THIS = "is_this";
   
    
    
    
}
