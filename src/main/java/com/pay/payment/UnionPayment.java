/*
 * Gets a UnionPay transaction number (tn) from the server, posts it with what 10 and then starts
 * the UnionPay payment activity; errors go out with what 1.
 */
package com.pay.payment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pay.entity.OrderInfo;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayment extends BasePayment{
	
	public UnionPayment(OrderInfo orderInfo) {
		super.setMethod(BasePayment.POST);
		super.setUrl("https://pay.example/payment_api/UnionPay"); 
		putParam(orderInfo.toMap());
	}

	@Override
	public void onSuccess(String httpResult) {
		handler.sendEmptyMessage(22);
		JSONObject jobj = JSON.parseObject(httpResult);
		if (!"0".equals(jobj.get("status"))) {
			sendMessage(jobj.getString("desc"), 1);
		} else{
			final String tn = jobj.getJSONObject("data").getString("tn");
				// A null or empty tn takes the error path with the server's desc, so the payment
				// activity is never started without one.
				if(tn != null && !"".equals(tn)){
					
					sendMessage(tn,10);
					
					UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, "00"); 
				}else{
					sendMessage(jobj.getString("desc"), 1);
			}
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
