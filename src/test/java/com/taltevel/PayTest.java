package com.taltevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.lk.sdk.BasePlatformState;
import com.lk.sdk.PlatformListener;

import com.midavex.bladeofgod.GameActivity;
import com.midavex.bladeofgod.Host;
import com.midavex.bladeofgod.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PayServer;

/** Google Play pay through PluginInterface.pay as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@Rule
	public final Host host = new Host();

	private void pay() {
		pay("60");
	}

	/**
	 * Only the amount changes between tests; the other arguments, including the JSON extra, are
	 * fixed.
	 */
	private void pay(String amount) {
		PluginInterface.getInstance().pay("order-1", amount, "7:0:guest1", "Diamonds", "60 diamonds",
				"diamond_60", "1", "", "{\"level\":\"12\"}");
	}

	/** Waits for the purchase screen and returns its answer from the billing service. */
	private Instrumentation.ActivityResult purchaseScreen() throws Exception {
		ShadowActivity shadow = shadowOf(host.activity());
		// The pay flow reaches the billing service asynchronously, so the request appears only
		// after some polling.
		Host.waitFor(() -> shadow.getLastIntentSenderRequest() != null);
		// The sender wraps the PendingIntent that getBuyIntent built; its saved Intent carries the
		// packageName, sku and developerPayload that purchaseScreen copies into the purchase.
		Intent screen = shadowOf(((RoboIntentSender) shadow.getLastIntentSenderRequest().intentSender)
				.getPendingIntent()).getSavedIntent();
		return host.billing.purchaseScreen(screen);
	}

	/** The purchase screen's answer, handed to the launcher as the device would. */
	private Instrumentation.ActivityResult answerPurchaseScreen() throws Exception {
		Instrumentation.ActivityResult answer = purchaseScreen();
		// Reusing the recorded request code lets the launcher match this result to the request it
		// made.
		shadowOf(host.activity()).callOnActivityResult(shadowOf(host.activity()).getLastIntentSenderRequest().requestCode,
				answer.getResultCode(), answer.getResultData());
		return answer;
	}

	private int owned() {
		return host.billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	@Test
	public void paidPurchaseIsVerifiedConsumedAndReportedSuccess() throws Exception {
		host.billing.setPaid(true);
		pay();
		answerPurchaseScreen();
		Host.waitFor(() -> host.screen().contains("pay: SUCCESS"));
		// Nothing is left owned, so the purchase was consumed after verification.
		assertEquals(0, owned());
	}

	@Test
	public void paidPurchaseWithADecimalAmountIsStillReportedSuccess() throws Exception {
		host.billing.setPaid(true);
		// "0.99" is not a whole number, as Integer.parseInt would require, yet success is still
		// expected.
		pay("0.99");
		answerPurchaseScreen();
		Host.waitFor(() -> host.screen().contains("pay: SUCCESS"));
	}

	@Test
	public void purchaseGoneBeforeItsConsumeIsReportedFailed() throws Exception {
		host.billing.setPaid(true);
		pay();
		Instrumentation.ActivityResult answer = answerPurchaseScreen();
		String token = new JSONObject(answer.getResultData().getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
		host.billing.consumePurchase(3, "", token);
		Host.waitFor(() -> host.screen().contains("pay: FAILED"));
	}

	@Test
	public void cancelledPurchaseScreenIsReportedCancel() throws Exception {
		// setPaid is not called, so the screen answers RESULT_CANCELED with USER_CANCELED.
		pay();
		answerPurchaseScreen();
		Host.waitFor(() -> host.screen().contains("pay: CANCEL"));
		assertEquals(0, owned());
	}

	@Test
	public void prePayErrorShowsItsAlertAndCancelsOnTheMainThread() throws Exception {
		// Stopping first frees the port the replacement binds, since PayServer listens on the port
		// of PRE_PAY_URL.
		host.pay.stop();
		Properties cfg = new Properties();
		cfg.load(host.activity().getAssets().open("property.cfg"));
		// The replacement signs user_product_gateway_key with this other key, so its MD5 differs
		// from the sign the app sends and pre-pay answers BAD_SIGN (-101).
		cfg.setProperty("PRE_PAY_KEY", "another key");
		host.pay = new PayServer(cfg);
		List<Boolean> onMainThread = new ArrayList<>();
		// Every listener call records whether it ran on the main looper and is then forwarded to
		// the activity, which must implement PlatformListener for method.invoke to work.
		BasePlatformState.setListener((PlatformListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PlatformListener.class}, (proxy, method, args) -> {
					onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
					return method.invoke(host.activity(), args);
				}));
		pay();
		Host.waitFor(() -> host.screen().contains("pay: CANCEL"));
		// Exactly one callback, and it ran on the main thread.
		assertEquals(List.of(true), onMainThread);
		// The alert can appear after the CANCEL result, so it is waited for separately.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity().getString(R.string.GooglePlayPay_Error101),
				shadowOf(alert).getMessage().toString());
	}

	@Test
	public void unconsumedPurchaseFoundAtInitIsVerifiedAndConsumed() throws Exception {
		host.billing.setPaid(true);
		pay();
		// Pays but never passes the answer to the activity, so the purchase stays owned and
		// unconsumed.
		purchaseScreen();
		assertEquals(1, owned());

		// A fresh GameActivity is expected to find that purchase at startup, verify it and consume
		// it, bringing the count to 0.
		Robolectric.buildActivity(GameActivity.class).setup();
		Host.waitFor(() -> owned() == 0);
	}
}
