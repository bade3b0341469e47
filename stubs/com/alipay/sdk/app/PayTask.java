/*
 * Stand-in for the Alipay wallet SDK's PayTask, which no registry serves: a billing service that takes
 * no money. It logs the order string it is handed and answers unpaid (cancelled by the user).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once, whereas the Alipay SDK's pay blocks until the user has finished paying.
	 */
	public String pay(String orderInfo) {
		Log.i("PayTask", "pay " + orderInfo);
		return "resultStatus={6001};memo={unpaid};result={" + orderInfo + "}";
	}
}
