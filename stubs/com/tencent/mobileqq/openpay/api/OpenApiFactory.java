/*
 * Stand-in for the QQ wallet SDK, which no registry serves: a billing service that takes no money.
 * Its IOpenApi logs every field of the PayApi it is handed, pays nothing and returns false.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class OpenApiFactory {

	public static IOpenApi getInstance(Context context, final String appId) {
		return api -> {
			Log.i("OpenApi", "execApi for " + appId + " " + JSON.toJSONString(api));
			return false;
		};
	}
}
