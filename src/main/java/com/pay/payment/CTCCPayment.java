/*
 * Requests a CTCC charge, posts what 22, then on status "0" packs four fields of data into one
 * underscore-joined string sent with what 13; failures go out with what 1.
 */
package com.pay.payment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pay.entity.OrderInfo;

public class CTCCPayment extends BasePayment{
	
	public CTCCPayment(OrderInfo orderInfo) {
		super.setMethod(BasePayment.POST);
		super.setUrl("https://pay.example/payment_api/CTCCPay"); 
		putParam(orderInfo.toMap());
	}
	
	@Override
	public void onSuccess(String httpResult) {
		handler.sendEmptyMessage(22);
		JSONObject jobj = JSON.parseObject(httpResult);
		if (!"0".equals(jobj.get("status"))) {
			sendMessage(jobj.getString("desc"), 1);
		} else{
			String code= jobj.getJSONObject("data").getString("code");
			String tradeID= jobj.getJSONObject("data").getString("tradeID");
			String appid= jobj.getJSONObject("data").getString("appid");
			String appSecret= jobj.getJSONObject("data").getString("appSecret");

			// Order is fixed as code, tradeID, appid, appSecret, so values C, T, A, S give
			// "C_T_A_S".
			sendMessage(code+"_"+tradeID+"_"+appid+"_"+appSecret,13);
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
