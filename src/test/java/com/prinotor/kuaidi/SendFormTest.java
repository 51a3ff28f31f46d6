/*
 * Drives the send form and the address screens end to end under Robolectric: each test builds real
 * activities, clicks their views and follows the intents they start, using the Screens helpers.
 * Before every test the server from Screens.server() is reset and the address book table is
 * emptied. Answers from worker threads reach a screen only when the main looper is idled, so
 * clicks are followed by idle() or Screens.idleUntil before anything is asserted. Popups are
 * reached through lastWindow and list contents through rows(), and login goes over HTTP to the
 * same server.
 */
package com.prinotor.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.contact.util.SortUtil;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.model.PackageInfo;
import com.prinotor.model.UserInfo;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.view.picker.TimerPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/** The send form and the address screens. */
@RunWith(RobolectricTestRunner.class)
public class SendFormTest {
	/**
	 * Reset in setUp; tests read its interval times, sent codes and per-phone user records to
	 * check what the app uploaded.
	 */
	private StubServer server;
	private Context app;

	/**
	 * Runs before each test so every test starts from an emptied server and address book.
	 */
	@Before
	public void setUp() {
		server = Screens.server();
		app = RuntimeEnvironment.getApplication();
		// the address book outlives a test (its helper is a singleton)
		WhiteNumberDao.getInsDao(app).DeleteWhiteNumberDB();
	}

	@Test
	public void sendFormFillsBothRowsTakesAPhotoAndAPickupTimeThenConfirms() throws Exception {
		// Logging in first makes the later confirm open the courier choice rather than the login
		// screen.
		login("13800138000");
		saveContact("王寄件", "13800138000", "北京市", "北京市", "朝阳区", "建国路1号", "1");
		// The sender row is filled while the form is set up, so it can be read straight after
		// setup().
		SelectAddressActivity form = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		// the newest sender of the address book fills the sender row
		assertTrue(text(form, R.id.sendPackage_tvLeftAddress).startsWith("王寄件 13800138000"));
		// the intervals come from the server: the end is the start plus the default interval (or 23:59)
		Screens.idleUntil(new Callable<Boolean>() {
			// The app learns the default interval from the server asynchronously; waiting here
			// makes the end-time check use the server's value.
			public Boolean call() {
				return ZMApplication.getInstance().defaultIntervalTime == server.defaultIntervalTime;
			}
		});
		// defaultIntervalTime is added as seconds. For example, at 10:30 with 3600 the expected
		// end is 11:30, which is 690 minutes.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.SECOND, server.defaultIntervalTime);
		// The end label is read as "HH:MM" through minutes().
		String endText = text(form, R.id.sendPackage_tvEndCall);
		// If the interval crosses midnight, the label must read 23:59. Otherwise it may differ
		// from the expected minute by one, which allows for the clock passing a minute boundary
		// since the form was set up.
		assertTrue(endText, end.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
				? endText.equals("23:59") : Math.abs(minutes(endText) - (end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE))) <= 1);

		// the recipient row is filled from the recipient screen
		form.findViewById(R.id.sendPackage_tvRightAddress).performClick();
		// The click only starts an intent; Screens.open builds the named activity from it, as the
		// system would.
		ReceivingAddressActivity receiving = Screens.open(Screens.nextStarted());
		type(receiving, R.id.receivingAddress_zmetName, "李收件");
		type(receiving, R.id.receivingAddress_zmetPhoneNo, "13900139000");
		receiving.findViewById(R.id.receivingAddress_zmetCity).performClick();
		// The region picker is a popup window, so it is found as the last view added to the window
		// manager, not inside the activity.
		View region = lastWindow(receiving);
		((NumberPicker) region.findViewById(R.id.couny)).setValue(3);
		region.findViewById(R.id.btn_confirm_citypicker).performClick();
		// The postcode is filled from the picked region without typing; value 3 of the district
		// picker is expected to give this code and the district asserted below.
		assertEquals("100080", text(receiving, R.id.receivingAddress_zmetZipCode));
		type(receiving, R.id.receivingAddress_zmetStreet, "中关村大街2号");
		receiving.findViewById(R.id.receivingAddress_zmbtnOK).performClick();
		// Idling delivers the recipient screen's result back to the form before its row is read.
		idle();
		assertTrue(text(form, R.id.sendPackage_tvRightAddress).contains("海淀区\n中关村大街2号"));

		// a photo from the camera (Android hands its file to the media scanner first)
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		form.findViewById(R.id.sendPackage_ImageCameraOption).performClick();
		// The photo popup offers a camera choice and an album choice; this one starts a capture
		// for result.
		lastWindow(form).findViewById(R.id.takePhoto_popupwindow_uploadphoto).performClick();
		// The capture intent carries the file the camera should write.
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		// The file is written before the result is delivered, as a camera app would; the result
		// itself carries no data.
		writePhoto(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, form.findViewById(R.id.sendPackage_ImgPhoto).getVisibility());
		// The stored photoUrl must name an existing file; the wait allows for it being written
		// after the result is handled.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new File((String) SharedPreferencesUtils.getParam(app, "photoUrl", "")).isFile();
			}
		});

		// the start can't be earlier than now
		form.findViewById(R.id.sendPackage_llStartCall).performClick();
		// The lowest hour offered for the start is the current hour.
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
				((NumberPicker) lastWindow(form).findViewById(R.id.pickerTimer_Hour)).getMinValue());
		// Confirming without changing anything keeps the start at the current time, which the form
		// labels 现在.
		lastWindow(form).findViewById(R.id.popupwindow_timerpicker_tv_confirm).performClick();
		assertEquals("现在", text(form, R.id.sendPackage_tvStartCall));
		// the end time can't be earlier than the start plus the least interval
		form.findViewById(R.id.sendPackage_llEndCall).performClick();
		View timer = lastWindow(form);
		NumberPicker hours = (NumberPicker) timer.findViewById(R.id.pickerTimer_Hour);
		// The least interval, in seconds, gives the lowest end hour.
		Calendar least = Calendar.getInstance();
		least.add(Calendar.SECOND, server.leastIntervalTime);
		// When that interval runs past midnight the lowest-hour check is skipped, since the picker
		// works within one day.
		if (least.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			assertEquals(least.get(Calendar.HOUR_OF_DAY), hours.getMinValue());
		}
		hours.setValue(23);
		((TimerPicker) timer.findViewById(R.id.popupwindow_timerpicker_picker)).setMinuteInitialValue("59");
		timer.findViewById(R.id.popupwindow_timerpicker_tv_confirm).performClick();
		assertEquals("23:59", text(form, R.id.sendPackage_tvEndCall));

		// confirm: logged in, the courier choice opens with the package
		form.findViewById(R.id.sendPackage_tvConfim).performClick();
		// Confirming while logged in goes straight to the courier choice.
		assertEquals(SelectExpressActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// The package is stored as a JSON array in preferences; the first element is the one just
		// built.
		PackageInfo info = JSON.parseArray((String) SharedPreferencesUtils.getParam(app, "pakageinfo", ""), PackageInfo.class).get(0);
		assertEquals("王寄件", info.shipperName);
		assertEquals("李收件", info.recipientName);
		assertEquals("海淀区", info.recipientDistrict);
		assertEquals("100080", info.recipientPostalCode);
		// The photo taken earlier is referenced by a local file that must still exist.
		assertTrue(new File(info.iconlocalName).exists());
		// The end picked above is kept on the application as well as in the label.
		assertEquals(23L, ZMApplication.getInstance().endDateDataBean.getHour());

		// logged out, the login opens first with the sender's phone
		ZMApplication.getInstance().Logout();
		form.findViewById(R.id.sendPackage_tvConfim).performClick();
		// After logout, confirm opens the login instead, carrying the sender's phone as the
		// "phone" extra.
		Intent login = Screens.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13800138000", login.getStringExtra("phone"));

		// a photo from the album on another form
		File photo = writePhoto(new File(app.getCacheDir(), "parcel.png").getPath());
		// A fresh form, so the album result is checked apart from the camera photo above.
		form = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		form.findViewById(R.id.sendPackage_ImageCameraOption).performClick();
		lastWindow(form).findViewById(R.id.locationPhoto_popupwindow_uploadphoto).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album answers with the picked file's Uri as the result data.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, form.findViewById(R.id.sendPackage_ImgPhoto).getVisibility());
		assertTrue(new File((String) SharedPreferencesUtils.getParam(app, "photoUrl", "")).isFile());
	}

	@Test
	public void cityListAndAddressBookPagesShowWhenStarted() throws Exception {
		// The city list is loaded in the background; the city screen is built only once it holds
		// the cities.
		Screens.idleUntil(citiesLoaded());
		// nothing starts them, but they are in the manifest
		app.getPackageManager().getActivityInfo(new ComponentName(app, SelectCityActivity.class), 0);
		app.getPackageManager().getActivityInfo(new ComponentName(app, AddressBookActivity.class), 0);
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		// More than 30 rows shows the loaded cities reached the adapter.
		assertTrue(list.getAdapter().getCount() > 30);
		assertTrue(Screens.texts(cities.getWindow().getDecorView()).contains("寄往哪里"));
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		assertTrue(Screens.texts(book.getWindow().getDecorView()).contains("通讯录"));
	}

	@Test
	public void senderAddressListsRecentAndNearbyPlacesAndAPickOpensItsCheck() throws Exception {
		// The recent addresses shown are the user's saved contacts, so a login comes first.
		login("13800138000");
		saveContact("李旧", "13700137000", "北京市", "北京市", "朝阳区", "建国路1号", "1");
		// Keeps the two saves apart in time; the recent list below is expected newest first.
		Thread.sleep(5);
		saveContact("王新", "13600136000", "北京市", "北京市", "海淀区", "中关村2号", "2");
		// A location before the address screen opens gives it a point to search nearby places
		// from.
		moveTo(39.9215, 116.4431);
		SelectAddressActivity form = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		form.findViewById(R.id.sendPackage_tvSendPeople).performClick();
		AddressActivity address = Screens.open(Screens.nextStarted());
		final ListView list = (ListView) address.findViewById(R.id.address_ZMAddressList);
		// Seven rows are expected: rows 1 and 2 are the two saved contacts and rows 4 to 6 are
		// nearby places.
		Screens.idleUntil(count(list, 7));
		assertTrue(rows(list).get(1).startsWith("王新") && rows(list).get(2).startsWith("李旧"));
		// Kept as text so the later wait can tell when the nearby places have changed.
		final String nearby = rows(list).subList(4, 7).toString();
		assertTrue(nearby, nearby.contains("北京市朝阳区中心"));
		// moving east 4 km brings new nearby places
		moveTo(39.9215, 116.4931);
		// The wait holds until the count is back to 7 with different nearby rows, so a list being
		// rebuilt is not mistaken for the result.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 7 && !rows(list).subList(4, 7).toString().equals(nearby);
			}
		});

		// an older recent address, confirmed unchanged, becomes the sender and moves to the top
		shadowOf(list).performItemClick(2);
		VerifyAddressActivity verify = Screens.open(Screens.nextStarted());
		assertEquals("李旧", text(verify, R.id.verifyaddress_zmetName));
		assertEquals("北京市朝阳区", text(verify, R.id.verifyaddress_zmetCity));
		verify.findViewById(R.id.verifyaddress_zmbtnOK).performClick();
		idle();
		// Confirming the check closes both the check and the address list, returning to the form.
		assertTrue(verify.isFinishing() && address.isFinishing());
		assertTrue(text(form, R.id.sendPackage_tvLeftAddress).startsWith("李旧 13700137000"));
		form.findViewById(R.id.sendPackage_tvSendPeople).performClick();
		// Reopening the list shows the picked contact has become the newest.
		ListView again = (ListView) Screens.open(Screens.nextStarted()).findViewById(R.id.address_ZMAddressList);
		assertTrue(rows(again).get(1).startsWith("李旧"));
	}

	@Test
	public void aNearbyPlacePickedAsThePickupAddressKeepsItsName() throws Exception {
		// Nearby places need a location before the address screen starts.
		moveTo(39.9215, 116.4431);
		// as the courier choice's pickup row starts the address screen
		SharedPreferencesUtils.setParam(app, "addressType", "pickupAddress");
		SharedPreferencesUtils.setParam(app, "addressInfoType", 3);
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class,
				new Intent(app, AddressActivity.class).putExtra("type", 2)).setup().get();
		ListView list = (ListView) address.findViewById(R.id.address_ZMAddressList);
		// With no saved contacts, five rows are expected; the extra idle lets any late update land
		// before the rows are read.
		Screens.idleUntil(count(list, 5));
		idle();
		// The place name is the part of the row before its first space, since rows() joins name
		// and address with one space.
		String place = rows(list).get(2).split(" ")[0];
		shadowOf(list).performItemClick(2);
		VerifyAddressActivity verify = Screens.open(Screens.nextStarted());
		assertEquals(place, text(verify, R.id.verifyaddress_zmetName));
	}

	@Test
	public void addressSearchFindsPlacesInTheCurrentOrChosenCityAndTheAddressBook() throws Exception {
		// A Guangzhou contact, so the search can match both a place and a saved contact.
		saveContact("赵天", "13500135000", "广东省", "广州市", "天河区", "天河城3楼", "2");
		// A Guangzhou location, so the search screen starts with that city.
		moveTo(23.1247, 113.3612);
		// The city list must be loaded before the search screen's city list is opened below.
		Screens.idleUntil(citiesLoaded());
		SharedPreferencesUtils.setParam(app, "addressType", "leftAddress");
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
		address.findViewById(R.id.address_LlSearchBlock).performClick();
		final SearchActivity search = Screens.open(Screens.nextStarted());
		// the city of the location, not its province
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(search, R.id.cityView).length() > 0;
			}
		});
		assertEquals("广州市", text(search, R.id.cityView));
		// typed on while the places of "天河" are still being looked up
		type(search, R.id.searchContent, "天河");
		type(search, R.id.searchContent, "天河城");
		final ListView list = (ListView) search.findViewById(R.id.addressList);
		// Four rows are expected: row 1 the matching place and row 3 the saved contact.
		Screens.idleUntil(count(list, 4));
		assertTrue(rows(list).toString(), rows(list).get(1).startsWith("天河城 广东省广州市"));
		assertTrue(rows(list).toString(), rows(list).get(3).startsWith("赵天 广东省广州市天河区天河城3楼"));
		shadowOf(list).performItemClick(3); // the contact keeps its province and row
		// Picking a contact passes it on as an AddressInfo extra, keeping the saved row's id.
		AddressInfo contact = (AddressInfo) Screens.nextStarted().getSerializableExtra("addressinfo");
		assertEquals("广东省", contact.getProvince());
		assertEquals(WhiteNumberDao.getInsDao(app).queryByKeyword("赵天").get(0).get_id(), contact.getId());

		// another city from the city list
		search.findViewById(R.id.searchAddressCityBlock).performClick();
		ListView cities = (ListView) search.findViewById(R.id.city_list);
		// The list position is one more than the city's index in cityList, as one row comes before
		// the cities.
		shadowOf(cities).performItemClick(DataCenter.getInstance().cityList.indexOf("珠海市") + 1);
		assertEquals("珠海市", text(search, R.id.cityView));
		type(search, R.id.searchContent, "珠海大厦");
		// The wait holds until the first match is in the chosen city, not the located one.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).get(1).startsWith("珠海大厦 广东省珠海市");
			}
		});
		shadowOf(list).performItemClick(1);
		// A searched place is checked before it is used.
		Intent check = Screens.nextStarted();
		assertEquals(VerifyAddressActivity.class.getName(), check.getComponent().getClassName());
	}

	@Test
	public void defaultAddressFromTheMeTabIsCheckedAndUploaded() throws Exception {
		login("13800138000");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The address row of the Me tab opens the check screen for the default address.
		me.findViewById(R.id.me_llAddress).performClick();
		VerifyAddressActivity verify = Screens.open(Screens.nextStarted());
		verify.findViewById(R.id.verifyaddress_zmetCity).performClick();
		// Value 2 of the district picker is expected to give 朝阳区 with postcode 100020.
		View picker = lastWindow(verify);
		((NumberPicker) picker.findViewById(R.id.couny)).setValue(2);
		picker.findViewById(R.id.btn_confirm_citypicker).performClick();
		assertEquals("北京市朝阳区", text(verify, R.id.verifyaddress_zmetCity));
		assertEquals("100020", text(verify, R.id.verifyaddress_zmetZipCode));
		type(verify, R.id.verifyaddress_zmetPhoneNo, "13800138000");
		type(verify, R.id.verifyaddress_zmetStreet, "建国路88号");
		// no name: refused
		verify.findViewById(R.id.verifyaddress_zmbtnOK).performClick();
		idle();
		assertTrue(server.user("13800138000").contact == null && !verify.isFinishing());
		type(verify, R.id.verifyaddress_zmetName, "王默认");
		verify.findViewById(R.id.verifyaddress_zmbtnOK).performClick();
		// The same user record is read in the wait and the asserts that follow, and is updated in
		// place when the upload arrives.
		final StubServer.User user = server.user("13800138000");
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return user.contact != null;
			}
		});
		assertEquals("王默认", user.contact.get("address_name"));
		assertEquals("朝阳区", user.contact.get("district"));
		assertEquals("100020", user.contact.get("postalCode"));
		// The local row of the default address is remembered, to show the next edit updates it.
		int row = WhiteNumberDao.getInsDao(app).getDefultHContact().get_id();

		// edited again: the same row is updated
		me.findViewById(R.id.me_llAddress).performClick();
		verify = Screens.open(Screens.nextStarted());
		assertEquals("王默认", text(verify, R.id.verifyaddress_zmetName));
		type(verify, R.id.verifyaddress_zmetStreet, "建国路99号");
		((TextView) verify.findViewById(R.id.verifyaddress_zmetCity)).setText("山东省青岛市市南区"); // a district with 市
		verify.findViewById(R.id.verifyaddress_zmbtnOK).performClick();
		// The earlier contact is already set, so the wait holds until the new street is uploaded.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "建国路99号".equals(user.contact.get("address"));
			}
		});
		HContact saved = WhiteNumberDao.getInsDao(app).getDefultHContact();
		assertEquals("建国路99号", saved.getAdress_address());
		assertEquals("市南区", user.contact.get("district"));
		assertEquals("青岛市市南区", saved.getAdress_city() + saved.getAdress_district());
		// The same local row is updated, not a new one added.
		assertEquals(row, saved.get_id());
	}

	@Test
	public void recipientFromThePhonesContactsAndTheSearchWithItsPostcode() throws Exception {
		// Registered under the contacts authority so the screen's contact lookups reach
		// Screens.PhoneContacts.
		Robolectric.setupContentProvider(Screens.PhoneContacts.class, ContactsContract.AUTHORITY);
		moveTo(39.9215, 116.4431);
		SelectAddressActivity form = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		form.findViewById(R.id.sendPackage_imgRightAddress).performClick();
		ReceivingAddressActivity receiving = Screens.open(Screens.nextStarted());
		receiving.findViewById(R.id.receivingAddress_imgNativeContact).performClick();
		Intent pick = shadowOf(receiving).getNextStartedActivityForResult().intent;
		// The picker answers with the Uri of contact 7, the one person the provider knows.
		shadowOf(receiving).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("小明", text(receiving, R.id.receivingAddress_zmetName));
		// The provider's number "+86 139-0000-1111" is shown as 13900001111, without the country
		// code, spaces and dashes.
		assertEquals("13900001111", text(receiving, R.id.receivingAddress_zmetPhoneNo));

		receiving.findViewById(R.id.receivingAddress_imgSearch).performClick();
		// The search is started for a result, so its answer is delivered back by hand below.
		Intent searchIntent = shadowOf(receiving).getNextStartedActivityForResult().intent;
		final SearchActivity search = Screens.open(searchIntent);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(search, R.id.cityView).length() > 0;
			}
		});
		type(search, R.id.searchContent, "三里屯");
		final ListView list = (ListView) search.findViewById(R.id.addressList);
		// Three rows are expected for this search; the extra idle lets a late update land before
		// the click.
		Screens.idleUntil(count(list, 3));
		idle();
		shadowOf(list).performItemClick(1);
		// Picking a place finishes the search with the place as its result.
		assertTrue(search.isFinishing());
		AddressInfo place = (AddressInfo) shadowOf(search).getResultIntent().getSerializableExtra("addressinfo");
		// Hands the search's own result code and intent back to the recipient screen, as the
		// system would on return.
		shadowOf(receiving).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals(place.getCity() + place.getDistrict(), text(receiving, R.id.receivingAddress_zmetCity));
		String zip = text(receiving, R.id.receivingAddress_zmetZipCode);
		// The postcode comes from DataCenter's table for the picked place and is six digits.
		assertEquals(DataCenter.getInstance().postCode(place.getProvince(), place.getCity(), place.getDistrict()), zip);
		assertEquals(6, zip.length());
		((TextView) receiving.findViewById(R.id.receivingAddress_zmetCity)).setText("山东省青岛市市南区"); // a district with 市
		receiving.findViewById(R.id.receivingAddress_zmbtnOK).performClick();
		idle();
		// The form row is name and phone, an empty line, then the address.
		assertTrue(text(form, R.id.sendPackage_tvRightAddress).startsWith("小明 13900001111\n\n山东省青岛市市南区"));
		// The recipient is saved to the address book marked "2", the value saveContact uses for
		// recipients.
		assertEquals("2", WhiteNumberDao.getInsDao(app).getLastReceiverHContacts().get(0).getIs_senderReceiver());
	}

	@Test
	public void addressBookListsSavedContactsSortedAndPicksOne() throws Exception {
		// Three contacts with one Latin name and two Chinese names; the address book is expected
		// to list them as Anna, 李四, 张三.
		saveContact("张三", "13100131000", "北京市", "北京市", "东城区", "东四1号", "2");
		saveContact("Anna", "13200132000", "北京市", "北京市", "西城区", "西单2号", "1");
		saveContact("李四", "13300133000", "北京市", "北京市", "朝阳区", "国贸3号", "2");
		SelectAddressActivity form = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		form.findViewById(R.id.sendPackage_imgRightAddress).performClick();
		ReceivingAddressActivity receiving = Screens.open(Screens.nextStarted());
		// This opens the app's own address book rather than the phone's contacts.
		receiving.findViewById(R.id.receivingAddress_LlShowContact).performClick();
		Activity book = Screens.open(Screens.nextStarted());
		ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Anna", ((HContact) list.getAdapter().getItem(0)).getAdress_name());
		assertEquals("李四", ((HContact) list.getAdapter().getItem(1)).getAdress_name());
		assertEquals("张三", ((HContact) list.getAdapter().getItem(2)).getAdress_name());
		// Row 1 is 李四; picking goes through the check screen.
		shadowOf(list).performItemClick(1);
		VerifyAddressActivity verify = Screens.open(Screens.nextStarted());
		verify.findViewById(R.id.verifyaddress_zmbtnOK).performClick();
		idle();
		// Confirming the check closes the address book and the recipient screen, returning to the
		// form.
		assertTrue(book.isFinishing() && receiving.isFinishing());
		assertTrue(text(form, R.id.sendPackage_tvRightAddress).startsWith("李四 13300133000\n\n北京市北京市朝阳区\n国贸3号"));
	}

	@Test
	public void addressListsPickTheirFirstAddressByKeys() throws Exception {
		saveContact("李四", "13300133000", "北京市", "北京市", "朝阳区", "国贸3号", "2");
		// The address screen reads which row it fills from this preference.
		SharedPreferencesUtils.setParam(app, "addressType", "rightAddress");
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// The saved contact is the first address row, and the confirm key picks it.
		pressCenter((ListView) address.findViewById(R.id.address_ZMAddressList));
		assertEquals("李四", ((AddressInfo) Screens.nextStarted().getSerializableExtra("addressinfo")).getName());
		// The extra of 1 marks a search started from the address screen; typing the contact's name
		// finds it.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class).putExtra("isAddressActivity", 1)).setup().get();
		type(search, R.id.searchContent, "李四");
		pressCenter((ListView) search.findViewById(R.id.addressList));
		assertEquals("李四", ((AddressInfo) Screens.nextStarted().getSerializableExtra("addressinfo")).getName());
	}

	@Test
	public void addressesInAnAutonomousRegionKeepTheirProvinceAndCity() throws Exception {
		SelectAddressActivity form = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		form.findViewById(R.id.sendPackage_imgRightAddress).performClick();
		ReceivingAddressActivity receiving = Screens.open(Screens.nextStarted());
		type(receiving, R.id.receivingAddress_zmetName, "李收件");
		type(receiving, R.id.receivingAddress_zmetPhoneNo, "13900139000");
		// The region is typed as one string with its province, city and district, as a searched
		// place fills it.
		type(receiving, R.id.receivingAddress_zmetCity, "内蒙古自治区包头市昆都仑区"); // as a searched place fills it
		type(receiving, R.id.receivingAddress_zmetZipCode, "014010");
		type(receiving, R.id.receivingAddress_zmetStreet, "钢铁大街1号");
		receiving.findViewById(R.id.receivingAddress_zmbtnOK).performClick();
		idle();
		// The form row keeps the full region between the blank line and the street.
		assertTrue(text(form, R.id.sendPackage_tvRightAddress).contains("\n\n内蒙古自治区包头市昆都仑区\n"));
		AddressInfo place = new AddressInfo();
		place.setName("王寄件");
		place.setPhoneNo("13800138000");
		place.setProvince("内蒙古自治区");
		place.setCity("包头市");
		place.setDistrict("昆都仑区");
		place.setStreet("钢铁大街2号");
		place.setPostCode("014010");
		// The check screen reads which form row it fills from this preference.
		SharedPreferencesUtils.setParam(app, "addressType", "leftAddress");
		// An AddressInfo given as the extra fills the check screen without any search.
		VerifyAddressActivity verify = Screens.open(new Intent(app, VerifyAddressActivity.class).putExtra("addressinfo", place));
		verify.findViewById(R.id.verifyaddress_zmbtnOK).performClick();
		idle();
		assertTrue(text(form, R.id.sendPackage_tvLeftAddress).contains("\n\n内蒙古自治区包头市昆都仑区\n"));
	}

	// ---------------------------------------------------------------- helpers

	private void login(String phone) throws Exception {
		// The verification request makes the server record a code, which the auth call below then
		// sends back.
		post("common/sms_verification", "phone=" + phone);
		// The server answers with a JSON body whose data object holds the shipper id.
		JSONObject data = new JSONObject(post("shipper/auth", "phone=" + phone + "&captcha=" + server.lastCode(phone)))
				.getJSONObject("data");
		UserInfo user = new UserInfo();
		user.setLogin(true);
		user.setShipperId(data.getString("shipperId"));
		user.setPhoneNo(phone);
		// Saving the user on the application is what makes the screens treat the test as logged
		// in.
		ZMApplication.getInstance().saveUserInfo(user);
	}

	/**
	 * Sends the form as a POST body to the server and returns the whole answer as text.
	 */
	private String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		// setDoOutput turns the request into a POST carrying the form bytes.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		// The \A delimiter makes the whole stream a single token; an empty body returns "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}

	/**
	 * Writes a 40 by 30 PNG at the path, creating its folders, and returns the file.
	 */
	private static File writePhoto(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Adds a contact to the app's address book; senderReceiver is "1" for a sender and "2" for a
	 * recipient, as the tests use them.
	 */
	private void saveContact(String name, String phone, String province, String city, String district, String street,
			String senderReceiver) {
		HContact c = new HContact();
		c.setAdress_name(name);
		c.setAdress_phone(phone);
		c.setAdress_province(province);
		c.setAdress_city(city);
		c.setAdress_district(district);
		c.setAdress_address(street);
		// Every contact gets the same postcode.
		c.setAdress_poscode("100020");
		c.setIs_senderReceiver(senderReceiver);
		// The sort letter is set before saving, since the address book list is expected in sorted
		// order.
		SortUtil.setSortLetter(c);
		WhiteNumberDao.getInsDao(app).addContact(c);
	}

	/**
	 * Runs every task posted to the main looper, delivering results and callbacks already queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The confirm key on the row that a list selects first when it takes the keys' focus. */
	private static void pressCenter(ListView list) {
		// Idling first lets the list get its rows; taking focus then selects the first row.
		idle();
		list.requestFocus();
		// A down and up of the centre key act as a click on the selected row.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
	}

	/**
	 * Assumes the view is a TextView; any other view type throws ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads "HH:MM" as minutes since midnight; for example "23:59" gives 23 * 60 + 59 = 1439.
	 */
	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}


	/** The device's media scanner: a scanned file keeps its file address. */
	public static class MediaScanner extends Screens.PhoneContacts {
		/**
		 * The scan returns a Bundle holding the given path as a file Uri under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * Delivers a network location, 20 m accurate and stamped now, to the app's location listeners.
	 */
	private void moveTo(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private static Callable<Boolean> citiesLoaded() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Waits for 珠海市 in particular, since the search test picks that city from the
				// list.
				return DataCenter.getInstance().cityList != null && DataCenter.getInstance().cityList.contains("珠海市");
			}
		};
	}

	private static Callable<Boolean> count(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may not be set yet, so a null adapter counts as not ready.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	/** Each row as "name address" (a header as "#title"). */
	@SuppressWarnings("rawtypes")
	private static List<String> rows(ListView list) {
		// Rows that are maps are shown as their name and address1; any other item is shown as "#"
		// plus its text.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			out.add(item instanceof Map ? ((Map) item).get("name") + " " + ((Map) item).get("address1") : "#" + item);
		}
		return out;
	}

	/** The window last shown over the activity (a popup). */
	private static View lastWindow(Activity a) {
		// Takes the last view added to the window manager, so it must be read just after the popup
		// opens; with no views, get throws IndexOutOfBoundsException.
		java.util.List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}
}
