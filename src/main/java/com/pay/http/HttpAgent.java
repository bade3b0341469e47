/*
 * Keeps one process-wide HTTP client and a fixed pool of ten worker threads, so requests run off
 * the caller's thread. The constructor, reached only through sharedHttpAgent, builds the pooled
 * thread-safe connection manager and client once. Each sendRequest wraps its request in an
 * HttpRequest and queues it on the pool, so any callback runs on a pool thread. The map overload
 * signs and packs its parameters just as BasePayment.builderParams does.
 */
package com.pay.http;

import android.net.Proxy;

import com.alibaba.fastjson.JSON;
import com.pay.payment.BasePayment;
import com.pay.util.EncryptUtil;
import com.pay.util.HTTPParamsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpAgent{

	/**
	 * Ten connections in total and ten per route, equal to the ten pool threads, so every running
	 * request can hold a connection at once even when all go to one host.
	 */
	public static final int HTTP_MAX_TOTAL_CONNECTIONS = 10;
	public static final int HTTP_MAX_ROUTE_CONNECTIONS = 10;
	/**
	 * Timeouts in milliseconds: 15 s reading the socket, 10 s waiting for a pooled connection, 15
	 * s opening one.
	 */
	public static final int HTTP_SO_TIMEOUT = 15000;
	public static final int HTTP_GET_CONNECTION_TIMEOUT = 10000;
	public static final int HTTP_CONNECTION_TIMEOUT = 15000;
	public static final int POOL_MAX_CONNECTIONS = 10;

	/**
	 * Static, but assigned only in the constructor, so they are set once the shared instance
	 * exists.
	 */
	private static DefaultHttpClient client;
	private static ClientConnectionManager connectionManager;
	/**
	 * volatile so the double-checked locking below publishes a fully built instance to other
	 * threads.
	 */
	private static volatile HttpAgent sharedHttpAgent = null;
	private ExecutorService pool = null;

	private HttpAgent() {
		pool = Executors.newFixedThreadPool(POOL_MAX_CONNECTIONS);
		HttpParams httpParams = new BasicHttpParams();
	
		 // When no default proxy is set this is null and no DEFAULT_PROXY parameter is added, so
		 // connections go direct.
		 String proxyHost = Proxy.getDefaultHost(); 
		 
		 if (proxyHost != null) {
			 HttpHost httpHost = new HttpHost(proxyHost, Proxy.getDefaultPort());
			 httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
		 }
		
		ConnManagerParams.setMaxTotalConnections(httpParams, HTTP_MAX_TOTAL_CONNECTIONS);
		ConnManagerParams.setTimeout(httpParams, HTTP_GET_CONNECTION_TIMEOUT);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(HTTP_MAX_ROUTE_CONNECTIONS));
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_SO_TIMEOUT);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(
	    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(
	    new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		connectionManager = new ThreadSafeClientConnManager(httpParams, registry);

		client = new DefaultHttpClient(connectionManager, httpParams);
	}

	public static HttpAgent sharedHttpAgent() {
		if (sharedHttpAgent == null) {
			synchronized (HttpAgent.class) {
				// This second check, inside the lock, stops two threads that both saw null from
				// each building an agent.
				if (sharedHttpAgent == null) {
					sharedHttpAgent = new HttpAgent();
				}
			}
		}
		return sharedHttpAgent;
	}
	public void sendRequest(BasePayment paymentHttp) {
		  pool.execute(new HttpRequest(client, paymentHttp));
	}

	public void sendRequest(String url, int method, HashMap<String, String> params) {
		 pool.execute(new HttpRequest(client, url, method, builderParams(params)));
	}


	/**
	 * Puts "sign" into the caller's map itself, so the map passed in comes back changed; the
	 * digest is taken before sign is added, then the whole map is sent as one JSON form field.
	 * Example: {a=1} is sent as params={"a":"1","sign":"..."}.
	 */
	private List<NameValuePair> builderParams(HashMap<String, String> params) {
 		List<NameValuePair> params_list = new ArrayList<NameValuePair>();
        // Sign the linked parameter string together with the shared key
        String content = HTTPParamsUtil.createLinkString(params,true,false)+"&key=YOUR_SIGN_KEY";
   		String sign = EncryptUtil.md5(content);

		params.put("sign", sign);

        String json= JSON.toJSONString(params);
        
        BasicNameValuePair valuesPair = new BasicNameValuePair("params", json);
		
        params_list.add(valuesPair);
		return params_list;
	}

}
