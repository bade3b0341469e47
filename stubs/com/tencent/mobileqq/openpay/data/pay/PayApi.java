/* Stand-in for the QQ wallet SDK's payment request, which no registry serves: the fields QQPayment sets. */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {

	public String appId;
	public String serialNumber;
	public String callbackScheme;
	public String tokenId;
	public String pubAcc;
	public String pubAccHint;
	public String nonce;
	public long timeStamp;
	public String bargainorId;
	public String sigType;
	public String sig;

	public boolean checkParams() {
		for (String field : new String[] {appId, serialNumber, callbackScheme, tokenId, nonce, bargainorId, sigType, sig}) {
			if (field == null || field.isEmpty()) {
				return false;
			}
		}
		return timeStamp > 0;
	}
}
