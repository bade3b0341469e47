/*
 * Sends an init POST that carries no order parameters, only the sign, and posts the raw response
 * body with what 31, HTTP failures with 1 and exceptions with 2.
 */
package com.pay.payment;

import android.app.Activity;
import android.os.Handler;

public class InitSDK extends BasePayment{

	public InitSDK() {
		super.setMethod(BasePayment.POST);
		super.setUrl("https://pay.example/payment_api/InitSDK");
	}

	public void init(Activity activity,final Handler mHandler){
		super.pay(activity, mHandler);
	}

	@Override
	public void onSuccess(String httpResult) {
		sendMessage(httpResult,31);
	}

	@Override
	public void onFailure(String httpResult) {
		sendMessage(httpResult,1);
	}

	@Override
	public void onException(String httpResult) {
		sendMessage(httpResult,2);

	}

}
