/*
 * Manages subscription purchases through the billing library, mostly through the shared instance.
 * initialize connects the client, loads product details for seven subscription ids, then restores
 * purchases. getPurchases queries owned subscriptions, and checkIfPurchasedValid sets the static
 * premium fields on MainActivity. callPurchase and upgradePurchase launch purchase flows, whose
 * outcome arrives in onPurchasesUpdated. Results go to whichever activity was stored last in
 * mAcivity, chosen by its runtime type; the other methods need initialize first, and
 * restorePurchases and getPurchases return early without a client.
 */
package com.example.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.velsarex.player.AppOpenManager;
import com.velsarex.player.IntroActivity;
import com.velsarex.player.MainActivity;
import com.velsarex.player.PremiumActivity;
import com.velsarex.player.PremiumInviteActivity;
import com.velsarex.player.SplashActivity;
import com.velsarex.player.VideosActivity;
import com.velsarex.player.cast.BasePlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtil implements PurchasesUpdatedListener {
    /**
     * Product details loaded by initialize's query, one field per id. Each stays null until its id
     * comes back, and the purchase methods return silently while the requested field is null.
     */
    public SkuDetails skuDetail;
    public SkuDetails sku3Detail;
    public SkuDetails sku6Detail;
    public SkuDetails sku12Detail;

    public SkuDetails skuMensual;
    public SkuDetails skuExamensual;
    public SkuDetails skuAnual;

    /**
     * Product ids, requested together at initialize and matched against owned purchases.
     * getSkuById compares them exactly, while the detail loader and checkIfPurchasedValid ignore
     * case.
     */
    public static String sku = "tycky_sub_30";
    public static String mensual = "ticky_premium_1_month";

    public static String sku3 = "tycky_sub_91";
    public static String sku6 = "tycky_sub_182";
    public static String sku12 = "tycky_sub_365";

    public static String examensual = "ticky_premium_6_months";
    public static String anual = "ticky_premium_12_months";

    /**
     * Instance used by callers, and by the detail callback to start the restore.
     */
    public static BillingUtil shared = new BillingUtil();
    /**
     * Activity passed to the last restorePurchases, getPurchases, callPurchase or upgradePurchase
     * call; processComplete and processBuyComplete route their results to it.
     */
    private Activity mAcivity;
    private BillingClient billingClient;
    /**
     * Screen label from the last purchase call, sent along with the purchase report in sendToDb.
     */
    String screenToSend;
    private Boolean checkAll;

    /**
     * Maps an id to its loaded details with an exact match (Objects.equals, so null is allowed);
     * returns null for an unknown id or one whose details have not arrived.
     */
    private SkuDetails getSkuById(String productId) {
        if (Objects.equals(productId, sku)) {
            return skuDetail;
        }
        if (Objects.equals(productId, sku3)) {
            return sku3Detail;
        }
        if (Objects.equals(productId, sku6)) {
            return sku6Detail;
        }
        if (Objects.equals(productId, sku12)) {
            return sku12Detail;
        }
        if (Objects.equals(productId, mensual)) {
            return skuMensual;
        }
        if (Objects.equals(productId, examensual)) {
            return skuExamensual;
        }
        if (Objects.equals(productId, anual)) {
            return skuAnual;
        }
        return null;
    }

    /**
     * Connects to the billing service, then asynchronously queries details for all seven ids as
     * subscriptions. Each result is stored in the field whose id matches it, ignoring case; ids
     * missing from the reply leave their field as it was. Once the details are stored, purchases
     * are restored with the last stored activity and processComplete set to false, so no screen is
     * moved on.
     */
    public void initialize( Context applicationContext) {
        billingClient = BillingClient.newBuilder(applicationContext).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                List<String> skuList = new ArrayList<> ();
                skuList.add(sku);
                skuList.add(sku3);
                skuList.add(sku6);
                skuList.add(sku12);
                skuList.add(mensual);
                skuList.add(examensual);
                skuList.add(anual);


                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(params.build(),
            (billingResult1, skuDetailsList) -> {
                // Process the result.
                if (skuDetailsList != null) {
                    for (int i=0; i < skuDetailsList.size();i++) {
                        if (skuDetailsList.get(i).getSku().equalsIgnoreCase(sku)) {
                            skuDetail = skuDetailsList.get(i);
                        } else
                        if (skuDetailsList.get(i).getSku().equalsIgnoreCase(sku3)) {
                            sku3Detail = skuDetailsList.get(i);
                        } else
                        if (skuDetailsList.get(i).getSku().equalsIgnoreCase(sku6)) {
                            sku6Detail = skuDetailsList.get(i);
                        } else
                        if (skuDetailsList.get(i).getSku().equalsIgnoreCase(sku12)) {
                            sku12Detail = skuDetailsList.get(i);
                        } else
                        if (skuDetailsList.get(i).getSku().equalsIgnoreCase(mensual)) {
                            skuMensual = skuDetailsList.get(i);
                        } else
                        if (skuDetailsList.get(i).getSku().equalsIgnoreCase(examensual)) {
                            skuExamensual = skuDetailsList.get(i);
                        } else
                        if (skuDetailsList.get(i).getSku().equalsIgnoreCase(anual)) {
                            skuAnual = skuDetailsList.get(i);
                        }
                    }
                }
                Log.d("playerD","detailsDone");
                shared.restorePurchases(mAcivity, false);
            });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Stores the activity first so later callbacks route to it. A null history list marks the user
     * as not premium and reports a failed buy. Otherwise getPurchases runs, and the loaded flag is
     * set right away, before that second async query answers.
     */
    public void restorePurchases(Activity mAcivity, Boolean processComplete){
        this.mAcivity = mAcivity;
        if (billingClient == null) {
            return;
        }

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
            (billingResult, list) -> {
                        if (list == null){
                            MainActivity.isPremium = false;
                            processBuyComplete(false);
                            return;
                        }
                getPurchases( mAcivity,  processComplete, true);
                AppOpenManager.Companion.setPremiumStatusLoaded(true);
            });
    }

    /**
     * Resets isPremium to false on the main thread, then checks purchases holding any of the seven
     * ids until one makes the user premium. processComplete fires after each matching purchase
     * checked while not yet premium, or once when the list is empty. When purchases exist but none
     * match, it is not called at all.
     */
    public  void getPurchases(Activity mAcivity, boolean processComplete, boolean fromRestore) {
        Log.d("playerD","getPurchases");
        this.mAcivity = mAcivity;
        if (billingClient == null) return;
        // The library answers on its own thread; the screens are told on the main thread.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                (billingResult, list) -> new Handler(Looper.getMainLooper()).post(() -> {
                    Log.d("playerD","purchases->" + list.size());
                    MainActivity.isPremium = false;

                    int size = list.size();
                    if (size > 0){
                        for (int i = 0; i < size; i++) {
                            if (!MainActivity.isPremium){
                                if (list.get(i).getSkus().contains(sku) || list.get(i).getSkus().contains(sku3) || list.get(i).getSkus().contains(sku6) || list.get(i).getSkus().contains(sku12) || list.get(i).getSkus().contains(mensual) || list.get(i).getSkus().contains(examensual) || list.get(i).getSkus().contains(anual)) {

                                    checkIfPurchasedValid(list.get(i).getOriginalJson(), list.get(i).getSkus().get(0), list.get(i));
                                    if (processComplete) {

                                        processComplete(fromRestore);
                                    }
                                }
                            }
                        }
                    } else {
                        if (processComplete) {
                            processComplete(fromRestore);
                        }
                    }
                }));
    }

    /**
     * Screens that wait for the status (SplashActivity, PremiumInviteActivity, IntroActivity) are
     * told to move on. MainActivity and PremiumActivity get the current isPremium plus z, which is
     * the fromRestore flag. Any other activity gets nothing, but the loaded flag is still set.
     */
    private void processComplete(boolean z) {
        Log.d("playerD", "processComplete->" + MainActivity.isPremium);

        Activity activity = mAcivity;
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).callMain(0);
        }

        Activity activity2 = mAcivity;
        if (activity2 instanceof PremiumInviteActivity) {
            ((PremiumInviteActivity) activity2).callMain();
        }

        Activity activity3 = mAcivity;
        if (activity3 instanceof IntroActivity) {
            ((IntroActivity) activity3).callMain();
        }

        Activity activity4 = mAcivity;
        if (activity4 instanceof MainActivity) {
            ((MainActivity) activity4).premiumGained(MainActivity.isPremium, z);
        }

        Activity activity5 = mAcivity;
        if (activity5 instanceof PremiumActivity) {
            ((PremiumActivity) activity5).premiumGained(MainActivity.isPremium, z);
        }
        AppOpenManager.Companion.setPremiumStatusLoaded(true);
    }

    /**
     * First acknowledges a purchased but unacknowledged subscription; that result is only logged.
     * Then it decides premium from the purchase JSON. An autoRenewing purchase is premium
     * outright. Otherwise the end date is purchaseTime plus 30 days for the two monthly ids, or
     * plus 3, 6 or 12 calendar months for the others. A purchase bought 20 days ago on a 30-day id
     * ends 10 days ahead, so it is premium; one bought 40 days ago ended 10 days back, so it is
     * not. Ids outside these branches leave isPremium unchanged.
     */
    private void checkIfPurchasedValid(String originalData, String actualSku, Purchase skuDetail){
        Log.d("playerD","checkIfPurchasedValid->1");

        if (skuDetail.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d("playerD","checkIfPurchasedValid->2");
            if (!skuDetail.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(skuDetail.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("Aknowledge","OK");
                        Log.d("playerD","checkIfPurchasedValid->3");
                    } else{
                        Log.d("Aknowledge","False");
                        Log.d("playerD","checkIfPurchasedValid->4");
                    }

                });
            }
        }

        try {
            JSONObject obj = new JSONObject(originalData);
            Log.d("playerD","checkIfPurchasedValid->" + originalData);

            if (obj.getBoolean("autoRenewing")){
                MainActivity.isPremium = true;
                // oldSku and actualSkuPurchase record the active subscription; upgradePurchase
                // takes the old purchase token from actualSkuPurchase.
                MainActivity.oldSku = actualSku;
                MainActivity.actualSkuPurchase = skuDetail;
                Log.d("playerD","checkIfPurchasedValid-autoRenewing->"+MainActivity.isPremium);
            } else {
                Log.d("playerD","checkIfPurchasedValid-actualsku->" + actualSku);

                if (actualSku.equalsIgnoreCase("tycky_sub_30") ||  actualSku.equalsIgnoreCase(mensual)) {
                    Log.d("playerD","checkIfPurchasedValid-30->" + actualSku);

                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(obj.getLong("purchaseTime"));
                    c.add(Calendar.DAY_OF_MONTH, 30);

                    Calendar cNow = Calendar.getInstance();
                    if (c.getTimeInMillis() > cNow.getTimeInMillis()){
                        MainActivity.isPremium = true;
                        MainActivity.oldSku = actualSku;
                        MainActivity.actualSkuPurchase = skuDetail;
                    } else {
                        MainActivity.isPremium = false;
                    }
                    Log.d("playerD","checkIfPurchasedValid-30Premium->"+MainActivity.isPremium);
                } else if (actualSku.equalsIgnoreCase("tycky_sub_91")) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(obj.getLong("purchaseTime"));
                    c.add(Calendar.MONTH, 3);

                    Calendar cNow = Calendar.getInstance();
                    if (c.getTimeInMillis() > cNow.getTimeInMillis()){
                        MainActivity.isPremium = true;
                        MainActivity.oldSku = "tycky_sub_91";
                        MainActivity.actualSkuPurchase = skuDetail;
                    } else {
                        MainActivity.isPremium = false;
                    }
                } else if (actualSku.equalsIgnoreCase("tycky_sub_182") || actualSku.equalsIgnoreCase(examensual) ) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(obj.getLong("purchaseTime"));
                    c.add(Calendar.MONTH, 6);

                    Calendar cNow = Calendar.getInstance();
                    if (c.getTimeInMillis() > cNow.getTimeInMillis()){
                        MainActivity.isPremium = true;
                        MainActivity.oldSku = actualSku;
                        MainActivity.actualSkuPurchase = skuDetail;
                    } else {
                        MainActivity.isPremium = false;
                    }
                } else if (actualSku.equalsIgnoreCase("tycky_sub_365") || actualSku.equalsIgnoreCase(anual)) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(obj.getLong("purchaseTime"));
                    c.add(Calendar.MONTH, 12);

                    Calendar cNow = Calendar.getInstance();
                    if (c.getTimeInMillis() > cNow.getTimeInMillis()){
                        MainActivity.isPremium = true;
                        MainActivity.oldSku = actualSku;
                        MainActivity.actualSkuPurchase = skuDetail;
                    } else {
                        MainActivity.isPremium = false;
                    }
                }
                Log.d("playerD","checkIfPurchasedValid-ispremium->"+MainActivity.isPremium);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            MainActivity.isPremium = false;
            Log.d("playerD","checkIfPurchasedValid-ispremium2->"+MainActivity.isPremium);

        }
        AppOpenManager.Companion.setPremiumStatusLoaded(true);
    }

    /**
     * Stores the activity and screen before launching the flow, so onPurchasesUpdated and sendToDb
     * can use them when the result comes back.
     */
    public void callPurchase(Activity mAcivity, String productId, String screen) {
        if (productId == null) return;
        SkuDetails skuDetail = getSkuById(productId);
        if (skuDetail == null) return;
        this.mAcivity = mAcivity;
        screenToSend = screen;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();
        billingClient.launchBillingFlow(this.mAcivity, flowParams);
    }
    /**
     * Replaces the subscription in MainActivity.actualSkuPurchase with the new id. With
     * IMMEDIATE_WITH_TIME_PRORATION the change takes effect at once, and the unused time of the
     * old plan is credited.
     */
    public void upgradePurchase(Activity mAcivity, String productId, String screen) {
        if (productId == null) return;
        SkuDetails skuDetail = getSkuById(productId);
        if (skuDetail == null) return;
        this.mAcivity = mAcivity;
        screenToSend = screen;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(MainActivity.actualSkuPurchase.getPurchaseToken())
                                .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                                .build())
                .setSkuDetails(skuDetail)
                .build();
        billingClient.launchBillingFlow(this.mAcivity, billingFlowParams);

    }
    /**
     * Only the first purchase in the list is inspected. Once it is PURCHASED, success is reported
     * and the report is sent before acknowledging; a failed acknowledgement reports failure
     * afterwards. A purchase in any other state, such as pending, reports nothing. A cancel or any
     * other error code reports failure. The outer catch covers exceptions thrown by the activity
     * callbacks.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                try {
                    if (purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        processBuyComplete(true);
                        sendToDb(purchases, screenToSend);
                        if (!purchases.get(0).isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchases.get(0).getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.d("Aknowledge", "OK");
                                } else {
                                    Log.d("Aknowledge", "False");
                                    processBuyComplete(false);

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                processBuyComplete(false);
            } else {
                // Handle any other error codes.
                processBuyComplete(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on AsyncTask's background executor. Only the three ticky_premium ids are reported: each
     * fills SEND_PREMIUM_SUB with a plan label, the price_subscription and profits values and the
     * screen. Other ids send nothing, and the response is ignored.
     */
    private void sendToDb(List<Purchase> purchases, String screen) {
        AsyncTask.execute(() -> {

            String packages_id = purchases.get(0).getSkus().get(0);
            if (packages_id.equalsIgnoreCase(mensual)) {
                JsonUtils.getJSONString(String.format(Locale.getDefault(), Constant.SEND_PREMIUM_SUB, "monthly", "4.99", "2.89", screen));
            }else if (packages_id.equalsIgnoreCase(examensual)) {
                JsonUtils.getJSONString(String.format(Locale.getDefault(), Constant.SEND_PREMIUM_SUB, "examestral", "24.99", "14.46", screen));
            } else if (packages_id.equalsIgnoreCase(anual)) {
                    JsonUtils.getJSONString(String.format(Locale.getDefault(), Constant.SEND_PREMIUM_SUB, "anual", "49.99", "28.92", screen));
            }
        });
    }


    /**
     * Passes the buy outcome, rather than isPremium, to the screen that started the purchase; this
     * method does not change isPremium itself.
     */
    private void processBuyComplete(boolean success) {
        Log.d("playerD", "processBuyComplete:-" + success);
        Activity activity = mAcivity;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).premiumGained(success, false);
        }

        Activity activity2 = mAcivity;
        if (activity2 instanceof BasePlayer) {
            ((BasePlayer) activity2).premiumGained(success);
        }

        Activity activity3 = mAcivity;
        if (activity3 instanceof PremiumInviteActivity) {
            ((PremiumInviteActivity) activity3).premiumGained(success);
        }

        Activity activity4 = mAcivity;
        if (activity4 instanceof VideosActivity) {
            ((VideosActivity) activity4).premiumGained(success);
        }


        Activity activity5 = mAcivity;
        if (activity5 instanceof PremiumActivity) {
            ((PremiumActivity) activity5).premiumGained(success, false);
        }
        AppOpenManager.Companion.setPremiumStatusLoaded(true);
    }
}
