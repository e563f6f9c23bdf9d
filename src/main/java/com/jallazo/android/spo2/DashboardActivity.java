/*
 * Shows one tab per active user, each holding that user's records fragment, and gates premium menu
 * actions on a stored subscription status that Google Play or Amazon purchase checks keep current.
 * On every resume the active users are reloaded from SQLite into userArray. The pager adapter, the
 * tab mediator and the export path all index that list by page position, so it must be rebuilt
 * before the pager is. The export menu opens a sheet of date ranges. exportRange turns the choice
 * into start and end instants, and exportReport writes the report for the visible user to a file
 * before opening the preview. Play purchases are queried first when billing connects and again on
 * each later resume; the other branch registers an Amazon listener in onCreate and requests user
 * data and purchase updates on each resume.
 */
package com.jallazo.android.spo2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jallazo.android.spo2.IAP.SVGIAPListener;
import com.jallazo.android.spo2.IAP.SampleIapManager;
import com.jallazo.android.spo2.IAP.SamplePurchasingListener;
import com.jallazo.android.spo2.common.AppLib;
import com.jallazo.android.spo2.common.CommonLib;
import com.jallazo.android.spo2.common.DateLib;
import com.jallazo.android.spo2.common.PDFGenerationLib;
import com.jallazo.android.spo2.fragments.UserRecordsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardActivity extends AppCompatActivity implements PurchasesUpdatedListener,
        SVGIAPListener {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Page shown when the activity was last paused, selected again after onResume rebuilds the
     * pager; starts at 0 so a first launch opens the first user.
     */
    private int lastPageIndex = 0;
    /**
     * One map per active user keyed by DatabaseFields column names, in ascending user id order;
     * position i here is both page i of the pager and tab i of the strip.
     */
    private ArrayList<HashMap<String, String>> userArray;
    /**
     * Set once the first Play purchase query has answered; before that, onResume does not query,
     * because the billing setup callback starts the first check.
     */
    private boolean requestedPurchaseOnce = false;
    /**
     * Kept between resumes so the previous mediator can be detached before a new one is attached
     * to the same tab strip.
     */
    private TabLayoutMediator tabLayoutMediator;
    /**
     * Play Billing client, built only by initIAP; it stays null in other builds, which
     * fetchCurrentPurchases checks before use.
     */
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setTitle("Dashboard");
        userArray = new ArrayList<>();
        // Each store build starts its own purchase backend here; the client built by initIAP is
        // the one fetchCurrentPurchases later queries.
        if (Constants.platformBuildFor == Constants.BUILT_FOR.GOOGLE_PLAY_STORE) {
            initIAP();
        }
        if(Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE) {
            initAmazonIAP();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read here because initViewPager installs a new adapter on resume, so the page must be
        // remembered to be selected again.
        lastPageIndex = viewPager.getCurrentItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Users are reloaded before the pager is rebuilt because the adapter's item count and the
        // tab labels read userArray directly; a member added or deactivated elsewhere shows up on
        // return.
        createUserArray();
        initViewPager();
        if(Constants.platformBuildFor == Constants.BUILT_FOR.GOOGLE_PLAY_STORE) {
            // Later resumes check the subscription again, for example after returning from
            // SubscriptionActivity; the first check is started by the billing setup callback
            // instead.
            if (requestedPurchaseOnce) {
                fetchCurrentPurchases();
            }
        } else {
            Log.d(Constants.LOG_TAG, "onResume: call getUserData");
            PurchasingService.getUserData();
            Log.d(Constants.LOG_TAG, "onResume: getPurchaseUpdates");
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids 1, 2 and 3 given to the items below are the values onOptionsItemSelected
        // compares against, so the two methods must change together.
        Drawable addUser = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_group_add_24, null);
        Drawable export = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_ios_share_24, null);
        Drawable settings = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_settings_24, null);
        menu.add(Menu.NONE, 1, 1, menuIconWithText(addUser, getResources().getString(R.string.dash_menu_add_family_member_title)));
        menu.add(Menu.NONE, 2, 2, menuIconWithText(export, getResources().getString(R.string.dash_menu_export_records_title)));
        menu.add(Menu.NONE, 3, 3, menuIconWithText(settings, getResources().getString(R.string.dash_menu_settings_title)));
        return true;
    }

    /**
     * Draws the icon in the first of four leading spaces: the ImageSpan covers character 0 only,
     * which leaves three spaces between icon and title. setBounds is required because an ImageSpan
     * draws the drawable at its bounds, and those are empty until set.
     */
    private CharSequence menuIconWithText(Drawable icon, String title) {
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        SpannableString menuTitle = new SpannableString("    " + title);
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        menuTitle.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return menuTitle;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        SharedPreferences pref = CommonLib.fetchSharedPreferenceObject(getApplicationContext());
        // Subscription status is read from shared preferences; a missing entry counts as not
        // active, so premium items stay locked until the stored value equals SUBSCRIPTION_ACTIVE.
        int subStatus = pref.getInt(Constants.KEY_SUB_PREF, Constants.SUBSCRIPTION_NOT_ACTIVE);
        // Items 1 and 2 are premium: without an active status the user gets a toast and the
        // subscription screen, and true is returned so the click is handled without reaching the
        // superclass.
        if (id == 1) {
            //Add family member
            if(subStatus != Constants.SUBSCRIPTION_ACTIVE) {
                Toast.makeText(DashboardActivity.this, R.string.subscribe_to_use_premium, Toast.LENGTH_LONG).show();
                startActivity(new Intent(DashboardActivity.this, SubscriptionActivity.class));
                return true;
            }
            startActivity(new Intent(this, AddUserActivity.class));
        } else if (id == 2) {
            //Export records
            if(subStatus != Constants.SUBSCRIPTION_ACTIVE) {
                Toast.makeText(DashboardActivity.this, R.string.subscribe_to_use_premium, Toast.LENGTH_LONG).show();
                startActivity(new Intent(DashboardActivity.this, SubscriptionActivity.class));
                return true;
            }
            checkAndShowExportOptions();
        } else if (id == 3) {
            //Settings
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // Settings and any other id fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void initViewPager() {
        // A new adapter is created on every resume so the page count and each page's fragment
        // match the userArray just reloaded.
        viewPager = findViewById(R.id.dashboard_viewpager);
        // State saving is off so the pager carries no old instance state onto an adapter whose
        // pages may have changed; lastPageIndex restores the page instead.
        viewPager.setSaveEnabled(false);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = findViewById(R.id.dashboard_tabs);
        // The previous resume's mediator is detached so its listeners do not pile up.
        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
        }
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Tab position and page position both index userArray, so each tab label
                        // matches the fragment that createFragment builds for the same position.
                        HashMap<String, String> currentUserDetails = userArray.get(position);
                        LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(DashboardActivity.this).inflate(R.layout.custom_tab,null);
                        TextView userName = tabLayout.findViewById(R.id.pager_user_name);
                        userName.setText(currentUserDetails.get(DatabaseFields.USER_NAME));
                        Bitmap imagesource = AppLib.fetchUserImage(currentUserDetails.get(DatabaseFields.USER_PHOTO),DashboardActivity.this);
                        ImageView userImage = tabLayout.findViewById(R.id.pager_user_image);
                        userImage.setImageBitmap(imagesource);
                        tab.setCustomView(tabLayout);
                    }
                });
        tabLayoutMediator.attach();
        setupTabIcons();
        // Selects the saved page only if it still exists. With 3 users and lastPageIndex 2, the
        // test is 2 >= 2 and passes. After one user is deactivated, size 2 gives 1 >= 2, which
        // fails, and the page the new adapter starts on is kept.
        if (userArray.size() - 1 >= lastPageIndex) {
            viewPager.setCurrentItem(lastPageIndex);
        }
    }

    private void createUserArray() {
        // Cleared first because the same list is refilled on every resume; without this, users
        // would be listed again on each return.
        userArray.clear();

        //Fetch active users from the database
        ExternalDbOpenHelper externalDbOpenHelper = ExternalDbOpenHelper.getInstance(DashboardActivity.this, Constants.DATABASE_NAME);
        SQLiteDatabase db = externalDbOpenHelper.database;
        // Loads only active users, ordered by id ascending, so the tab order stays the same across
        // resumes; the status value is bound as a query parameter.
        String sql = "SELECT * FROM " + DatabaseFields.TABLE_USERS + " WHERE " + DatabaseFields.USER_STATUS + "=? ORDER BY " + DatabaseFields.USER_ID + " ASC";
        String[] bindings = {String.valueOf(Constants.STATUS_ACTIVE)};
        Cursor cursor = db.rawQuery(sql, bindings);
        // If reading fails part way, the list keeps the rows read before the exception, possibly
        // none, and the pager shows that many pages; finally closes the cursor on both paths.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseFields.USER_ID));
                    String userName = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseFields.USER_NAME));
                    String userPhoto = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseFields.USER_PHOTO));
                    String userPrimary = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseFields.USER_PRIMARY));

                    HashMap<String, String> userData = new HashMap<>();
                    userData.put(DatabaseFields.USER_ID, userId);
                    userData.put(DatabaseFields.USER_NAME, userName);
                    userData.put(DatabaseFields.USER_PHOTO, userPhoto);
                    userData.put(DatabaseFields.USER_PRIMARY, userPrimary);
                    userArray.add(userData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    private void setupTabIcons() {
        for (int i = 0; i < userArray.size(); i++) {
            HashMap<String, String> currentUserDetails = userArray.get(i);
            LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab,null);
            TextView userName = tabLayout.findViewById(R.id.pager_user_name);
            userName.setText(currentUserDetails.get(DatabaseFields.USER_NAME));
            Bitmap imagesource = AppLib.fetchUserImage(currentUserDetails.get(DatabaseFields.USER_PHOTO),DashboardActivity.this);
            ImageView userImage = tabLayout.findViewById(R.id.pager_user_image);
            userImage.setImageBitmap(imagesource);
        }
    }

    private void checkAndShowExportOptions() {
        // Each button passes its own export constant together with the dialog, so the sheet is
        // closed before the report is built.
        final BottomSheetDialog exportSheetDialog = new BottomSheetDialog(DashboardActivity.this);
        exportSheetDialog.setDismissWithAnimation(true);
        exportSheetDialog.setContentView(R.layout.export_range_dialog_layout);
        Button currentWeek = exportSheetDialog.findViewById(R.id.export_option_current_week);
        Button previousWeek = exportSheetDialog.findViewById(R.id.export_option_previous_week);
        Button currentMonth = exportSheetDialog.findViewById(R.id.export_option_current_month);
        Button previousMonth = exportSheetDialog.findViewById(R.id.export_option_previous_month);
        Button currentYear = exportSheetDialog.findViewById(R.id.export_option_current_year);
        Button previousYear = exportSheetDialog.findViewById(R.id.export_option_previous_year);
        currentWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissActionSheetWithOption(Constants.EXPORT_CURRENT_WEEK, exportSheetDialog);
            }
        });
        previousWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissActionSheetWithOption(Constants.EXPORT_PREVIOUS_WEEK, exportSheetDialog);
            }
        });
        currentMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissActionSheetWithOption(Constants.EXPORT_CURRENT_MONTH, exportSheetDialog);
            }
        });
        previousMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissActionSheetWithOption(Constants.EXPORT_PREVIOUS_MONTH, exportSheetDialog);
            }
        });
        currentYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissActionSheetWithOption(Constants.EXPORT_CURRENT_YEAR, exportSheetDialog);
            }
        });
        previousYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissActionSheetWithOption(Constants.EXPORT_PREVIOUS_YEAR, exportSheetDialog);
            }
        });
        exportSheetDialog.show();
    }

    private void dismissActionSheetWithOption(int option, BottomSheetDialog exportSheetDialog) {
        exportSheetDialog.setDismissWithAnimation(true);
        exportSheetDialog.dismiss();
        // The range is measured from the date at the moment of the tap, not from when the sheet
        // was opened.
        Date[] range = exportRange(option, new Date());
        exportReport(range[0], range[1]);
    }

    /**
     * The first and last moment of the export range that option names, counted from today.
     */
    static Date[] exportRange(int option, Date today) {
        Date fromDate, toDate;
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Every range starts from midnight today in the default time zone; an option that matches
        // no case returns midnight today as both ends.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        today = cal.getTime();
        fromDate = today;
        toDate = today;
        // The week ends one second before midnight of the date DateLib.addDaysToDate gives seven
        // days after the start, so the last day is included up to 23:59:59.
        if (option == Constants.EXPORT_CURRENT_WEEK) {
            fromDate = DateLib.previousDate(today, 1, true);
            Date tempDate = DateLib.addDaysToDate(fromDate, +7);
            cal.setTime(tempDate);
            cal.add(Calendar.SECOND, -1);
            toDate = cal.getTime();
        }
        // The previous week starts from the current week's start moved back seven days by DateLib,
        // and its end is found the same way as in the current week.
        if (option == Constants.EXPORT_PREVIOUS_WEEK) {
            Date tempDate = DateLib.previousDate(today, 1, true);
            fromDate = DateLib.addDaysToDate(tempDate, -7);
            Date tempDate2 = DateLib.addDaysToDate(fromDate, +7);
            cal.setTime(tempDate2);
            cal.add(Calendar.SECOND, -1);
            toDate = cal.getTime();
        }
        // Example: 14 Feb 2023 gives 1 Feb 00:00:00; adding a month gives 1 Mar, and one second
        // less is 28 Feb 23:59:59, so Calendar handles month lengths and leap years.
        if (option == Constants.EXPORT_CURRENT_MONTH) {
            cal.setTime(today);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            fromDate = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.SECOND, -1);
            toDate = cal.getTime();
        }
        // Day 1 is set before going back a month, so a date such as 31 Mar is never clamped; 15
        // Mar 2024 gives 1 Feb 00:00:00 to 29 Feb 23:59:59.
        if (option == Constants.EXPORT_PREVIOUS_MONTH) {
            cal.setTime(today);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, -1);
            fromDate = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.SECOND, -1);
            toDate = cal.getTime();
        }
        // One day after 31 December rolls over to 1 Jan of the next year, and one second less
        // gives 31 Dec 23:59:59 of the current year.
        if (option == Constants.EXPORT_CURRENT_YEAR) {
            cal.setTime(today);
            cal.set(Calendar.DAY_OF_YEAR, 1);
            fromDate = cal.getTime();
            cal.set(Calendar.MONTH, Calendar.DECEMBER);
            cal.set(Calendar.DAY_OF_MONTH, 31);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.SECOND, -1);
            toDate = cal.getTime();
        }
        // One day back from 1 Jan lands on 31 Dec of the previous year, and setting day 1 of that
        // year gives its start; in 2024 the range is 1 Jan 2023 00:00:00 to 31 Dec 2023 23:59:59.
        if (option == Constants.EXPORT_PREVIOUS_YEAR) {
            cal.setTime(today);
            cal.set(Calendar.DAY_OF_YEAR, 1);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            cal.set(Calendar.DAY_OF_YEAR, 1);
            fromDate = cal.getTime();
            cal.set(Calendar.MONTH, Calendar.DECEMBER);
            cal.set(Calendar.DAY_OF_MONTH, 31);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.SECOND, -1);
            toDate = cal.getTime();
        }
        return new Date[]{fromDate, toDate};
    }

    private void exportReport(Date fromDate, Date toDate) {
        // The report belongs to the user on the visible page, found through the same userArray
        // position the pager uses.
        String content = PDFGenerationLib.exportDataToPDF(userArray.get(viewPager.getCurrentItem()).get(DatabaseFields.USER_ID), fromDate, toDate, DashboardActivity.this);
        // Each export overwrites report.html in the app's private files directory.
        File reportFile = new File(getFilesDir(), "report.html");
        // getBytes uses the platform default charset. The preview opens only after the write has
        // finished, so an IOException leaves the user on the dashboard with only a printed stack
        // trace.
        try {
            try (FileOutputStream fos = new FileOutputStream(reportFile)) {
                fos.write(content.getBytes());
            }
            //Show the report preview
            startActivity(new Intent(DashboardActivity.this, ReportPreviewActivity.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages are built on demand by position from userArray, and getItemCount reads that list live,
     * so the count follows the latest reload.
     */
    class ViewPagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            HashMap<String, String> data = userArray.get(position);
            String userId = data.get(DatabaseFields.USER_ID);
            // Each page is given only the user id string from that user's map.
            return UserRecordsFragment.newInstance(userId);
        }

        @Override
        public int getItemCount() {
            return userArray.size();
        }
    }


    /**
     * Amazon registration to notify app when subscription status updated
     */
    private void initAmazonIAP() {
        // The manager reports back through this activity's SVGIAPListener methods. Registering
        // here in onCreate puts the listener in place before the PurchasingService requests made
        // in onResume.
        SampleIapManager sampleIapManager = new SampleIapManager(DashboardActivity.this, this);
        SamplePurchasingListener purchasingListener = new SamplePurchasingListener(sampleIapManager);
        Log.d(Constants.LOG_TAG, "onCreate: registering PurchasingListener");
        PurchasingService.registerListener(this.getApplicationContext(), purchasingListener);
    }

    @Override
    public void setProFeaturesSubsAvail(boolean isAvailable, boolean shouldAllowPurchase) {
        // Only Amazon builds act on this callback. When the product is available,
        // shouldAllowPurchase true is passed on as an inactive subscription and false as an active
        // one; an unavailable product leaves the stored status as it was.
        if(Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE) {
            Log.d(Constants.LOG_TAG, "Function Called Again");
            if (isAvailable) {
                if(shouldAllowPurchase) {
                    Log.d(Constants.LOG_TAG, "Allow Purchase");
                    CommonLib.shouldActivateSubscription(DashboardActivity.this,false);
                }
                else {
                    Log.d(Constants.LOG_TAG, "Already Subscribed");
                    CommonLib.shouldActivateSubscription(DashboardActivity.this,true);
                }
            } else {
                Log.d(Constants.LOG_TAG, "Product not available");
            }
        }
    }

    @Override
    public void purchaseWasSuccessful() {
    }

    @Override
    public void showMessage(String s) {
    }

    @Override
    public void priceLoaded(Map<String, Product> map) {
        if(Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE) {
            //Price of subscription loaded
        }
    }

    /**
     * Google Play setup and listener
     * **/
    private void initIAP() {
        // Purchase updates come back to onPurchasesUpdated on this activity; the client is usable
        // only after onBillingSetupFinished reports OK, which is when the first purchase check
        // runs.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

                mBillingClient = BillingClient.newBuilder(DashboardActivity.this).setListener(DashboardActivity.this).enablePendingPurchases().build();
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //Check the current purchases
                    fetchCurrentPurchases();
                }
            }
        });
    }

    /**
     * Marks the subscription active when any returned subscription purchase includes the monthly
     * or annual product, and inactive otherwise, including when the query fails.
     */
    private void fetchCurrentPurchases() {
        // Returns without touching the stored status when no client exists or it is not connected,
        // as in non-Google builds or before setup finishes.
        if(mBillingClient == null || !mBillingClient.isReady()) {
            //Play Store not ready yet
            return;
        }
        // A one-element array because the anonymous callback may capture only effectively final
        // locals, while its element can still be changed.
        final boolean[] currentPurchaseIsOk = {false};
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // Response code 0 is BillingResponseCode.OK; any other code or a null list
                        // leaves the flag false, so the status is stored as inactive.
                        if(billingResult.getResponseCode() == 0 && purchases != null) {
                            for(int i = purchases.size()-1; i>= 0; i--) {
                                Purchase purchase = purchases.get(i);
                                if(purchase == null) {
                                    continue;
                                }
                                if(purchase.getProducts().contains(Constants.SKU_MONTHLY_SUBSCRIPTION) || purchase.getProducts().contains(Constants.SKU_ANNUAL_SUBSCRIPTION)) {
                                    // Unacknowledged matching purchases are acknowledged here; the
                                    // flag below is set without waiting, since the acknowledgement
                                    // answers asynchronously.
                                    if(!purchase.isAcknowledged()) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                                            }
                                        });
                                    }
                                    currentPurchaseIsOk[0] = true;

                                }
                            }
                        }
                        CommonLib.shouldActivateSubscription(DashboardActivity.this, currentPurchaseIsOk[0]);
                        // From here on, onResume runs this check again on every return to the
                        // dashboard.
                        requestedPurchaseOnce = true;
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }
}
