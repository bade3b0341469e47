/*
 * Stand-in for the WeChat SDK, which no registry serves: a billing service that takes no money.
 * Its IWXAPI logs every field of the PayReq it is handed, pays nothing and returns false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return req -> {
			Log.i("WXAPI", "sendReq for " + appId + " " + JSON.toJSONString(req));
			return false;
		};
	}
}
