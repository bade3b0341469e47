/*
 * Requests a CMCC charge; on status "0" posts code and tradeID joined by an underscore with what
 * 18, and everything else with what 1. Unlike most channels it sends no what 22 first.
 */
package com.pay.payment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pay.entity.OrderInfo;

public class CMCCPayment extends BasePayment{
	
	public CMCCPayment(OrderInfo orderInfo) {
		super.setMethod(BasePayment.POST);
		super.setUrl("https://pay.example/payment_api/CMCCPay"); 
		putParam(orderInfo.toMap());
	}

	@Override
	public void onSuccess(String httpResult) {
		
		JSONObject jobj = JSON.parseObject(httpResult);
		if (!"0".equals(jobj.get("status"))) {
			sendMessage(jobj.getString("desc"), 1);
		} else {
			String code= jobj.getJSONObject("data").getString("code");
			String tradeID= jobj.getJSONObject("data").getString("tradeID");
			// Example: code A1 and tradeID T9 give "A1_T9".
			sendMessage(code+"_"+tradeID,18);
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
