/*
 * Collects the server endpoint URLs as static strings, each made by appending a path to one of two
 * base URLs. The bases can be overridden with the system properties kuaidi.baseurl and
 * kuaidi.trackbaseurl, read once when the class is initialized. Static initializers run in
 * declaration order, so every endpoint copies the base value current at that moment. Reassigning
 * BASEURL later does not change endpoints that are already built.
 */
package com.prinotor.util;

/**
 * The two base fields must stay declared above the endpoints, since Java rejects a static
 * initializer that reads a later static field by its simple name. Most endpoints are non-final, so
 * code can still reassign them one by one. The first four order and payment ones are final and
 * cannot be reassigned. ORDERTRACKBASEURL feeds only the orderTrack paths; every other path uses
 * BASEURL.
 */
public class URL_Utils {

	/**运单追踪  BASE*/
	public static String ORDERTRACKBASEURL = System.getProperty("kuaidi.trackbaseurl", "http://tracking.example:8080/");

	/** 地址  BASEURL  */
	public static String BASEURL = System.getProperty("kuaidi.baseurl", "http://api-server.example:8080/zmserver/");

	/**
	 * Like RESUME_ORDER, CANCELPAYMENT, GETCOMPANYBYORDERID and ORDERTRACKBYORDERID, this ends in
	 * a slash, so callers append an id to complete the path.
	 */
	public static final String SERVER_API_ORDER_INFO_URL = BASEURL+"shipper/order/";

	/**
	 * 提交订单
	 */
	public static final String SERVER_API_DELIVER_URL =  BASEURL+ "shipper/submitOrder";
	/**
	 * 支付接口
	 */
	public static final String SERVER_API_PAID_URL = BASEURL + "shipper/paid_v2";
	/**
	 * 获取支付状态
	 */
	public static final String PAIDED = BASEURL + "shipper/paided";

	/**
	 * 获取验证码
	 */
	public static String GETVERIFICATIONCODE = BASEURL + "common/sms_verification";
	/**
	 * 手机验证
	 */
	public static String VERIFICATIONPHONE = BASEURL + "shipper/auth";

	/**
	 * 优惠券
	 */
	public static String COUPONS = BASEURL + "shipper/coupons";
	/**
	 * 折扣
	 */
	public static String COMPANYLIST = BASEURL + "shipper/price";
	/**
	 * 通知接口
	 */
	public static String NOTIFICATIONS = BASEURL + "shipper/zaimenotifications";
	/**
	 * 重新下单
	 */
	public static String RESUME_ORDER = BASEURL + "shipper/resume_order/";
	/**
	 * 自动登录
	 */
	public static String AUTOMATIC_LOGIN = BASEURL + "shipper/automatic_login";
	/**
	 * 我的钱包
	 */
	public static String PROFILE = BASEURL +"shipper/profile";
	/**
	 * 更新个人资料
	 */
	public static String UPDATE_PROFILE = BASEURL +"shipper/update_profile";
	
	/**
	 * 配置相关
	 */
	public static String CONFIGURATION = BASEURL +"shipper/configuration";
	/**
	 * 投票
	 */
	public static String VOTE = BASEURL +"shipper/vote";
	
	/**
	 * 检测版本更新
	 */
	public static String ANDROIDUPDATE = BASEURL +"common/androidupdate";

	/**
	 * 开启推送
	 */
	public static String OPENNOTIFICATION = BASEURL +"shipper/opennotification";
	/**
	 * 暂停订单
	 */
	public static String PAUSE_ORDER = BASEURL +"shipper/pause_order_v2";
	
	/**
	 * 结束订单
	 */
	public static String END_ORDER = BASEURL +"shipper/end_order_V2";
	
	/**
	 * 微信请求支付
	 */
	public static String GENPAYREQ = BASEURL +"zaimewechat/genpayreq";
	
	/**
	 * 告知朋友
	 */
	public static String FRIEND = ORDERTRACKBASEURL + "orderTrack/inform/friend";
	

	/**
	 * 我的幸运号码
	 */
	public static String ORDERTRACKLUCKYNUMBER = ORDERTRACKBASEURL + "orderTrack/luckyNumber";
	

	/**
	 * 包裹列表
	 */
	public static String ORDERTRACKPACKAGELIST = ORDERTRACKBASEURL + "orderTrack/package/list";
	
	/**
	 * 标记删除包裹
	 */
	public static String ORDERTRACKPACKAGEDEL = ORDERTRACKBASEURL + "orderTrack/package/del";
	/**
	 * 包裹详情
	 */
	public static String ORDERTRACKPACKAGEDETAILS = ORDERTRACKBASEURL + "orderTrack/package/details";

	/**
	 * 通过订单号码查询到对应的快递公司
	 */
	public static String GETCOMPANYBYORDERID = ORDERTRACKBASEURL + "orderTrack/getCompanyByOrderId/";

	/**
	 * 通过运单号码查询物流信息（后接 运单号[/快递公司编码]）
	 */
	public static String ORDERTRACKBYORDERID = ORDERTRACKBASEURL + "orderTrack/getOrderTrackByOrderId/";

	/**
	 * 包裹备注
	 */
	public static String EDITNOTE = ORDERTRACKBASEURL + "orderTrack/package/editNote";

	/**
	 * 取消支付
	 */
	public static String CANCELPAYMENT = BASEURL+"shipper/cancel_payment/";
	/**
	 * 上传通讯录
	 */
	public static String UPLOADCONTACT = BASEURL+"shipper/uploadContact";
	
	/**
	 * 用户头像
	 */
	public static String AVATAR = BASEURL+"shipper/avatar";
	
	/**
	 * 上传图片
	 */
	public static String UPLOAD_PICTURE = BASEURL+"shipper/upload_picture";
	/**
	 * 用户寄出的包裹列表
	 */
	public static String ORDERSEND_LIST = BASEURL + "shipper/order_sent_list";
	/**
	 * 用户收到的包裹列表
	 */
	public static String ORDERRECEIVED_LIST = BASEURL + "/shipper/order_received_list";
	/**
	 * 待支付
	 */
	public static String ORDERS_UNFINISHED  = BASEURL + "shipper/orders_unfinished";
	
	/**
	 * 快递公司
	 */
	public static String EXPRESS_BRAND_LIST  = BASEURL + "common/expressBrandList";
	
	/**
	 * 意见反馈
	 */
	public static String FEEDBACK  = BASEURL + "common/user_feedback";
	/**
	 * 配置信息
	 */
	public static String CONFIGURATIONINFO  = BASEURL + "common/configurationInfo";
	
	/**
	 * 刷新报价
	 */
	public static String REFRESHQUOTE_V2  = BASEURL + "shipper/refresh_quote";
	
	/**
	 * 查询快递员位置
	 */
	public static String COURIER_POSITION  = BASEURL + "shipper/get_courier_position";
	/**
	 * 快递员信息
	 */
	public static String COURIER_INFORMATION  = BASEURL + "shipper/courier_information";

}
