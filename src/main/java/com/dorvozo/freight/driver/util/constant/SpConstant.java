/*
 * Names the preference keys under which SpUtil stores the driver's session, profile, route and
 * settings values.
 */
package com.dorvozo.freight.driver.util.constant;

public class SpConstant {
	// 用户信息
	public static final String USER_ID = "user_id";
	public static final String PASSWORD = "password";

	public static final String DRIVER_LICENSE = "driver_license";

	/**
	 * USER_ID and ACCESS_TOKEN hold the same text that CommonUtils writes literally and HttpBase
	 * uses as request parameter names, so their values must not change on one side only.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	/**
	 * Expiry in milliseconds, compared with the current time by HttpData and HttpImage; when
	 * absent, those senders take it as now and treat the login as valid.
	 */
	public static final String EXPIERS = "expiers";
	public static final String DIFF_DATE = "diff_date";//两次拍照时间差
	
	public static final String AVATAR = "avatar";
	public static final String CAR_ID = "carId";
	/**
	 * LOGIN_STATUS is a boolean; LOGIN_TIME and LOGOUT_TIME hold millisecond times as decimal
	 * strings, read by CommonUtils.isLogin.
	 */
	public static final String LOGIN_STATUS = "login_status";
	public static final String LOGIN_TIME = "login_time";
	public static final String LOGOUT_TIME = "logout_time";
	// 图片身份证--拍照
	public static final String ID_CARD_PHOTO = "id_card_photo";
	// 图片身份证--相册
	public static final String ID_CARD_PHOTOS = "id_card_photos";
	// 金额bank_code
	public static final String BANK_CODE = "bank_code";
	// 注册情况0未注册 1已注册
	public static final String REG_STATUS = "reg_status";
	// 未设置路线
	public static final String ZONE_IS_SAVED = "zoneIsSaved";
	// 认证情况0未认证 1已认证
	public static final String AUTH_STATE = "auth_state";

	// 服务器通讯获取的nettyID或者推送ID
	public static final String REGISTER_ID = "registerid";

	public static final String CURR_FROM_PRO = "currFromPro";// 从哪个省
	public static final String CURR_FROM_CITY = "currFromCity";// 从哪个市
	public static final String CURR_TO_PRO = "currToPro";// 到哪个省
	public static final String CURR_TO_CITY = "currToCity";// 到哪个市

	public static final String IS_SAVE_TRUCK_LENGTH = "isSaveTruckLength";
	public static final String IS_SAVE_TRUCK_MODEL = "isSaveTruckModel";

	public static final String CHECK_PUSH = "check_push";// 是否有推送开关
	public static final String OPEN_VOICE = "openVoice";// 播放提示音开关
	public static final String HEAD_URL = "headUrl"; // 头像图片网络地址
	public static final String HEAD_PATH = "headPath";// 头像图片路径
	public static final String REAL_NAME = "realName";// 真实姓名
	public static final String IS_SHOW_GUID = "isShowGuid";// 是否显示引导页
	
	public static final String DRIVER_CARD = "driver_card";
	/**
	 * Boolean read before HttpData and HttpImage send; when absent it counts as offline and the
	 * request is refused.
	 */
	public static final String NETWORK_STATE = "network_state";
	public static final String MOBILE = "mobile";

}
