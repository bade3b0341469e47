/*
 * Runs one queued request on an HttpAgent pool thread, a GET or a form-encoded POST, then routes
 * the result to the payment's callbacks when one is set. Requests built from a bare URL and list
 * carry no payment, so their result is read and dropped.
 */
package com.pay.http;

import com.pay.payment.BasePayment;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class HttpRequest implements Runnable {

	public static final String HTTP_CONTENT_ENCODING = "UTF-8";
	private HttpClient httpClient;
	private String url;
	private int method;
	private List<NameValuePair> params;
	private BasePayment paymentHttp;

	public HttpRequest(HttpClient httpClient, BasePayment paymentHttp) {
		this.httpClient = httpClient;
		this.method = paymentHttp.getMethod();
		this.url = paymentHttp.getUrl();
		// The list is the payment's own params_list, so builderParams must already have filled it,
		// as pay() does before queuing.
		this.params = paymentHttp.getParams();
		this.paymentHttp = paymentHttp;
	}

	public HttpRequest(HttpClient httpClient, String url, int method, List<NameValuePair> params) {
		this.httpClient = httpClient;
		this.method = method;
		this.url = url;
		this.params = params;
	}

	@Override
	public void run() {
		HttpResponse httpResponse = null;
		try {

			if (method == BasePayment.GET) {
				httpResponse = httpClient.execute(new HttpGet(url));
			} else if (method == BasePayment.POST) {
				HttpPost httpPost = new HttpPost(url);
				// Only POST sends params; GET uses the URL alone.
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP_CONTENT_ENCODING));
				httpResponse = httpClient.execute(httpPost);
			}

			if (isHttpSuccessExecuted(httpResponse)) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (paymentHttp != null) {
					paymentHttp.onSuccess(result);
				}
			} else {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Consuming the body frees the pooled connection for reuse even though it is not
				// read. Example: status 500 gives "请求错误:500".
				EntityUtils.consume(httpResponse.getEntity());
				if (paymentHttp != null) {
					paymentHttp.onFailure("请求错误:" + statusCode);
				}
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so this catch must stay before
			// the IOException one.
			if (paymentHttp != null) {
				paymentHttp.onException("请求超时");
			}
		} catch (IOException e) {
			if (paymentHttp != null) {
				paymentHttp.onException("网络连接错误");
			}
		}
	}

	// Treats 2xx and 3xx status codes as success
	private boolean isHttpSuccessExecuted(HttpResponse response) {
		// Example: 302 counts as success, 404 goes to onFailure.
		int statusCode = response.getStatusLine().getStatusCode();
		return statusCode > 199 && statusCode < 400;
	}
}
