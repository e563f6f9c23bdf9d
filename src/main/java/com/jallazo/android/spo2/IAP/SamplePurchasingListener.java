/*
 * Forwards each of the four PurchasingListener callbacks unchanged to one SampleIapManager, which
 * does all the handling.
 */
package com.jallazo.android.spo2.IAP;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Registered with the Amazon PurchasingService; hands each response to the manager.
 */
public class SamplePurchasingListener implements PurchasingListener {

    /**
     * One manager receives every callback, so its screen listener sees the results in the order
     * the store delivers them.
     */
    private final SampleIapManager iapManager;

    public SamplePurchasingListener(SampleIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        iapManager.handleUserDataResponse(response);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        iapManager.handleProductDataResponse(response);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        iapManager.handlePurchaseResponse(response);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        iapManager.handlePurchaseUpdatesResponse(response);
    }
}
