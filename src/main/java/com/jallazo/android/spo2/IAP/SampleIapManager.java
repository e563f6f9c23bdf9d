/*
 * Converts the Amazon in-app purchasing responses that SamplePurchasingListener forwards into
 * calls on one SVGIAPListener. Product data is cut down to the monthly and annual SKUs before it
 * is passed on as prices. Purchase updates are written to the subscriptions table of the shared
 * ExternalDbOpenHelper database, and the listener is then told whether a new purchase may start.
 * Purchase responses are acknowledged to the store and reported either as a success or as a
 * message. The context is used only on the successful purchase-updates path, so the other handlers
 * also work with a null context.
 */
package com.jallazo.android.spo2.IAP;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.ExternalDbOpenHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the Amazon Appstore's responses into SVGIAPListener calls for the monthly and annual
 * subscriptions.
 */
public class SampleIapManager {

    private final Context context;
    private final SVGIAPListener listener;

    public SampleIapManager(Context context, SVGIAPListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The user id is null unless the request succeeded, so a failed request logs "Amazon user:
     * null" and nothing else happens.
     */
    public void handleUserDataResponse(UserDataResponse response) {
        // Only logged: each purchase-updates response names its own user.
        String amazonUserId = response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL
                ? response.getUserData().getUserId() : null;
        Log.d(Constants.LOG_TAG, "Amazon user: " + amazonUserId);
    }

    /**
     * Keeps at most the two subscription SKUs. If the store returns monthly, annual and
     * com.other.sku, the map holds two entries. A failed request yields an empty map.
     */
    public void handleProductDataResponse(ProductDataResponse response) {
        Map<String, Product> products = new HashMap<>();
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            for (String sku : new String[]{Constants.SKU_MONTHLY_SUBSCRIPTION, Constants.SKU_ANNUAL_SUBSCRIPTION}) {
                Product product = response.getProductData().get(sku);
                if (product != null) {
                    products.put(sku, product);
                }
            }
        }
        // The listener is called on every status, including a failed one, so the screen always
        // gets an answer even when it has no prices.
        listener.priceLoaded(products);
    }

    /**
     * Updates bring only the receipts that changed since the last call, so each subscription
     * receipt is kept in the subscriptions table. A purchase stays allowed while none of the user's
     * stored receipts is uncancelled (no date_to, or one still to come).
     */
    public void handlePurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        // A failed request reports the store as unavailable and blocks purchases, without reading
        // or writing the database.
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            listener.setProFeaturesSubsAvail(false, false);
            return;
        }
        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(context, Constants.DATABASE_NAME).database;
        String userId = response.getUserData().getUserId();
        // Receipts for other SKUs are skipped. Dates are stored as epoch milliseconds, and date_to
        // is NULL while the receipt is not cancelled. INSERT OR REPLACE lets a receipt that is
        // sent again, for example with a cancel date, replace its stored row when the keys clash.
        for (Receipt receipt : response.getReceipts()) {
            if (isSubscriptionSku(receipt.getSku())) {
                Date cancelDate = receipt.getCancelDate();
                db.execSQL("INSERT OR REPLACE INTO subscriptions (receipt_id, user_id, sku, date_from, date_to) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{receipt.getReceiptId(), userId, receipt.getSku(), receipt.getPurchaseDate().getTime(),
                                cancelDate == null ? null : cancelDate.getTime()});
            }
        }
        // Passing false asks only for changes since the last call. The next page returns through
        // this method, and the listener is still called for the current page.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false);
        }
        // Counts this user's receipts that are uncancelled or cancelled in the future. A cancel
        // date taken with new Date() just before this query is not greater than the current time,
        // so that receipt no longer counts.
        long active = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM subscriptions WHERE user_id=? AND (date_to IS NULL OR date_to>?)",
                new String[]{userId, String.valueOf(System.currentTimeMillis())});
        // The request succeeded, so the store is available. A purchase is allowed only when the
        // count is 0.
        listener.setProFeaturesSubsAvail(true, active == 0);
    }

    /**
     * The store is told about fulfillment before the screen hears of the success. Every status
     * other than the three named ones, such as FAILED, falls to the generic message.
     */
    public void handlePurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                PurchasingService.notifyFulfillment(response.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
                listener.purchaseWasSuccessful();
                break;
            case ALREADY_PURCHASED:
                listener.showMessage("You already have this subscription.");
                break;
            case INVALID_SKU:
                listener.showMessage("This subscription is not available.");
                break;
            default:
                listener.showMessage("The purchase did not go through. Please try again.");
                break;
        }
    }

    /**
     * equals is called on the constants, so a null SKU gives false instead of throwing.
     */
    private boolean isSubscriptionSku(String sku) {
        return Constants.SKU_MONTHLY_SUBSCRIPTION.equals(sku) || Constants.SKU_ANNUAL_SUBSCRIPTION.equals(sku);
    }
}
