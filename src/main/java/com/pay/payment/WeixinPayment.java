/*
 * Gets signed WeChat Pay fields from the server, copies them into a PayReq and sends it through an
 * IWXAPI created for the returned appid. Beyond what 22, only errors reach the handler, with what
 * 1.
 */
package com.pay.payment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pay.entity.OrderInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinPayment extends BasePayment {
	
	public WeixinPayment(OrderInfo orderInfo) {
		super.setMethod(BasePayment.POST);
		super.setUrl("https://pay.example/payment_api/WeixinPay"); 
		putParam(orderInfo.toMap());
	}
	
	@Override
	public void onSuccess(String httpResult) {
		handler.sendEmptyMessage(22);
		JSONObject jobj = JSON.parseObject(httpResult);
		if (!"0".equals(jobj.get("status"))) {
			sendMessage(jobj.getString("desc"), 1);
		} else{
			String appid= jobj.getJSONObject("data").getString("appid");
			String partnerid= jobj.getJSONObject("data").getString("partnerid");
			String prepayid= jobj.getJSONObject("data").getString("prepayid");
			// The key "package" maps to packageValue because package is a Java keyword.
			String pkg= jobj.getJSONObject("data").getString("package");
			String noncestr= jobj.getJSONObject("data").getString("noncestr");
			// Kept as a string, unlike QQPayment which parses its timestamp to int.
			String timestamp= jobj.getJSONObject("data").getString("timestamp");
			String sign= jobj.getJSONObject("data").getString("sign");
			
			IWXAPI msgApi = WXAPIFactory.createWXAPI(activity,appid);
			PayReq request = new PayReq();
			request.appId = appid;
			request.partnerId = partnerid;
			request.prepayId = prepayid;
			request.packageValue = pkg;
			request.nonceStr = noncestr;
			request.timeStamp = timestamp;
			request.sign = sign;
			
			// The boolean sendReq returns is not checked, so a failed send posts nothing to the
			// handler.
			msgApi.sendReq(request);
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
