/* Stand-in for the QQ wallet SDK's API, which no registry serves: see OpenApiFactory. */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {

	boolean execApi(PayApi api);
}
