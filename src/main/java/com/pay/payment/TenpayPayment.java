/*
 * Gets a Tenpay payment URL from the server and opens it in MyWebView, passing it in the intent
 * extras under "url". Server errors, HTTP failures and exceptions are posted with what 1.
 */
package com.pay.payment;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pay.MyWebView;
import com.pay.entity.OrderInfo;

public class TenpayPayment extends BasePayment{
	
	public TenpayPayment(OrderInfo orderInfo) {
		super.setMethod(BasePayment.POST);
		super.setUrl("https://pay.example/payment_api/TenpayPay"); 
		putParam(orderInfo.toMap());
	}
	

	@Override
	public void onSuccess(String httpResult) {
		handler.sendEmptyMessage(22);
		JSONObject jobj = JSON.parseObject(httpResult);
		if (!"0".equals(jobj.get("status"))) {
			sendMessage(jobj.getString("desc"), 1);
		} else{
			String payUrl= jobj.getJSONObject("data").getString("url");
			
			Intent intent = new Intent();  
			intent.setClass(activity, MyWebView.class);
			Bundle bundle = new Bundle();  
			bundle.putString("url", payUrl);
			intent.putExtras(bundle); 
			// Started from the pool thread using the activity stored by pay(); no handler message
			// marks the launch.
			activity.startActivity(intent);
		}
	}

	@Override
	public void onFailure(String httpResult) {
		sendMessage(httpResult, 1);
	}

	@Override
	public void onException(String httpResult) {
		sendMessage(httpResult, 1);
	}
}
