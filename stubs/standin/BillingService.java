/*
 * Stand-in for the Play billing service (not rebuilt here): in-app items, bought through a
 * purchase screen, signed with the private key that matches ENCODEDPUBLICKEY in property.cfg,
 * owned until consumed. The purchase screen answers "cancelled" unless a test's own call
 * setPaid(true) says otherwise. Binding it and showing the screen are the device's part: a
 * test hands the screen's Intent to purchaseScreen and its answer to the Activity.
 */
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    private static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    private static final String PRIVATE_KEY =
            "MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgCSWoHCBVbLNNmL7ZMzt3sce6CwHGs7RnLkB2Z/cyUv41ryT27AVQx0otjB9PF4wbo7aLn2rWGLolLooOvj6ohzjLyOeeEtFU8dv3JuMMItQdppB6JCmHA7MywAmEB2RvIKEgWMfZIWneVdzuBS5xZJPHSIuXWFr+Lqkf8HoQXJER0EnHzmKqAXAEUDvGNVi6CPbPesC7z7y9NxJvx4xFLBFEkX7GUNu5cqzycQ7KJ+E9pz8ZZiXduiRowJ1pOSadO20KveAHTIPWWH+ylqb2ceUSJn0MmoHo5LAy+E2I8PsicuopBL1K9DWtpvu+YbViCCGr2fp8ZeqDqIxTu1rZpf/ErOq2gPPLXw+wfUXhpFJSKrRNW2N6CcOj2UMwUXRtJf5syDcwKx/ussTU9uSB13InWUZohX/aWRYQAJc+ra42v9aI9GFqJ8jMDgBezFLKqGLkVViSE2mCocSDyqtTcaiSjUtETfCtCZ45AldbbI9M2ShybhyeTJb78VuQhnEFW3WiLXxNnaRlqjLDmlPr+f6qxajMSTWVDhA0omDXAYBmtBa2L1frTWbFSy6fMZUhMSyCl0zlXdgrVrO1qBOHeRcdRuf5PQ4Wn7M4EWQJuUNqHiv1GEaQ2UUTBpgjSDOWTp87+QeSBf5B8j4QSFTIbW9sWGLfXlXhbkzMNB+UdhMMZQu74r4GcCFW33Y5phXGku2C6XE4abzRhTEjON4yDcH/VLIxOtLXSrsIvAsNaUMmuxxG19uu46Ywfl6cRF3gjFoL2PGFV76io8IzjIfRa3dhLTNrjA2yqJeTJODE==";

    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned, unconsumed purchases: purchase JSON with its signature. */
    private final ArrayList<JSONObject> owned = new ArrayList<>();
    private boolean paid = false;

    public BillingService(Context context) {
        this.context = context;
    }

    /** Only a test's own call makes the purchase screen answer "paid". */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") count as unavailable here, unlike Play, which can support them at
        // API 3.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        Bundle bundle = new Bundle();
        for (JSONObject purchase : owned) {
            if (purchase.optString("productId").equals(sku)) {
                bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return bundle;
            }
        }
        Intent screen = new Intent(PURCHASE_SCREEN).putExtra("packageName", packageName)
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /**
     * Ignores apiVersion, type and continuationToken and returns every owned purchase in one page,
     * with no INAPP_PURCHASE_ITEM_LIST or INAPP_CONTINUATION_TOKEN; Play filters by type, pages
     * long lists and lists the SKUs.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned) {
            data.add(purchase.optString("json"));
            signatures.add(purchase.optString("signature"));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<JSONObject> it = owned.iterator(); it.hasNext();) {
            if (it.next().optString("purchaseToken").equals(purchaseToken)) {
                it.remove();
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    /** The purchase screen's answer to the screen's Intent from a buy intent. */
    public synchronized Instrumentation.ActivityResult purchaseScreen(Intent screen) throws Exception {
        if (!paid) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                    new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
        }
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject()
                .put("orderId", "GPA." + token.substring(0, 8))
                .put("packageName", screen.getStringExtra("packageName"))
                .put("productId", screen.getStringExtra("sku"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", screen.getStringExtra("developerPayload"))
                .put("purchaseToken", token);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
        signer.update(json.toString().getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.add(new JSONObject().put("json", json.toString()).put("signature", signature)
                .put("productId", json.getString("productId")).put("purchaseToken", token));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", json.toString())
                .putExtra("INAPP_DATA_SIGNATURE", signature));
    }
}
