/*
 * Robolectric tests for subscription gating and the Amazon purchasing path. The first two go
 * through the dashboard. Without store data, premium menu items 1 and 2 show a toast and open
 * SubscriptionActivity. With Amazon as the platform, receipts fed through SamplePurchasingListener
 * decide whether item 1 opens AddUserActivity or the subscription screen. The last two call
 * SampleIapManager directly with a Recorder, which turns each callback into a string so the order
 * and content of the calls can be compared as a list. Responses and receipts are built with the
 * Amazon SDK builders.
 */
package com.jallazo.android.spo2.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.jallazo.android.spo2.AddUserActivity;
import com.jallazo.android.spo2.AppFlow;
import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.DashboardActivity;
import com.jallazo.android.spo2.R;
import com.jallazo.android.spo2.SubscriptionActivity;
import com.jallazo.android.spo2.common.CommonLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private static final String MONTHLY = Constants.SKU_MONTHLY_SUBSCRIPTION;
    private static final String ANNUAL = Constants.SKU_ANNUAL_SUBSCRIPTION;
    /**
     * Every response carries this one user, so all stored receipts belong to "user" and count in
     * the manager's active-receipt query.
     */
    private static final UserData USER = new UserDataBuilder().setUserId("user").setMarketplace("US").build();

    @Test
    public void withoutAStorePremiumItemsOpenTheSubscriptionScreenWhichStaysUnpaid() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        for (int premiumItem : new int[]{1, 2}) {
            AppFlow.menu(dashboard, premiumItem);
            assertEquals(dashboard.getString(R.string.subscribe_to_use_premium), ShadowToast.getTextOfLatestToast());
            SubscriptionActivity subscription = AppFlow.next(dashboard, SubscriptionActivity.class);
            // The progress bar is still visible, so the screen stays in its waiting state.
            assertEquals(View.VISIBLE, subscription.findViewById(R.id.subscription_progress_bar).getVisibility());
            // Opening the screen does not change the stored subscription status.
            assertEquals(Constants.SUBSCRIPTION_NOT_ACTIVE, subscriptionStatus(dashboard));

            // Closing finishes the screen without starting another one, so the loop can repeat
            // from the dashboard.
            AppFlow.menu(subscription, R.id.subscription_close_button);
            assertTrue(subscription.isFinishing());
            assertNull(shadowOf(subscription).getNextStartedActivity());
        }
    }

    @Test
    public void amazonReceiptUnlocksPremiumItemsUntilItIsCancelled() {
        // The platform is a static field, so it is restored in finally to keep other tests on the
        // default.
        Constants.platformBuildFor = Constants.BUILT_FOR.AMAZON_APP_STORE;
        try {
            DashboardActivity dashboard = AppFlow.dashboard().get();
            // The dashboard serves as both the context and the listener that receives the
            // subscription state.
            SamplePurchasingListener listener = new SamplePurchasingListener(new SampleIapManager(dashboard, dashboard));

            // An uncancelled monthly receipt gives a count of 1, so purchases are blocked and item
            // 1 opens AddUserActivity.
            listener.onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipt(MONTHLY, null)));
            AppFlow.menu(dashboard, 1);
            AppFlow.next(dashboard, AddUserActivity.class);

            // An empty page stores nothing new, and the earlier receipt still counts, so access
            // stays.
            listener.onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL));
            AppFlow.menu(dashboard, 1);
            AppFlow.next(dashboard, AddUserActivity.class);

            // The same receipt id, "r-" plus the SKU, now arrives with a cancel date of now. That
            // cancel date is not later than the query time, so the count drops to 0 and item 1
            // leads to the subscription screen again.
            listener.onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipt(MONTHLY, new Date())));
            AppFlow.menu(dashboard, 1);
            AppFlow.next(dashboard, SubscriptionActivity.class);
        } finally {
            Constants.platformBuildFor = Constants.BUILT_FOR.GOOGLE_PLAY_STORE;
        }
    }

    @Test
    public void onlyAnUncancelledReceiptOfOurSkusStopsFurtherPurchases() {
        Recorder recorder = new Recorder();
        SampleIapManager manager = new SampleIapManager(RuntimeEnvironment.getApplication(), recorder);
        // The other SKU is ignored and the monthly receipt is cancelled, so purchases are allowed.
        // The second call adds an uncancelled annual receipt, which blocks them. The failed call
        // reports false for both. The table keeps its rows between calls.
        manager.handlePurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipt("com.other.sku", null), receipt(MONTHLY, new Date())));
        manager.handlePurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipt(MONTHLY, new Date()), receipt(ANNUAL, null)));
        manager.handlePurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.FAILED));
        assertEquals(Arrays.asList("available=true allow=true", "available=true allow=false", "available=false allow=false"), recorder.calls);
    }

    @Test
    public void purchaseStatusesAndProductDataReachTheListener() {
        Recorder recorder = new Recorder();
        // A null context works here because the purchase and product handlers never touch the
        // database.
        SampleIapManager manager = new SampleIapManager(null, recorder);
        // The expected list shows the status order SUCCESSFUL, FAILED, INVALID_SKU,
        // ALREADY_PURCHASED, NOT_SUPPORTED. Only the successful response carries a receipt, which
        // notifyFulfillment reads.
        for (PurchaseResponse.RequestStatus status : PurchaseResponse.RequestStatus.values()) {
            manager.handlePurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId()).setUserData(USER).setRequestStatus(status)
                    .setReceipt(status == PurchaseResponse.RequestStatus.SUCCESSFUL ? receipt(MONTHLY, null) : null).build());
        }
        assertEquals(Arrays.asList("success", "message: The purchase did not go through. Please try again.",
                "message: This subscription is not available.", "message: You already have this subscription.",
                "message: The purchase did not go through. Please try again."), recorder.calls);

        Map<String, Product> products = new HashMap<>();
        // The third SKU must be dropped by the manager.
        for (String sku : new String[]{MONTHLY, ANNUAL, "com.other.sku"}) {
            products.put(sku, new ProductBuilder().setSku(sku).setProductType(ProductType.SUBSCRIPTION).setPrice("$1").setTitle(sku).setDescription(sku).setSmallIconUrl("").build());
        }
        manager.handleProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).setProductData(products).build());
        // Index 5 is the first call after the five purchase results.
        assertEquals("prices: [" + ANNUAL + ", " + MONTHLY + "]", recorder.calls.get(5));
    }

    private static int subscriptionStatus(DashboardActivity dashboard) {
        // Falls back to not active when the preference was never written.
        return CommonLib.fetchSharedPreferenceObject(dashboard).getInt(Constants.KEY_SUB_PREF, Constants.SUBSCRIPTION_NOT_ACTIVE);
    }

    private static Receipt receipt(String sku, Date cancelDate) {
        // The receipt id comes from the SKU, so a second receipt for the same SKU reuses the id.
        // The purchase date is epoch 0.
        return new ReceiptBuilder().setReceiptId("r-" + sku).setSku(sku).setProductType(ProductType.SUBSCRIPTION)
                .setPurchaseDate(new Date(0)).setCancelDate(cancelDate).build();
    }

    private static PurchaseUpdatesResponse updates(PurchaseUpdatesResponse.RequestStatus status, Receipt... receipts) {
        // hasMore is false, so the manager never requests another page during these tests.
        return new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setUserData(USER).setRequestStatus(status)
                .setReceipts(new ArrayList<>(Arrays.asList(receipts))).setHasMore(false).build();
    }

    /** Records what the manager tells its screen. */
    private static final class Recorder implements SVGIAPListener {
        /**
         * Holds the calls in the order they were made.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void setProFeaturesSubsAvail(boolean isAvailable, boolean shouldAllowPurchase) {
            calls.add("available=" + isAvailable + " allow=" + shouldAllowPurchase);
        }

        @Override
        public void purchaseWasSuccessful() {
            calls.add("success");
        }

        @Override
        public void showMessage(String message) {
            calls.add("message: " + message);
        }

        @Override
        public void priceLoaded(Map<String, Product> productMap) {
            // The TreeSet sorts the keys, so the result does not depend on HashMap order.
            calls.add("prices: " + new TreeSet<>(productMap.keySet()));
        }
    }
}
