/* Stand-in for the UnionPay wallet's payment screen, which no registry serves: a plain Activity that takes no money. */
package com.unionpay.uppay;

import android.app.Activity;

public class PayActivity extends Activity {
}
