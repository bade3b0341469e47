/*
 * Gets signed QQ Wallet fields from the server, copies them into a PayApi request and launches it
 * through the QQ open API created for the returned appId. After what 22, only server errors, HTTP
 * failures and exceptions are posted to the handler, with what 1; the launch itself posts nothing.
 */
package com.pay.payment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pay.entity.OrderInfo;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QQPayment extends BasePayment{
	
	public QQPayment(OrderInfo orderInfo) {
		super.setMethod(BasePayment.POST);
		super.setUrl("https://pay.example/payment_api/QQPay"); 
		putParam(orderInfo.toMap());
	}
	
	@Override
	public void onSuccess(String httpResult) {
		handler.sendEmptyMessage(22);
		JSONObject jobj = JSON.parseObject(httpResult);
		if (!"0".equals(jobj.get("status"))) {
			sendMessage(jobj.getString("desc"), 1);
		} else{
			// Keys use the server's own spelling, such as appId and timeStamp, which differs from
			// WeixinPayment's lowercase keys.
			String appid= jobj.getJSONObject("data").getString("appId");
			String tokenId= jobj.getJSONObject("data").getString("tokenId");
			String pubAcc= jobj.getJSONObject("data").getString("pubAcc");
			String pubAccHint= jobj.getJSONObject("data").getString("pubAccHint");
			String nonce= jobj.getJSONObject("data").getString("nonce");
			String serialNumber= jobj.getJSONObject("data").getString("serialNumber");
			String bargainorId= jobj.getJSONObject("data").getString("bargainorId");
			String timestamp= jobj.getJSONObject("data").getString("timeStamp");
			String sigType= jobj.getJSONObject("data").getString("sigType");
			String sig= jobj.getJSONObject("data").getString("sig");

			IOpenApi api = OpenApiFactory.getInstance(activity, appid);
			PayApi payApi = new PayApi();  
			payApi.appId = appid;  
			payApi.serialNumber = serialNumber;
			// callbackScheme is fixed in code, not taken from the response.
			payApi.callbackScheme = "qwalletYOUR_APP_ID";  
			payApi.tokenId = tokenId;  
			payApi.pubAcc = pubAcc;
			payApi.pubAccHint = pubAccHint;
			payApi.nonce = nonce;
			// A missing or non-numeric timeStamp throws NumberFormatException here, on the pool
			// thread, before execApi.
			payApi.timeStamp = Integer.parseInt(timestamp);  
			payApi.bargainorId = bargainorId;  
			payApi.sigType = sigType; 
			payApi.sig = sig; 

			// If checkParams fails the request is dropped without any handler message.
			if(payApi.checkParams()){
				api.execApi(payApi);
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
