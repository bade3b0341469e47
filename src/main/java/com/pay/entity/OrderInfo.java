/*
 * Holds one order's id, product name and amount as strings, and hands the fields that are set to
 * the signing and posting code as a map.
 */
package com.pay.entity;

import java.util.HashMap;

public class OrderInfo {

	private String orderId;
	private String productName;
	private String amount; // in fen

	public OrderInfo(String orderId, String productName, String amount) {
		this.orderId = orderId;
		this.productName = productName;
		this.amount = amount;
	}

	// The fields that are set: the posted JSON leaves null values out, so the signed string must too
	public HashMap<String, String> toMap() {
		// An empty string is kept and only null is dropped: for example, OrderInfo("A1", null, "")
		// gives {orderId=A1, amount=}.
		HashMap<String, String> map = new HashMap<String, String>();
		if (orderId != null) {
			map.put("orderId", orderId);
		}
		if (productName != null) {
			map.put("productName", productName);
		}
		if (amount != null) {
			map.put("amount", amount);
		}
		return map;
	}
}
