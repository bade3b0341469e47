/*
 * Runs the init call and each payment class under Robolectric against a payment server named on
 * the command line. It prints every message the handler gets and any activity a payment starts.
 * For each payment, the loop resets answered, calls pay, then idles the main looper so the handler
 * can set answered and lastMessage. After that it builds whatever activity was started and, for
 * MyWebView, prints the address its page loaded.
 */
package com.pay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pay.MyWebView;
import com.pay.entity.OrderInfo;
import com.pay.payment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The calling app's part: runs InitSDK and the eight payments against the server given as -Dpay.server.
 * mvn -q test -Dtest=PayExample -Dpay.server=http://127.0.0.1:8088 [-Dpay.order= -Dpay.product= -Dpay.amount=]
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	/**
	 * Time of the newest handler message. The wait ends half a second after it, once answered is
	 * set.
	 */
	long lastMessage;
	/**
	 * Set by any message whose what is not 21. It is reset before each payment so that an earlier
	 * answer cannot end the next wait.
	 */
	boolean answered;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		String server = System.getProperty("pay.server", "http://127.0.0.1:8088");
		OrderInfo order = new OrderInfo(System.getProperty("pay.order", "A1001"),
				System.getProperty("pay.product", "100 coins"), System.getProperty("pay.amount", "600"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				System.out.println("  what=" + msg.what + " result=" + msg.getData().getString("result"));
				lastMessage = System.currentTimeMillis();
				// Each payment sends 21 before its answer, as PaymentTest shows, so 21 alone does
				// not count as an answer.
				answered |= msg.what != 21;
			}
		};
		BasePayment[] payments = { new InitSDK(), new AliPayment(order), new CMCCPayment(order),
				new CTCCPayment(order), new CUCCPayment(order), new QQPayment(order), new TenpayPayment(order),
				new UnionPayment(order), new WeixinPayment(order) };
		for (BasePayment payment : payments) {
			System.out.println(payment.getClass().getSimpleName() + ":");
			payment.setUrl(payment.getUrl().replace("https://pay.example", server));
			answered = false;
			payment.pay(activity, handler);
			// idle the main looper until the answer has come and no message has followed it for half a second
			long deadline = System.currentTimeMillis() + 20000;
			// The 20-second deadline stops a payment that never answers, and the loop then moves
			// on to the next one.
			while (!(answered && System.currentTimeMillis() - lastMessage > 500) && System.currentTimeMillis() < deadline) {
				// Handler messages posted to the main looper are delivered only when it is idled
				// here.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// Takes the oldest intent the activity has started and removes it from Robolectric's
			// record of started intents.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				// Building the started class with that intent lets its onCreate read the extras.
				// MyWebView then loads the url extra.
				Activity shown = Robolectric.buildActivity(
						Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
						.setup().get();
				System.out.println("  started " + shown.getClass().getName() + " with " + started.getExtras());
				if (shown instanceof MyWebView) {
					// MyWebView sets the WebView as its content view, so it is the first child of
					// android.R.id.content.
					WebView page = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
					System.out.println("  MyWebView loaded " + shadowOf(page).getLastLoadedUrl());
				}
			}
		}
	}
}
