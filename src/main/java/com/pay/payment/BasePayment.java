/*
 * Base for every payment channel: a subclass constructor sets method, URL and order parameters,
 * pay() signs them and queues this object on HttpAgent, which later calls one of the three
 * abstract callbacks on a pool thread. Subclasses report to the caller only through sendMessage,
 * which posts a Message holding a "result" string to the stored handler.
 */
package com.pay.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.pay.http.HttpAgent;
import com.pay.util.EncryptUtil;
import com.pay.util.HTTPParamsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BasePayment{
	public static final int GET = 1;
	public static final int POST = 2;
	private HashMap<String, String> params = new HashMap<String, String>();
	protected Handler handler;
	protected String url;
	protected int method;
	protected Activity activity;
	protected List<NameValuePair> params_list = new ArrayList<NameValuePair>();




	/**
	 * activity and handler are stored before queuing because the callbacks use them, and
	 * builderParams runs before sendRequest because HttpRequest reads the list when it is built.
	 */
	public void pay(Activity activity,Handler handler) {
		this.activity = activity;
		this.handler = handler;
		handler.sendEmptyMessage(21); 
		builderParams();
		HttpAgent.sharedHttpAgent().sendRequest(this);
	}


	/**
	 * Uses what -1 when no code is given.
	 */
	protected void sendMessage(String data){
		sendMessage(data,-1);
	}

	/**
	 * handler must already be set, by pay() or setHandler, as it is used to send.
	 */
	protected void sendMessage(String data,int what){
		Message message = Message.obtain(handler);
		Bundle bundle = new Bundle();
		bundle.putString("result", data);
		message.setData(bundle);
		message.what = what;
		handler.sendMessage(message);
	}

	public void putParam(String key, String value) {
		params.put(key, value);
	}

	/**
	 * putAll overwrites keys already present, so later values win.
	 */
	public void putParam(HashMap<String, String> params_hash) {
		params.putAll(params_hash);
	}

	public void builderParams(){
		// Sign the linked parameter string together with the shared key
		String content = HTTPParamsUtil.createLinkString(params,true,false)+"&key=YOUR_SIGN_KEY";
   		String sign = EncryptUtil.md5(content);

		params.put("sign", sign);

        String json= JSON.toJSONString(params);
        
        BasicNameValuePair valuesPair = new BasicNameValuePair("params", json);
		
        params_list.add(valuesPair);

	}


	public abstract void onSuccess(String httpResult);
	public abstract void onFailure(String httpResult);
	public abstract void onException(String httpResult);


	public List<NameValuePair> getParams() {
		return params_list;
	}


	public Handler getHandler() {
		return handler;
	}


	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public int getMethod() {
		return method;
	}


	public void setMethod(int method) {
		this.method = method;
	}
}
