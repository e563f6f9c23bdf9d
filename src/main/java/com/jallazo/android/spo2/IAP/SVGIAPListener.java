package com.jallazo.android.spo2.IAP;

import com.amazon.device.iap.model.Product;

import java.util.Map;

/**
 * What SampleIapManager reports to the screen that shows the subscription state.
 */
public interface SVGIAPListener {
    void setProFeaturesSubsAvail(boolean isAvailable, boolean shouldAllowPurchase);

    void purchaseWasSuccessful();

    void showMessage(String message);

    void priceLoaded(Map<String, Product> productMap);
}
