package com.ixrotor.client.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 *    desc   : 微信跳转中间页
 */
public final class WXEntryActivity extends WXCallbackActivity {

}
