/*
 * Runs the premium subscription screen, using either the Play Billing client or the Amazon
 * PurchasingService depending on Constants.platformBuildFor. On the Play path, onCreate builds the
 * client. Once it connects, fetchCurrentPurchases checks for an auto-renewing monthly or annual
 * subscription. If one is found, it shows the plan and stores premium status through CommonLib.
 * Otherwise it runs fetchProductPrices, which fills the button prices and caches the
 * ProductDetails that purchaseIAPWithSKU needs to launch a purchase. Results arrive in
 * onPurchasesUpdated and handlePurchase, which acknowledge the purchase, grant premium and query
 * again. On the Amazon path, a SampleIapManager gets this activity as both context and listener,
 * and the SVGIAPListener methods update prices and premium status or close the screen.
 */
package com.jallazo.android.spo2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.jallazo.android.spo2.IAP.SVGIAPListener;
import com.jallazo.android.spo2.IAP.SampleIapManager;
import com.jallazo.android.spo2.IAP.SamplePurchasingListener;
import com.jallazo.android.spo2.common.CommonLib;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener, SVGIAPListener {

    /**
     * Play Billing client created in initIAP and replaced when the service disconnects. It stays
     * null on Amazon builds, which is why fetchCurrentPurchases checks for null first.
     */
    private BillingClient mBillingClient;
    /**
     * Filled by fetchProductPrices and read by purchaseIAPWithSKU. Until the details query returns
     * it is null, so a tap on the monthly button does nothing.
     */
    private ProductDetails monthlySKUDetailsForPurchaseLaunch;
    /**
     * Annual counterpart of the monthly details field, with the same rule: null until
     * fetchProductPrices has stored it.
     */
    private ProductDetails annualSKUDetailsForPurchaseLaunch;
    /**
     * Set only by initAmazonIAP and handed to the SamplePurchasingListener, so it is null on Play
     * builds.
     */
    private SampleIapManager sampleIapManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setTitle("Get premium subscription");

        // Shows the progress bar and hides both the purchase buttons and the subscription info, so
        // neither appears before a store has answered.
        shouldHideProgressBar(false);

        // Initialize billing for the store this build targets
        if (Constants.platformBuildFor == Constants.BUILT_FOR.GOOGLE_PLAY_STORE) {
            // Play path: the screen only moves past the progress bar after the billing connection
            // succeeds and the purchase query returns.
            initIAP();
        }
        else if (Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE) {
            // Amazon path: this sets the visible section at once from the cached premium flag,
            // because it runs after the progress call above.
            initAmazonIAP();
        }

        Button monthlyButton = (Button) findViewById(R.id.setup_monthly_subscribe_button);
        Button yearlyButton = (Button) findViewById(R.id.setup_annual_subscribe_button);

        // Both buttons go through purchaseIAPWithSKU, which picks the store by build target, so
        // the listeners work the same on either store.
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseIAPWithSKU(Constants.SKU_MONTHLY_SUBSCRIPTION);
            }
        });

        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseIAPWithSKU(Constants.SKU_ANNUAL_SUBSCRIPTION);
            }
        });
    }

    /**
     * Amazon only: requests product data for both SKUs on every start. The response goes to the
     * listener registered in initAmazonIAP.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE) {
            Set<String> productSkus = new HashSet<String>();
            productSkus.add(Constants.SKU_MONTHLY_SUBSCRIPTION);
            productSkus.add(Constants.SKU_ANNUAL_SUBSCRIPTION);
            // The prices from this request end up on the buttons only if the listener passes them
            // to priceLoaded.
            PurchasingService.getProductData(productSkus);
        }
    }

    /**
     * Amazon only: refreshes user data and purchase updates on every resume, so the status is
     * re-checked when returning from the store's purchase screen. Passing false asks only for
     * updates since the last sync rather than the full purchase history.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE) {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    // Setup the option menu with the close button
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.close_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    // Called back to handle the tap of the close button
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuID = item.getItemId();

        // On first setup (basic-setup flag not yet set), closing stores the flag and starts the
        // dashboard as a new task, clearing the back stack. Otherwise the close button just
        // finishes this screen. commit() writes the flag synchronously, before the dashboard
        // starts.
        if (menuID == R.id.subscription_close_button) {
            SharedPreferences prefs = CommonLib.fetchSharedPreferenceObject(getApplicationContext());
            if (!prefs.getBoolean(Constants.KEY_BASIC_SETUP_DONE, false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Constants.KEY_BASIC_SETUP_DONE, true);
                editor.commit();

                Intent intent = new Intent(SubscriptionActivity.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else {
                finish();
            }
        }

        // The base-class result is returned even after the close button is handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the Amazon purchasing listener with the application context, then picks the layout
     * from the cached subscription preference. A missing preference defaults to
     * SUBSCRIPTION_NOT_ACTIVE, so the buttons show. The plan-type label is always hidden because
     * the Amazon path only shows a generic "active" status. The progress bar stays visible until
     * priceLoaded hides it.
     */
    private void initAmazonIAP() {
        Log.d(Constants.LOG_TAG, "Amazon IAP Init");
        sampleIapManager = new SampleIapManager(this, this);

        final SamplePurchasingListener purchasingListener = new SamplePurchasingListener(sampleIapManager);
        PurchasingService.registerListener(getApplicationContext(), purchasingListener);
        SharedPreferences subPref = CommonLib.fetchSharedPreferenceObject(SubscriptionActivity.this);
        int subscriptionStatus = subPref.getInt(Constants.KEY_SUB_PREF, Constants.SUBSCRIPTION_NOT_ACTIVE);

        ScrollView purchasesScroll = findViewById(R.id.purchase_button_scroll_view);
        LinearLayout subscriptionInfoLayout = findViewById(R.id.subscription_info_section);
        TextView activeSubscriptionTextView = findViewById(R.id.text_active_subscription_type);
        activeSubscriptionTextView.setVisibility(View.GONE);

        if (subscriptionStatus == Constants.SUBSCRIPTION_ACTIVE) {
            purchasesScroll.setVisibility(View.GONE);
            subscriptionInfoLayout.setVisibility(View.VISIBLE);
            TextView activeSubscriptionStatusTextView = findViewById(R.id.text_subscription_renew_status);
            activeSubscriptionStatusTextView.setText(R.string.active_label);
        }
        else {
            purchasesScroll.setVisibility(View.VISIBLE);
            subscriptionInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Amazon callback that updates the cached premium flag. When the product is available, allowed
     * purchases mean no current subscription, so premium is turned off. Disallowed purchases mean
     * an existing subscription, so premium is turned on. When the product is unavailable, the flag
     * is left as it was.
     */
    @Override
    public void setProFeaturesSubsAvail(boolean availability, boolean whetherPurchasesAllowed) {
        Log.d(Constants.LOG_TAG, "Function Called Again");
        if (availability) {
            if (whetherPurchasesAllowed) {
                Log.d(Constants.LOG_TAG, "Allow Purchase");
                CommonLib.shouldActivateSubscription(SubscriptionActivity.this, false);
            }
            else {
                Log.d(Constants.LOG_TAG, "Already Subscribed");
                CommonLib.shouldActivateSubscription(SubscriptionActivity.this, true);
            }
        }
        else {
            Log.d(Constants.LOG_TAG, "Product not available");
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(SubscriptionActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Amazon price callback that always hides the progress bar first. A null map, or a map missing
     * a SKU, leaves that button's default text unchanged. A price found for a SKU is filtered by
     * CommonLib.fetchFilteredString and appended as "title - price".
     */
    @Override
    public void priceLoaded(Map<String, Product> productMap) {
        shouldHideProgressBar(true);
        Log.d(Constants.LOG_TAG, "Price Loaded in Dashboard");
        if (productMap != null) {
            if (productMap.get(Constants.SKU_MONTHLY_SUBSCRIPTION) != null) {
                Product monthlySub = (Product) productMap.get(Constants.SKU_MONTHLY_SUBSCRIPTION);
                Button monthlyPurchaseButton = (Button) findViewById(R.id.setup_monthly_subscribe_button);
                monthlyPurchaseButton.setText(getString(R.string.monthly_subscription_with_price_title) + " - " + CommonLib.fetchFilteredString(monthlySub.getPrice()));
            }

            if (productMap.get(Constants.SKU_ANNUAL_SUBSCRIPTION) != null) {
                Product annualSub = (Product) productMap.get(Constants.SKU_ANNUAL_SUBSCRIPTION);
                Button annualPurchaseButton = (Button) findViewById(R.id.setup_annual_subscribe_button);
                annualPurchaseButton.setText(getString(R.string.annual_subscription_with_price_title) + " - " + CommonLib.fetchFilteredString(annualSub.getPrice()));
            }
        }
    }

    /**
     * Amazon purchase success simply closes the screen. Premium status is set elsewhere, through
     * setProFeaturesSubsAvail.
     */
    @Override
    public void purchaseWasSuccessful() {
        Log.d(Constants.LOG_TAG, "Purchase was successful in settings");
        finish();
    }

    /**
     * Builds the client with this activity as its PurchasesUpdatedListener, so purchase results
     * arrive in onPurchasesUpdated. The billing library requires enablePendingPurchases when
     * building the client. Only an OK setup result moves on to fetchCurrentPurchases. Any other
     * result leaves the progress bar showing.
     */
    private void initIAP() {
        mBillingClient = BillingClient.newBuilder(this).setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    fetchCurrentPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Rebuild the client; the connection is not restarted here.
                mBillingClient = BillingClient.newBuilder(SubscriptionActivity.this)
                        .setListener(SubscriptionActivity.this)
                        .enablePendingPurchases()
                        .build();
            }
        });
    }

    // Fetch existing subscription purchases and show either the active plan or the purchase buttons
    private void fetchCurrentPurchases() {
        // If Billing Client was not initialized
        if (mBillingClient == null) {
            // Reached on Amazon builds, where no client is created.
            return;
        }

        // If Billing Client is not ready
        if (mBillingClient.isReady() == false) {
            // Returns silently, so the progress bar stays visible until a later call succeeds.
            return;
        }

        // Queries only subscription purchases. The result decides whether the purchase buttons or
        // the active-plan info are shown.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                        // Single-element arrays let the Runnable below read values changed in the
                        // loop, since captured locals must be effectively final.
                        final boolean shouldDisallowPurchase[] = {false};
                        final boolean autoRenewing[] = {false};
                        final String planPurchased[] = {""};

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // Walks the list from the end. An auto-renewing annual purchase stops
                            // the search at once, while a monthly one is recorded and the search
                            // goes on, so annual wins over monthly. Example: with [annual
                            // renewing, monthly renewing], index 1 sets the plan to monthly, then
                            // index 0 sets it to annual and breaks.
                            for (int index = list.size() - 1; index >= 0; index--) {
                                Purchase thisPurchase = list.get(index);
                                if (thisPurchase != null) {
                                    List<String> skuIDs = thisPurchase.getProducts();
                                    if (thisPurchase.getProducts().contains(Constants.SKU_MONTHLY_SUBSCRIPTION) ||
                                            thisPurchase.getProducts().contains(Constants.SKU_ANNUAL_SUBSCRIPTION)) {
                                        // Each matching purchase overwrites autoRenewing[0], so it
                                        // ends with the value of the last match checked. Only
                                        // renewing matches block purchase and set the plan.
                                        autoRenewing[0] = thisPurchase.isAutoRenewing();
                                        if (autoRenewing[0]) {
                                            shouldDisallowPurchase[0] = true;
                                            // An annual plan ends the search; a monthly one keeps looking
                                            if (skuIDs.contains(Constants.SKU_ANNUAL_SUBSCRIPTION)) {
                                                planPurchased[0] = Constants.SKU_ANNUAL_SUBSCRIPTION;
                                                break;
                                            }
                                            planPurchased[0] = Constants.SKU_MONTHLY_SUBSCRIPTION;
                                        }
                                    }
                                }
                            }
                        }

                        // The purchases listener is not guaranteed to run on the main thread, so
                        // the view changes are posted to the UI thread.
                        SubscriptionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView activeSubscriptionTextView = findViewById(R.id.text_active_subscription_type);
                                TextView activeSubscriptionRenewStatusTextView = findViewById(R.id.text_subscription_renew_status);

                                // Any value other than annual, including the empty string when
                                // nothing matched, shows the monthly title. These labels are only
                                // visible when the info section is shown below.
                                if (planPurchased[0].equals(Constants.SKU_ANNUAL_SUBSCRIPTION)) {
                                    activeSubscriptionTextView.setText(SubscriptionActivity.this.getString(R.string.title_annual));
                                    activeSubscriptionRenewStatusTextView.setText(autoRenewing[0] ? SubscriptionActivity.this.getString(R.string.subscription_renew_status_auto_renew) : SubscriptionActivity.this.getString(R.string.subscription_renew_status_cancelled));
                                } else {
                                    activeSubscriptionTextView.setText(SubscriptionActivity.this.getString(R.string.title_monthly));
                                    activeSubscriptionRenewStatusTextView.setText(autoRenewing[0] ? SubscriptionActivity.this.getString(R.string.subscription_renew_status_auto_renew) : SubscriptionActivity.this.getString(R.string.subscription_renew_status_cancelled));
                                }

                                ScrollView purchasesScroll = findViewById(R.id.purchase_button_scroll_view);
                                LinearLayout subscriptionInfoLayout = findViewById(R.id.subscription_info_section);

                                // A renewing subscription hides the buttons and grants premium.
                                // Otherwise the prices are loaded and the buttons shown. The
                                // cached premium flag is not cleared in that branch.
                                if (shouldDisallowPurchase[0]) {
                                    purchasesScroll.setVisibility(View.GONE);
                                    subscriptionInfoLayout.setVisibility(View.VISIBLE);

                                    // Set premium status in shared preferences
                                    CommonLib.shouldActivateSubscription(SubscriptionActivity.this, true);
                                } else {
                                    // Get SKU Details
                                    fetchProductPrices();

                                    purchasesScroll.setVisibility(View.VISIBLE);
                                    subscriptionInfoLayout.setVisibility(View.GONE);
                                }

                                // Runs whatever the response code was, so a failed query still
                                // ends with the buttons visible.
                                SubscriptionActivity.this.shouldHideProgressBar(true);
                            }
                        });
                    }
                });
    }

    // Get Product Details for All the Products
    private void fetchProductPrices() {

        // Both subscription IDs are queried in one request. The callback matches each result by
        // product ID, so the order of the results does not matter.
        QueryProductDetailsParams.Product monthlyProduct = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Constants.SKU_MONTHLY_SUBSCRIPTION)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        QueryProductDetailsParams.Product annualProduct = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Constants.SKU_ANNUAL_SUBSCRIPTION)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        ImmutableList<QueryProductDetailsParams.Product> purchaseList = ImmutableList.of(monthlyProduct, annualProduct);

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(purchaseList)
                .build();

        // For each returned product, this reads the formatted price of the first pricing phase of
        // its first offer. The label shows that phase's price, whatever the phase is.
        mBillingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                for (int index = 0; index < list.size(); index++) {
                    ProductDetails thisProduct = list.get(index);
                    String thisSKU = thisProduct.getProductId();
                    String thisSKUPrice = thisProduct.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    if (thisSKU.equals(Constants.SKU_MONTHLY_SUBSCRIPTION)) {
                        // Cached so purchaseIAPWithSKU can launch the billing flow. Until this
                        // runs, the monthly button does nothing.
                        monthlySKUDetailsForPurchaseLaunch = thisProduct;
                        Button monthlyPurchaseButton = (Button) findViewById(R.id.setup_monthly_subscribe_button);
                        monthlyPurchaseButton.setText(getString(R.string.monthly_subscription_with_price_title).concat(" - ").concat(thisSKUPrice));
                    }
                    if (thisSKU.equals(Constants.SKU_ANNUAL_SUBSCRIPTION)) {
                        annualSKUDetailsForPurchaseLaunch = thisProduct;
                        Button annualPurchaseButton = (Button) findViewById(R.id.setup_annual_subscribe_button);
                        annualPurchaseButton.setText(getString(R.string.annual_subscription_with_price_title).concat(" - ").concat(thisSKUPrice));
                    }
                }
            }
        });
    }

    /**
     * Purchase results come back here through the listener set in initIAP. Cancelled or failed
     * purchases, and null lists, are ignored without any message.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Only purchases in the PURCHASED state are handled, so pending ones wait for a later update.
     * Unacknowledged purchases are acknowledged, because the billing service refunds purchases
     * left unacknowledged for about three days. Premium is granted without waiting for the
     * acknowledgement, and then the screen is refreshed by querying purchases again.
     */
    private void handlePurchase(@NonNull Purchase purchase) {
        // Acknowledge a completed subscription purchase and grant premium status
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            List<String> skuIDs = purchase.getProducts();
            if (skuIDs.contains(Constants.SKU_MONTHLY_SUBSCRIPTION) ||
                    skuIDs.contains(Constants.SKU_ANNUAL_SUBSCRIPTION)) {

                if (!purchase.isAcknowledged()) {

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // The acknowledgement result is not checked. A failed acknowledgement does not
                    // change the premium flag set below.
                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                        }
                    };
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }

                CommonLib.shouldActivateSubscription(this, true);
                fetchCurrentPurchases();
            }
        }
    }

    // Launch Billing Flow for purchasing product with skuID
    private void purchaseIAPWithSKU(String skuID) {
        if (Constants.platformBuildFor == Constants.BUILT_FOR.GOOGLE_PLAY_STORE) {
            ProductDetails productDetailsToLaunch;

            String offerToken;

            if (skuID.equals(Constants.SKU_MONTHLY_SUBSCRIPTION)) {
                productDetailsToLaunch = monthlySKUDetailsForPurchaseLaunch;
            } else {
                productDetailsToLaunch = annualSKUDetailsForPurchaseLaunch;
            }

            // Product details have not been loaded yet
            if (productDetailsToLaunch == null) {
                return;
            }

            // Uses the first offer listed for the product, the same offer whose price
            // fetchProductPrices showed.
            offerToken = productDetailsToLaunch.getSubscriptionOfferDetails().get(0).getOfferToken();

            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .setProductDetails(productDetailsToLaunch)
                                    .setOfferToken(offerToken)
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            mBillingClient.launchBillingFlow(this, billingFlowParams);
        }
        else if (Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE) {
            // Any SKU string is passed to PurchasingService unchanged.
            PurchasingService.purchase(skuID);
        }
    }

    // Show Hide Progress Bar
    private void shouldHideProgressBar(boolean shouldHide) {
        LinearLayout progressBarRoot = (LinearLayout) findViewById(R.id.subscription_progress_bar);
        ScrollView purchasesScroll = findViewById(R.id.purchase_button_scroll_view);
        LinearLayout subscriptionInfoLayout = findViewById(R.id.subscription_info_section);

        if (shouldHide) {
            progressBarRoot.setVisibility(View.GONE);
        } else {
            progressBarRoot.setVisibility(View.VISIBLE);
            purchasesScroll.setVisibility(View.GONE);
            subscriptionInfoLayout.setVisibility(View.GONE);
        }
    }
}
