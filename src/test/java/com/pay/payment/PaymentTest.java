/*
 * Tests each payment class end to end under Robolectric, against PayServer started once on a free
 * port. Each test calls pay, which points the payment at the local server and idles the main
 * looper until a condition holds. Handler messages are collected along the way as "what=result"
 * strings. signed recomputes the MD5 sign the way the server checks it. logged reads back the JSON
 * that the wallet SDK classes log when a payment hands them its fields, and started activities are
 * read back from the activity's shadow.
 */
package com.pay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pay.MyWebView;
import com.pay.entity.OrderInfo;
import com.pay.http.HttpAgent;
import com.pay.util.EncryptUtil;
import com.pay.util.HTTPParamsUtil;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.uppay.PayActivity;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import paystub.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Shared by all tests. It is started once before them and stopped after them.
	 */
	static HttpServer server;
	static String base;
	final OrderInfo order = new OrderInfo("A1", "coins", "600");
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own activity,
	 * list and handler.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Filled on the main looper by the handler and cleared at each pay call, so it holds the
	 * messages of one payment only.
	 */
	final List<String> messages = new ArrayList<String>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A message without a result reads as, for example, "21=null".
			messages.add(msg.what + "=" + msg.getData().getString("result"));
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		server = PayServer.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	// Pays against the server at the given base, idling the main looper until done holds
	List<String> pay(BasePayment payment, String at, BooleanSupplier done) throws InterruptedException {
		messages.clear();
		payment.setUrl(payment.getUrl().replace("https://pay.example", at));
		payment.pay(activity, handler);
		// The 10-second deadline ends a hung payment. The caller's assertions then fail on
		// whatever has arrived.
		long deadline = System.currentTimeMillis() + 10000;
		// done is checked before each idle, so a message delivered in the last idle still ends the
		// loop on the next check.
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return messages;
	}

	// ... until a message other than 21 and 22 has come
	List<String> pay(BasePayment payment, String at) throws InterruptedException {
		// 21 and 22 come before the answer, so the wait stops at the first other message, the
		// result or an error: for example, after "21=null", "22=null" it stops at "5=...".
		return pay(payment, at, () -> messages.stream().anyMatch(m -> !m.startsWith("21=") && !m.startsWith("22=")));
	}

	/**
	 * Values become strings, keys are sorted and values stay unencoded; then "&key=YOUR_SIGN_KEY"
	 * is appended and the MD5 is compared with sign. A long 42 becomes "42".
	 */
	static boolean signed(Map<String, ?> fields, String sign) {
		HashMap<String, String> values = new HashMap<String, String>();
		// String.valueOf writes null as "null", the same text the server's StringJoiner writes for
		// a null value.
		fields.forEach((key, value) -> values.put(key, String.valueOf(value)));
		return EncryptUtil.md5(HTTPParamsUtil.createLinkString(values, true, false) + "&key=YOUR_SIGN_KEY").equals(sign);
	}

	static JSONObject logged(String tag) {
		// Reads the first line logged under the tag; the JSON starts at its first brace, after the
		// text in front of it. Throws if nothing was logged, which is why callers wait for the
		// log.
		String message = ShadowLog.getLogsForTag(tag).get(0).msg;
		return JSON.parseObject(message.substring(message.indexOf('{')));
	}

	@Test
	public void initSendsTheServersAnswer() throws Exception {
		List<String> got = pay(new InitSDK(), base);
		assertEquals("21=null", got.get(0));
		// startsWith is used because the channel list follows desc in the answer.
		assertTrue(got.get(1), got.get(1).startsWith("31={\"status\":\"0\",\"desc\":\"SDK ready\""));
	}

	@Test
	public void aliPayHandsTheOrderStringToPayTask() throws Exception {
		// total_fee is the amount moved two places left, so 600 fen gives "6.00". 6001 and unpaid
		// are PayTask's fixed answer.
		assertEquals(Arrays.asList("21=null", "22=null",
				"5=resultStatus={6001};memo={unpaid};result={out_trade_no=\"A1\"&subject=\"coins\"&total_fee=\"6.00\"}"),
				pay(new AliPayment(order), base));
	}

	@Test
	public void carriersSendTheirCodes() throws Exception {
		// Each message joins the server's code, the carrier name plus the amount (CMCC600), and
		// its tradeID, T plus the order id (TA1), with _.
		assertEquals(Arrays.asList("21=null", "18=CMCC600_TA1"), pay(new CMCCPayment(order), base));
		assertEquals(Arrays.asList("21=null", "12=CUCC600_TA1"), pay(new CUCCPayment(order), base));
		List<String> ctcc = pay(new CTCCPayment(order), base);
		assertEquals(Arrays.asList("21=null", "22=null"), ctcc.subList(0, 2));
		// CTCC's message also carries appid ctcc600 and appSecret, a 32-digit hex MD5.
		assertTrue(ctcc.get(2), ctcc.get(2).matches("13=CTCC600_TA1_ctcc600_[0-9a-f]{32}"));
	}

	@Test
	public void qqPayHandsTheServersFieldsToExecApi() throws Exception {
		// Waits for the OpenApi log line rather than a message, since the fields handed to execApi
		// are what is checked.
		pay(new QQPayment(order), base, () -> !ShadowLog.getLogsForTag("OpenApi").isEmpty());
		JSONObject payApi = logged("OpenApi");
		assertEquals("TA1", payApi.getString("serialNumber"));
		// remove both checks callbackScheme and drops it from the signed fields, since the server
		// signed its data without it.
		assertEquals("qwalletYOUR_APP_ID", payApi.remove("callbackScheme"));
		// The server's sig covers appId, tokenId, pubAcc, pubAccHint, nonce, serialNumber,
		// bargainorId, timeStamp and sigType. An empty pubAcc gives "pubAcc=", and the long
		// timeStamp prints with the same digits the server sent as a string.
		assertTrue(payApi.toString(), signed(payApi, (String) payApi.remove("sig")));
	}

	@Test
	public void weixinHandsTheServersFieldsToSendReq() throws Exception {
		pay(new WeixinPayment(order), base, () -> !ShadowLog.getLogsForTag("WXAPI").isEmpty());
		JSONObject req = logged("WXAPI");
		// The server's prepayid is "wx" plus the trade id TA1.
		assertEquals("wxTA1", req.getString("prepayId"));
		HashMap<String, Object> fields = new HashMap<String, Object>();
		// Maps the server's lowercase field names, which the sign was made over, to PayReq's field
		// names. The sign itself stays out of the map.
		String[][] names = { { "appid", "appId" }, { "partnerid", "partnerId" }, { "prepayid", "prepayId" },
				{ "package", "packageValue" }, { "noncestr", "nonceStr" }, { "timestamp", "timeStamp" } };
		for (String[] name : names) {
			fields.put(name[0], req.get(name[1]));
		}
		assertTrue(req.toString(), signed(fields, req.getString("sign")));
	}

	@Test
	public void tenpayShowsTheServersPageInMyWebView() throws Exception {
		// Done once the activity has started anything. peek leaves the intent in place for the
		// next line to take.
		pay(new TenpayPayment(order), base, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), intent.getComponent().getClassName());
		// The server builds this address from the request's Host header, which is base, followed
		// by the order id and the amount.
		assertEquals(base + "/tenpay?orderId=A1&amount=600", intent.getStringExtra("url"));
		// Building MyWebView with this intent runs onCreate, which loads the url extra.
		MyWebView shown = Robolectric.buildActivity(MyWebView.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void unionPaySendsTnAndStartsTheWallet() throws Exception {
		List<String> got = pay(new UnionPayment(order), base, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The third message, after 21 and 22, carries tn. It is all digits: the server's seconds
		// followed by an unsigned hash of the trade id.
		assertTrue(got.toString(), got.get(2).matches("10=[0-9]+"));
		assertEquals("10=" + intent.getStringExtra("tn"), got.get(2));
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("00", intent.getStringExtra("mode"));
	}

	@Test
	public void sendRequestPostsSignedParams() throws Exception {
		LinkedBlockingQueue<String> forms = new LinkedBlockingQueue<String>();
		// A context added for this test only. It records the raw body and answers 200, where -1
		// means no response body.
		server.createContext("/capture", exchange -> {
			forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		HttpAgent.sharedHttpAgent().sendRequest(base + "/capture", BasePayment.POST, order.toMap());
		// Waits up to 10 seconds for the server thread's handler. A null result makes the next
		// line throw.
		String form = forms.poll(10, TimeUnit.SECONDS);
		// The body is a single params= field holding URL-encoded JSON; 7 is the length of
		// "params=".
		assertTrue(form, form.startsWith("params="));
		JSONObject params = JSON.parseObject(URLDecoder.decode(form.substring(7), "UTF-8"));
		assertEquals("A1", params.getString("orderId"));
		// sign is taken out first, so the remaining fields are exactly the ones that were signed.
		assertTrue(form, signed(params, (String) params.remove("sign")));
	}

	/**
	 * New payment objects on each call, one per channel, without InitSDK.
	 */
	BasePayment[] payments(OrderInfo order) {
		return new BasePayment[] { new AliPayment(order), new CMCCPayment(order), new CTCCPayment(order),
				new CUCCPayment(order), new QQPayment(order), new TenpayPayment(order), new UnionPayment(order),
				new WeixinPayment(order) };
	}

	@Test
	public void errorsReachTheHandler() throws Exception {
		String closed;
		// Binding port 0 and closing the socket again gives a port that nothing is expected to
		// listen on, so connecting to it fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = "http://127.0.0.1:" + socket.getLocalPort();
		}
		// The empty amount passes the sign check but fails the server's 0*[1-9][0-9]* amount
		// check.
		for (BasePayment payment : payments(new OrderInfo("A1", null, ""))) { // an unset field stays out of the sign
			List<String> got = pay(payment, base);
			// Only the last message is compared, so whatever arrives before the error is not
			// checked.
			assertEquals(got.toString(), "1=amount must be a whole number of fen above 0", got.get(got.size() - 1));
		}
		// Two rounds of eight payments make 16 failed requests, more than the pool of ten.
		for (int round = 0; round < 2; round++) { // each failed answer hands its connection back to the pool of ten
			for (BasePayment payment : payments(order)) {
				// The server answers 404 to any unknown path, and each payment reports it with
				// what 1.
				assertEquals(Arrays.asList("21=null", "1=请求错误:404"), pay(payment, base + "/nope"));
			}
		}
		for (BasePayment payment : payments(order)) {
			assertEquals(Arrays.asList("21=null", "1=网络连接错误"), pay(payment, closed));
		}
		// InitSDK reports a 404 with what 1 but a connection failure with what 2, unlike the
		// payments, which use 1 for both.
		assertEquals(Arrays.asList("21=null", "1=请求错误:404"), pay(new InitSDK(), base + "/nope"));
		assertEquals(Arrays.asList("21=null", "2=网络连接错误"), pay(new InitSDK(), closed));
	}
}
