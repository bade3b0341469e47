/*
 * Stand-in for the UnionPay wallet SDK, which no registry serves: a billing service that takes no money.
 * It logs what it is handed and starts the given payment screen with tn and mode as extras.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class UPPayAssistEx {

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Log.i("UPPayAssistEx", "startPayByJAR " + payActivity.getName() + " tn=" + tn + " mode=" + mode
				+ " spId=" + spId + " sysProvider=" + sysProvider);
		activity.startActivity(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode));
		return 0;
	}
}
