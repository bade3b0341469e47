/* Stand-in for the WeChat SDK's API, which no registry serves: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	/**
	 * Takes only PayReq here; the WeChat SDK's sendReq takes any request type.
	 */
	boolean sendReq(PayReq req);
}
