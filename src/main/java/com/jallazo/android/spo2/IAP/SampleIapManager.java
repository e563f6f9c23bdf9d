package com.jallazo.android.spo2.IAP;

import android.content.Context;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the Amazon Appstore's responses into SVGIAPListener calls for the monthly and annual
 * subscriptions.
 */
public class SampleIapManager {

    private final SVGIAPListener listener;
    /**
     * The Appstore user the last successful user-data response named; null when unknown.
     */
    private String amazonUserId;

    public SampleIapManager(Context context, SVGIAPListener listener) {
        this.listener = listener;
    }

    public void handleUserDataResponse(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            amazonUserId = response.getUserData().getUserId();
        } else {
            amazonUserId = null;
        }
        Log.d(Constants.LOG_TAG, "Amazon user: " + amazonUserId);
    }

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
        listener.priceLoaded(products);
    }

    /**
     * A purchase stays allowed until a receipt of either subscription that is not cancelled comes.
     */
    public void handlePurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            listener.setProFeaturesSubsAvail(false, false);
            return;
        }
        boolean shouldAllowPurchase = true;
        for (Receipt receipt : response.getReceipts()) {
            if (isSubscriptionSku(receipt.getSku()) && !receipt.isCanceled()) {
                shouldAllowPurchase = false;
            }
        }
        listener.setProFeaturesSubsAvail(true, shouldAllowPurchase);
    }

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

    private boolean isSubscriptionSku(String sku) {
        return Constants.SKU_MONTHLY_SUBSCRIPTION.equals(sku) || Constants.SKU_ANNUAL_SUBSCRIPTION.equals(sku);
    }
}
