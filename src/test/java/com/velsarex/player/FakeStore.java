/*
 * Stands in for the store's billing service when the billing library binds to it. install() makes
 * the bind intent resolve to this Binder and then starts BillingUtil. From then on every interface
 * call goes through answer(). answer() records the call's string arguments in asked and builds an
 * OK Bundle from the current products and owned lists. Tests read and fill those lists directly,
 * before or between calls.
 */
package com.velsarex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.example.util.BillingUtil;
import com.google.android.gms.internal.play_billing.zzd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests only: the store's billing service, as the billing library binds it. It answers as the store
 * does for a user who has bought nothing, unless a test lists products or purchases in it. Every
 * call answers OK; each Bundle answer carries the product and purchase lists and a buy intent.
 */
final class FakeStore extends Binder implements zzd {
    /**
     * This package name is used both in the bind intent and in the service component, and the two
     * must match.
     */
    private static final String STORE = "com.android.vending";

    /** SkuDetails JSON the store lists. */
    final List<String> products = new ArrayList<>();
    /** Purchase JSON the store reports as owned. */
    final List<String> owned = new ArrayList<>();
    /** Every string the app's billing client sent (the SKU of a buy request among them). */
    final List<String> asked = new ArrayList<>();

    private FakeStore() {
        // With this descriptor attached, a queryLocalInterface call for it returns this object
        // itself, so calls reach it in-process without parceling.
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    /** Makes the store reachable, owning the given purchases, then starts billing as the app does at its start. */
    static FakeStore install(String... owned) {
        FakeStore store = new FakeStore();
        // Filled before initialize() so that any query made as billing starts already sees these
        // purchases.
        store.owned.addAll(java.util.Arrays.asList(owned));
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(STORE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = STORE;
        info.serviceInfo.name = STORE + ".billing.InAppBillingService";
        // Without this resolve entry the bind intent matches no service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        ComponentName component = new ComponentName(STORE, info.serviceInfo.name);
        // Binds aimed at the resolved component then connect to this store object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(component), component, store);
        BillingUtil.shared.initialize(app);
        return store;
    }

    static String product(String sku) throws Exception {
        // The SKU doubles as title and description; the token is "token-" plus the SKU.
        return new JSONObject().put("productId", sku).put("type", "subs").put("price", "2,99 €")
                .put("price_amount_micros", 2_990_000).put("price_currency_code", "EUR")
                .put("title", sku).put("description", sku).put("skuDetailsToken", "token-" + sku).toString();
    }

    static String purchase(String sku, long purchaseTime, boolean autoRenewing) throws Exception {
        // The token joins SKU and time with no separator: SKU "m1" at time 5 gives "token-m15".
        return new JSONObject().put("orderId", "GPA." + sku).put("packageName", "com.velsarex.player")
                .put("productId", sku).put("purchaseTime", purchaseTime).put("purchaseState", 0)
                .put("purchaseToken", "token-" + sku + purchaseTime).put("autoRenewing", autoRenewing)
                .put("acknowledged", true).toString();
    }

    /**
     * Synchronized so that concurrent calls append to asked one at a time.
     */
    private synchronized Bundle answer(Object... args) {
        for (Object arg : args) {
            // Only String arguments are recorded; ints and Bundles are skipped, so a requested SKU
            // ends up in asked.
            if (arg instanceof String) asked.add((String) arg);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        // Copied so that later edits to products leave an already returned Bundle unchanged.
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>(products));
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Builds index-aligned lists with one SKU and one placeholder signature per owned entry;
        // an owned entry without valid JSON makes the call throw IllegalStateException.
        for (String json : owned) {
            try {
                skus.add(new JSONObject(json).getString("productId"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            signatures.add("signature");
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        // Every answer carries an immutable PendingIntent for a bare VIEW intent, whichever call
        // was made.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int zza(int a, String b, String c) {
        answer(b, c);
        return 0;
    }

    @Override
    public int zzb(int a, String b, String c) {
        answer(b, c);
        return 0;
    }

    @Override
    public int zzc(int a, String b, String c, Bundle d) {
        answer(b, c);
        return 0;
    }

    @Override
    public Bundle zzd(int a, String b, String c, Bundle d) {
        return answer(b, c);
    }

    @Override
    public Bundle zze(int a, String b, String c, Bundle d) {
        return answer(b, c);
    }

    @Override
    public Bundle zzf(int a, String b, String c, String d, String e) {
        // Records all four strings; the Bundle-returning calls differ only in which strings they
        // pass on.
        return answer(b, c, d, e);
    }

    @Override
    public Bundle zzg(int a, String b, String c, String d, String e, Bundle f) {
        return answer(b, c, d, e);
    }

    @Override
    public Bundle zzh(int a, String b, String c, String d, Bundle e) {
        return answer(b, c, d);
    }

    @Override
    public Bundle zzi(int a, String b, String c, String d) {
        return answer(b, c, d);
    }

    @Override
    public Bundle zzj(int a, String b, String c, String d, Bundle e) {
        return answer(b, c, d);
    }

    @Override
    public Bundle zzk(int a, String b, String c, Bundle d) {
        return answer(b, c);
    }

    @Override
    public Bundle zzl(int a, String b, String c, Bundle d, Bundle e) {
        return answer(b, c);
    }

    @Override
    public Bundle zzm(int a, String b, String c, String d, Bundle e) {
        return answer(b, c, d);
    }
}
