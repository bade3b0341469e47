/*
 * Asks the server for an Alipay order string, then runs PayTask on a new thread and posts its
 * result with what 5; server errors, HTTP failures and exceptions go out with what 1.
 */
package com.pay.payment;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.pay.entity.OrderInfo;

public class AliPayment extends BasePayment{
	
	public AliPayment(OrderInfo orderInfo) {
		super.setMethod(BasePayment.POST);
		super.setUrl("https://pay.example/payment_api/AliPay");
		putParam(orderInfo.toMap());
	}
	
	/**
	 * pay returns its result directly, so it runs on its own thread instead of holding the HTTP
	 * pool thread.
	 */
	private void aliPayHandler(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo);
				sendMessage(result, 5);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	

	@Override
	public void onSuccess(String httpResult) {
		handler.sendEmptyMessage(22);
		JSONObject jobj = JSON.parseObject(httpResult);
		// status is compared as the string "0"; a numeric 0 would not equal it and would take the
		// error branch.
		if (!"0".equals(jobj.get("status"))) {
			sendMessage(jobj.getString("desc"), 1);
		} else {
			String orderInfo = jobj.getString("data");
			aliPayHandler(orderInfo);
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
	
	
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

		};
	};
}
