/*
 * Fixes the exact output of the two helpers that signs are built from, with non-ASCII input
 * included.
 */
package com.pay.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import org.junit.Test;

public class SignTest {

	@Test
	public void md5IsLowercaseHexOfUtf8() {
		// The expected value is the digest of the UTF-8 bytes; another charset would give other
		// bytes and another hash.
		assertEquals("b75da60864e194ad577578def72eea84", EncryptUtil.md5("支付 abc"));
	}

	@Test
	public void linkStringSortsKeysAndEncodesOnlyWhenAsked() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productName", "金币 x&y");
		params.put("amount", "100");
		params.put("orderId", "A1");
		params.put("subject", "s"); // a HashMap keeps these four out of order
		assertEquals("amount=100&orderId=A1&productName=金币 x&y&subject=s", HTTPParamsUtil.createLinkString(params, true, false));
		// URLEncoder writes a space as +, & as %26, and each of the two Chinese characters as
		// three percent-encoded UTF-8 bytes.
		assertEquals("amount=100&orderId=A1&productName=%E9%87%91%E5%B8%81+x%26y&subject=s",
				HTTPParamsUtil.createLinkString(params, true, true));
	}
}
