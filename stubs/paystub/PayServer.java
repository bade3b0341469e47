/*
 * Stand-in for the SDK's payment server (https://pay.example/payment_api/<Name>), a billing back end that
 * can't be had here. It checks each request's sign and answers, derived from the order alone, what each
 * payment class reads; it takes no money. Run: java paystub.PayServer <port>
 */
package paystub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class PayServer {

	static final String KEY = "YOUR_SIGN_KEY";
	static final List<String> PAYMENTS = Arrays.asList("AliPay", "CMCCPay", "CTCCPay", "CUCCPay", "QQPay",
			"TenpayPay", "UnionPay", "WeixinPay");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", PayServer::handle);
		server.start();
		System.out.println("PayServer on 127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String body;
		int code = 200;
		if (path.equals("/tenpay")) {
			body = "<html><body>Tenpay stand-in, unpaid: " + exchange.getRequestURI().getQuery() + "</body></html>";
		} else if (path.equals("/payment_api/" + name) && (name.equals("InitSDK") || PAYMENTS.contains(name))) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String params = "{}";
			for (String pair : form.split("&")) {
				if (pair.startsWith("params=")) {
					params = URLDecoder.decode(pair.substring(7), "UTF-8");
				}
			}
			body = answer(name, JSON.parseObject(params), "http://" + exchange.getRequestHeaders().getFirst("Host"));
		} else {
			code = 404;
			body = "not found";
		}
		System.out.println(path + " " + code + " " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (path.equals("/tenpay") ? "text/html" : "application/json") + "; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static String answer(String name, JSONObject order, String base) throws IOException {
		Object given = order.remove("sign");
		if (!sign(order).equals(given)) {
			return fail("sign error");
		}
		JSONObject answer = new JSONObject(true);
		answer.put("status", "0");
		if (name.equals("InitSDK")) {
			answer.put("desc", "SDK ready");
			answer.put("channels", PAYMENTS);
			return answer.toJSONString();
		}
		String orderId = order.getString("orderId");
		String amount = order.getString("amount");
		if (orderId == null || orderId.isEmpty()) {
			return fail("orderId is empty");
		}
		if (amount == null || !amount.matches("0*[1-9][0-9]*")) {
			return fail("amount must be a whole number of fen above 0");
		}
		String tradeID = "T" + orderId;
		String seconds = String.valueOf(System.currentTimeMillis() / 1000);
		String nonce = Long.toHexString(System.nanoTime());
		JSONObject data = new JSONObject(true);
		switch (name) {
		case "AliPay":
			answer.put("data", "out_trade_no=\"" + orderId + "\"&subject=\"" + order.getString("productName")
					+ "\"&total_fee=\"" + new BigDecimal(amount).movePointLeft(2).toPlainString() + "\"");
			return answer.toJSONString();
		case "CTCCPay":
			data.put("appid", "ctcc" + amount);
			data.put("appSecret", md5(tradeID + "&key=" + KEY));
			// and code and tradeID, as for the other carriers
		case "CMCCPay":
		case "CUCCPay":
			data.put("code", name.substring(0, 4) + amount);
			data.put("tradeID", tradeID);
			break;
		case "QQPay":
			data.put("appId", "qq-stub");
			data.put("tokenId", md5(tradeID + nonce));
			data.put("pubAcc", "");
			data.put("pubAccHint", "");
			data.put("nonce", nonce);
			data.put("serialNumber", tradeID);
			data.put("bargainorId", "qq-merchant");
			data.put("timeStamp", seconds);
			data.put("sigType", "MD5");
			data.put("sig", sign(data));
			break;
		case "TenpayPay":
			data.put("url", base + "/tenpay?orderId=" + URLEncoder.encode(orderId, "UTF-8") + "&amount=" + amount);
			break;
		case "UnionPay":
			data.put("tn", seconds + Integer.toUnsignedString(tradeID.hashCode()));
			break;
		default: // WeixinPay
			data.put("appid", "wx-stub");
			data.put("partnerid", "wx-merchant");
			data.put("prepayid", "wx" + tradeID);
			data.put("package", "Sign=WXPay");
			data.put("noncestr", nonce);
			data.put("timestamp", seconds);
			data.put("sign", sign(data));
		}
		answer.put("data", data);
		return answer.toJSONString();
	}

	static String fail(String desc) {
		return "{\"status\":\"1\",\"desc\":" + JSON.toJSONString(desc) + "}";
	}

	// MD5 of the fields as key=value, keys sorted, joined with &, then &key=KEY
	static String sign(Map<String, Object> fields) {
		StringJoiner link = new StringJoiner("&");
		new TreeMap<String, Object>(fields).forEach((key, value) -> link.add(key + "=" + value));
		return md5(link + "&key=" + KEY);
	}

	static String md5(String content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
