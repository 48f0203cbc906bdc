/*
 * Holds only string constants, each one SERVER followed by a relative path with no leading slash,
 * grouped as app, user, authentication, contract, order and wallet endpoints. Each is computed
 * once during static initialisation, so setting freight.server later changes none of them.
 */
package com.dorvozo.freight.widget;

/**
 * Driver API addresses, all under one server base read from the system property
 * "freight.server" (default http://127.0.0.1:8080/) when this class is first loaded.
 */
public class Contants {

	/**
	 * Must stay above every other constant, because static fields initialise in textual order: an
	 * endpoint declared before it would read null and begin with the text null.
	 */
	public static final String SERVER = withSlash(System.getProperty("freight.server",
			"http://127.0.0.1:8080/"));

	/** Uploaded files: a file id (as returned in file_id) is appended directly. */
	public static final String FILE_SERVER_URL = SERVER + "files/";
	public static final String UPLOAD_IMAGE = SERVER + "upload/image";

	// 应用
	public static final String APP_ACTIVATE = SERVER + "app/activate";
	public static final String APP_CHECK_UPDATE = SERVER + "app/check_update";
	public static final String UPLOAD_LOCATION = SERVER + "location/upload";

	// 用户
	public static final String USER_LOGIN = SERVER + "user/login";
	/**
	 * USER_REGISTERS and USER_REGISTER differ by one letter and name two distinct paths,
	 * registered and register.
	 */
	public static final String USER_REGISTERS = SERVER + "user/registered";
	public static final String USER_REGISTER = SERVER + "user/register";
	public static final String REGET_PASSWORD = SERVER + "user/reget_password";
	public static final String RESET_PASSWORD = SERVER + "user/reset_password";
	/**
	 * SMSUtil posts both the request to text a code and the check of a typed code to this one
	 * address.
	 */
	public static final String GET_VALIDATE_CODE = SERVER + "user/validate_code";
	public static final String USER_BASE_INFO = SERVER + "user/base_info";
	public static final String USER_MESSAGE = SERVER + "user/message";
	public static final String USER_MESSAGE_DELETE = SERVER + "user/message_delete";
	public static final String OFFEN_CITYS = SERVER + "user/often_citys";
	public static final String GET_OFFEN_CITYS = SERVER + "user/get_often_citys";
	public static final String FEED_BACK = SERVER + "user/feedback";

	// 认证
	public static final String AUTH_INFO = SERVER + "auth/info";
	/**
	 * AUTH_STAT and AUTH_STATUS are distinct paths, stat and status.
	 */
	public static final String AUTH_STAT = SERVER + "auth/stat";
	public static final String AUTH_STATUS = SERVER + "auth/status";
	public static final String POST_COMPANY_AUTH = SERVER + "auth/company";
	public static final String POST_DRIVER_AUTH = SERVER + "auth/driver";

	// 合同
	public static final String CONTRACTS_LIST = SERVER + "contract/list";
	public static final String MYCONTRACTS_LIST = SERVER + "contract/my_list";
	public static final String GET_CONTRACTINFOWITHID = SERVER + "contract/info";
	public static final String CONTRACT_ORDER_DEAL = SERVER + "contract/order_deal";
	public static final String CONTRACT_COMPLAIN = SERVER + "contract/complain";

	// 订单
	public static final String ORDER_LIST = SERVER + "order/list";
	public static final String ORDER_WITH_ID = SERVER + "order/info";
	public static final String ORDER_DELIVERY = SERVER + "order/delivery";
	public static final String ORDER_CANCEL = SERVER + "order/cancel";
	public static final String ORDER_TAIL = SERVER + "order/tail";
	public static final String CHANGE_ORDER_STATE = SERVER + "order/change_state";
	public static final String CHECK_ORDER_STATE = SERVER + "order/check_state";
	public static final String GET_VOUCHER = SERVER + "order/voucher";
	public static final String CONFIRM_UNLOADGOODS = SERVER + "order/confirm_unload";

	// 钱包
	public static final String JIAOYIMINGXI = SERVER + "account/transactions";
	public static final String JYMXXQ = SERVER + "account/transaction_detail";
	public static final String CHECK_PAY_PWD = SERVER + "account/check_pay_pwd";
	public static final String PAY_RESTPASSWORD = SERVER + "account/reset_pay_pwd";
	public static final String GET_BANK_CARD = SERVER + "bank/card";
	public static final String BANK_CARD_INFO = SERVER + "bank/card_info";
	public static final String BIND_CARD = SERVER + "bank/bind_card";
	public static final String BANK_SEND_SMS = SERVER + "bank/send_sms";
	public static final String CONFIRM_BIND = SERVER + "bank/confirm_bind";
	public static final String UNBIND_CARD = SERVER + "bank/unbind_card";

	/**
	 * Appends a slash only when it is missing, so a base of host:8080 and a base of host:8080/
	 * both give host:8080/user/login for USER_LOGIN. It is called only from SERVER's initialiser,
	 * where getProperty returns the default when the property is unset, so the argument is not
	 * null.
	 */
	private static String withSlash(String base) {
		return base.endsWith("/") ? base : base + "/";
	}
}
