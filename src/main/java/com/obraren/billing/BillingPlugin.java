/*
 * Bridges Unity to the billing client library: Unity calls the static methods, and results go back
 * as UnitySendMessage strings to the GameObject named in unityGameObject. initializeBilling must
 * run first, because it creates the shared billingClient and connects it. purchaseProduct only
 * opens the purchase screen; the outcome arrives through the listener set in initializeBilling,
 * which consumes or acknowledges each purchase before sending OnPurchaseSuccess. queryPrice and
 * checkRefund reply on their own callbacks.
 */
package com.obraren.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

public class BillingPlugin {

    /**
     * Read by every send at the moment it fires. setUnityGameObject and checkRefund overwrite it,
     * so a change also redirects replies to requests still in flight.
     */
    private static String unityGameObject = "PurchaserManager"; // tên GameObject trong Unity nhận callback
    private static final String REFUND_CHECK_CALLBACK = "OnRefundCheckResult";
    private static final String TAG = "BillingPlugin";

    public static void setUnityGameObject(String goName) {
        unityGameObject = goName;
    }

    /**
     * Null until initializeBilling runs; queryPrice, purchaseProduct and checkRefund treat null as
     * not ready, while the listener paths only run once it exists.
     */
    private static BillingClient billingClient;
    /**
     * Values of purchaseProduct's type argument; only TYPE_CONSUMABLE changes behaviour there, and
     * any other value leaves the choice to isConsumable's name rules.
     */
    private static final int TYPE_CONSUMABLE = 1;
    private static final int TYPE_NON_CONSUMABLE = 2;

    /**
     * Starts empty and only grows, as purchaseProduct registers IDs, so a registered ID stays
     * consumable for the rest of the process.
     */
    private static final Set<String> CONSUMABLE_PRODUCTS = new HashSet<>(Arrays.asList());

    // Gọi từ Unity: BillingPlugin.initializeBilling()
    public static void initializeBilling(Context context) {
        // This listener receives every purchase update, including those started by
        // purchaseProduct. Pending one-time purchases are enabled, and the client reconnects by
        // itself after a drop.
        billingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();

                    // Each purchase goes to handlePurchase, which reports success only after its
                    // consume or acknowledge call returns OK.
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // User cancel
                        UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseFailed", "USER_CANCELED");
                    } else {
                        // Also reached for OK with a null list, and sends "code|debugMessage".
                        UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseFailed", responseCode + "|" + debugMessage);
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                )
                .enableAutoServiceReconnection()
                .build();

        // Kết nối
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup sends nothing to Unity.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UnityPlayer.UnitySendMessage(unityGameObject, "OnBillingPluginReady", "");
                }
            }

            // Unity gets no notice of a disconnect; reconnection is left to
            // enableAutoServiceReconnection.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Consumable if registered through purchaseProduct, or if the ID contains "hint", "coin" or
     * "pack" anywhere, case-sensitively; e.g. "gold_coin_10" is consumed, while "Coin_10" and
     * "remove_ads" are acknowledged unless registered.
     */
    private static boolean isConsumable(String productId) {
        if (CONSUMABLE_PRODUCTS.contains(productId)) return true;

        // Gợi ý: dựa theo tên hoặc prefix gói
        return productId.contains("hint") || productId.contains("coin") || productId.contains("pack");
    }

    /**
     * Only the first product ID decides the path: consumables are consumed so they can be bought
     * again, and everything else is acknowledged.
     */
    private static void handlePurchase(Purchase purchase) {
        String productId = purchase.getProducts().get(0); // giả sử luôn có 1
        if (isConsumable(productId)) {
            consumePurchaseIfNeeded(purchase);
        } else {
            acknowledgePurchaseIfNeeded(purchase);
        }
    }

    /**
     * Uses the same callback as a real connection, but sends text instead of an empty string, so
     * Unity can tell the two apart only by the payload.
     */
    public static void testCallbackToUnity() {
        UnityPlayer.UnitySendMessage(
                unityGameObject,  // Tên GameObject cần callback
                "OnBillingPluginReady", // Tên callback trong script C# Unity
                "Hello from Java"
        );
    }

    /**
     * Sends one JSON record with the keys productId, purchaseTime and refundReason, where
     * refundReason holds the state passed in, such as VALID or REFUNDED.
     */
    private static void sendRefundDataToUnity(String gameObjectName, String callbackMethod, String productId,
                                              long purchaseTime, String state) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("purchaseTime", purchaseTime);
            json.put("refundReason", state);

            String jsonStr = json.toString();
            UnityPlayer.UnitySendMessage(gameObjectName, callbackMethod, jsonStr);

        } catch (Exception e) {
            // On a JSON error the trace is only printed, and Unity receives nothing for this
            // record.
            e.printStackTrace();
        }
    }

    /**
     * Joins with commas and no spaces, e.g. ["a","b"] gives "a,b"; a null or empty list gives an
     * empty string.
     */
    private static String listToString(List<String> list) {
        if (list != null && list.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < list.size(); ++i) {
                buffer.append(list.get(i));
                if (i < list.size() - 1) {
                    buffer.append(",");
                }
            }

            return buffer.toString();
        } else {
            return "";
        }
    }

    /**
     * Goes through the varargs helper, so a null argument throws NullPointerException before any
     * query is built.
     */
    private static List singletonUnmodifiableList(Object object) {
        return toUnmodifiableList(object);
    }

    /**
     * Copies the arguments into a new list behind a read-only view; requireNonNull makes any null
     * element throw.
     */
    private static List toUnmodifiableList(Object... objects) {
        ArrayList arrayList = new ArrayList(objects.length);
        int i = 0;
        while (i < objects.length) {
            arrayList.add(Objects.requireNonNull(objects[i]));
            i++;
        }
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Replies on OnQueryPriceResult with "id|formatted|amount|currency", or just "id|" when the
     * client is not ready, the query fails or nothing matches.
     */
    public static void queryPrice(String productId) {
        if (billingClient == null || !billingClient.isReady()) {
            UnityPlayer.UnitySendMessage(unityGameObject, "OnQueryPriceResult", productId + "|");
            return;
        }

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(singletonUnmodifiableList(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                .build();

        billingClient.queryProductDetailsAsync(queryParams, (billingResult, queryProductDetailsResult) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                UnityPlayer.UnitySendMessage(unityGameObject, "OnQueryPriceResult", productId + "|");
                return;
            }

            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                UnityPlayer.UnitySendMessage(unityGameObject, "OnQueryPriceResult", productId + "|");
                return;
            }

            // Only the first match is used. Without a one-time offer the defaults stay, so the
            // reply is "id||0.0|".
            ProductDetails productDetails = productDetailsList.get(0);
            String formattedPrice = "";
            double priceAmount = 0.0;
            String priceCurrency = "";

            if (productDetails.getOneTimePurchaseOfferDetails()!=null) {
                formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                // The micros are divided as a double: 1990000 micros gives 1.99, printed as
                // "1.99".
                priceAmount = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000.0;
                priceCurrency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }

            UnityPlayer.UnitySendMessage(unityGameObject, "OnQueryPriceResult", productId + "|" +formattedPrice+"|"+priceAmount +"|"+ priceCurrency);
        });
    }

    /**
     * Only this method's failures are reported here: not ready, a failed lookup or a launch the
     * store rejects. Success comes later through the listener.
     */
    public static void purchaseProduct(String productId, int type) {
        if (billingClient == null || !billingClient.isReady()) {
            UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseFailed", "BillingClient not ready");
            return;
        }

        // Registration happens before the lookup, so the ID stays consumable even if the lookup or
        // the purchase then fails.
        if (type == TYPE_CONSUMABLE) {
            if (!CONSUMABLE_PRODUCTS.contains(productId)) {
                CONSUMABLE_PRODUCTS.add(productId);
            }
        }

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(singletonUnmodifiableList(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                .build();

        billingClient.queryProductDetailsAsync(queryParams, (billingResult, queryProductDetailsResult) -> {
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            // A failed code, a null list or an empty list each lead to the "Product not found or
            // error" reply below.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                if (productDetailsList.isEmpty()) {
                    UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseFailed", "Product not found");
                    return;
                }
                ProductDetails productDetails = productDetailsList.get(0);

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(singletonUnmodifiableList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build()))
                        .build();
                Activity activity = UnityPlayer.currentActivity;
                BillingResult flowResult = billingClient.launchBillingFlow(activity, billingFlowParams);

                // A non-OK launch is sent as "code|debugMessage"; on OK nothing is sent here.
                if (flowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    int responseCode = flowResult.getResponseCode();
                    String debugMessage = flowResult.getDebugMessage();
                    UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseFailed", responseCode + "|" + debugMessage);
                }
            } else {
                UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseFailed", "Product not found or error");
            }
        });
    }

    /**
     * A PURCHASED, unacknowledged purchase is acknowledged and reported on OK, and an already
     * acknowledged one is reported at once. A pending, unacknowledged one sends nothing.
     */
    private static void acknowledgePurchaseIfNeeded(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackResult -> {
                int responseCode = ackResult.getResponseCode();
                String debugMessage = ackResult.getDebugMessage();

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    sendPurchaseSuccess(purchase);
                } else {
                    UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseFailed", responseCode + "|" + debugMessage);
                }
            });
        } else if (purchase.isAcknowledged()) {
            sendPurchaseSuccess(purchase);
        }
    }

    /**
     * Sends "productId|orderId" on OnPurchaseSuccess; both branches below build the same format,
     * and only the source of the second field differs.
     */
    private static void sendPurchaseSuccess(Purchase purchase) {
        String productId = purchase.getProducts().get(0); // Giả sử chỉ có 1 productId
        String orderId = purchase.getOrderId();

        String message;
        // A null or empty order ID is replaced by the purchase token, so Unity still gets an
        // identifier.
        if (orderId == null || orderId.isEmpty()) {
            // Không có orderId, fallback về purchaseToken
            orderId = purchase.getPurchaseToken();
            message = productId + "|" + orderId; // format gửi Unity
        } else {
            message = productId + "|" + orderId; // format chuẩn
        }

        // Gửi cho Unity nhận callback
        UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseSuccess", message);
    }

    /**
     * Consumes by token with no state check, then reports success on OK or "code|debugMessage" on
     * failure.
     */
    private static void consumePurchaseIfNeeded(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                sendPurchaseSuccess(purchase);
            } else {
                UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchaseFailed", responseCode + "|" + debugMessage);
            }
        });
    }

    /**
     * Reports each owned one-time purchase as a JSON record on OnRefundCheckResult; the name
     * passed in also becomes the receiver for all later callbacks.
     */
    public static void checkRefund(String gameObjectName) {
        unityGameObject = gameObjectName;  // Đổi đúng GameObject nhận callback (PurchaserManager)
        if (billingClient == null || !billingClient.isReady()) {
            // When not ready, Unity gets two messages: a JSON record with an empty productId, time
            // 0 and BILLING_NOT_READY, then the bare string BILLING_NOT_READY.
            sendRefundDataToUnity(unityGameObject, REFUND_CHECK_CALLBACK, "", 0, "BILLING_NOT_READY");
            UnityPlayer.UnitySendMessage(unityGameObject, REFUND_CHECK_CALLBACK, "BILLING_NOT_READY");
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    // An OK result with no owned purchases sends no reply at all.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Only PURCHASED entries reach here, and the label comes only from
                                // the acknowledged flag: acknowledged gives VALID, unacknowledged
                                // gives REFUNDED. Each purchase sends its own message.
                                if (purchase.isAcknowledged()) {
                                    sendRefundDataToUnity(unityGameObject, REFUND_CHECK_CALLBACK, listToString(purchase.getProducts()), purchase.getPurchaseTime(),"VALID");
                                } else {
                                    sendRefundDataToUnity(unityGameObject, REFUND_CHECK_CALLBACK, listToString(purchase.getProducts()), purchase.getPurchaseTime(),"REFUNDED");
                                }
                            }
                        }
                    } else {
                        // A failed query sends one record with an empty productId, time 0 and
                        // ERROR.
                        sendRefundDataToUnity(unityGameObject, REFUND_CHECK_CALLBACK, "", 0, "ERROR");
                    }
                }
        );
    }
}
