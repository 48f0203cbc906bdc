package com.dorvozo.freight.driver.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信交互的回调类
 */
public class WXEntryActivity extends WXCallbackActivity {}
