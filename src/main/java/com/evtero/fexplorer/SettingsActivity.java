/*
 * Hosts the settings screen and the in-app purchase of the premium subscription. onCreate fixes
 * the orientation, prepares the payload encryptor and starts the billing helper's setup, which
 * finishes asynchronously. purchase launches the subscription flow; its result comes back through
 * onActivityResult, which hands it to the helper, and the helper then calls
 * mPurchaseFinishedListener. That listener verifies the purchase with the encryptor, records the
 * outcome in License and refreshes the cards of the SettingsFragment. A null mHelper means setup
 * failed or the activity was destroyed, and each billing path checks for it.
 */
package com.evtero.fexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.evtero.fexplorer.kan.IabHelper;
import com.evtero.fexplorer.kan.IabResult;
import com.evtero.fexplorer.kan.KanKeeper;
import com.evtero.fexplorer.kan.Purchase;
import com.evtero.fexplorer.kan.PurchaseInfoGPlay;
import com.evtero.fexplorer.motor.License;
import com.evtero.fexplorer.utiles.Constants;

import org.jasypt.util.text.BasicTextEncryptor;

public class SettingsActivity extends AppCompatActivity {

    public static final String LOG_TAG = "NFEPrefsAct";
    private Context mContext;
    //  debug
    private boolean debug = false;


//  KAN MANAGER
    private IabHelper mHelper;
    public static final String KAN_TAG = "KanPrefs";
    /**
     * Encrypts the developer payload sent with a purchase and is later passed to
     * KanKeeper.verifyKan to check the returned purchase, so both steps go through this one
     * instance.
     */
    private BasicTextEncryptor mKanator;
    private boolean kan_debug = false;
    private License mLicense;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Tablets use landscape, phones portrait
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mContext = SettingsActivity.this;

//      LICENSE
        mLicense = License.getInstance(SettingsActivity.this);

//      KAN MANAGER
        mKanator = new BasicTextEncryptor();
        // The password is set once here, before any encrypt call made from purchase.
        mKanator.setPassword("YOUR_PAYLOAD_ENCRYPTION_PASSWORD");

        if (kan_debug) Log.d(KAN_TAG, "Creating IAB helper.");
        // The helper uses the app's public key to check the signatures of billing responses.
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.enableDebugLogging(kan_debug);

        if (kan_debug) Log.d(KAN_TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (kan_debug) Log.d(KAN_TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    if (kan_debug)
                        Log.d(KAN_TAG, "Problem setting up in-app billing: " + result);
                    // Nulling the helper on failure makes purchase show the billing-unavailable
                    // toast and makes onActivityResult fall back to default handling.
                    mHelper = null;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                if (kan_debug) Log.d(KAN_TAG, "Setup successful.");
            }
        });


    }


    /**
     * Public and taking a View, the shape of a layout onClick handler. It encrypts a payload and
     * starts the subscription purchase for premium_version, or shows a toast when the helper is
     * null.
     */
    public void purchase(View view) {

        if (debug) Log.v(LOG_TAG, "Buy app button clicked");

        if (kan_debug)
            Log.d(LOG_TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        // The fixed text is encrypted so that the payload attached to the purchase can later be
        // checked by KanKeeper.verifyKan with the same encryptor.
        String payload = mKanator.encrypt("kanloadfile");


        if (mHelper != null) {
            try {
                // The purchase result arrives through onActivityResult with request code RC_REQUEST,
                // which is why that method forwards results to the helper.
                mHelper.launchSubscriptionPurchaseFlow(this, "premium_version", Constants.RC_REQUEST,
                        mPurchaseFinishedListener, payload);
                if (kan_debug)
                    Log.d(KAN_TAG, "Launching purchase flow with payload: " + payload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // The helper allows one async operation at a time, so a second click while a flow
                // is running is only logged.
                if (kan_debug)
                    Log.d(KAN_TAG, "Error launching purchase flow. Another async operation in progress " + e.toString());
            }
        } else {
            // Billing service is not available
            Toast.makeText(mContext, R.string.billing_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Revokes the premium state: it stores a false license and clears the purchase info. If the
     * settings fragment is showing, it then re-runs the fragment's two toggles so the buy card and
     * preferences match the new license.
     */
    private void loadFreeApp() {
        if (kan_debug) Log.d(KAN_TAG, "User is NOT PREMIUM");
        License.setLicense(mContext, false);
        mLicense.setPurchaseInfo(null);
        // Update settings fragment
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.activity_settings);
        // The fragment is refreshed only when it is found, visible and of the right type;
        // otherwise it reads the license the next time its onCreatePreferences runs.
        if (frag != null && frag.isVisible() && frag instanceof SettingsFragment) {
            SettingsFragment settingsFragment = (SettingsFragment) frag;
            settingsFragment.toggleBuyCard();
            settingsFragment.togglePreferences();
        }
    }

    /**
     * Grants the premium state. It copies the purchase's order id, package, SKU, time, state,
     * payload and token into a PurchaseInfoGPlay kept on License, then refreshes the fragment the
     * same way as loadFreeApp.
     */
    private void loadPlusApp(Purchase purchase) {
        if (kan_debug) Log.d(KAN_TAG, "User is PREMIUM");
        License.setLicense(mContext, true);
        PurchaseInfoGPlay pgp = new PurchaseInfoGPlay(purchase.getOrderId(),
                purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseTime(),
                purchase.getPurchaseState(), purchase.getDeveloperPayload(), purchase.getToken()
        );
        mLicense.setPurchaseInfo(pgp);

        // Update settings fragment
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.activity_settings);
        if (frag != null && frag.isVisible() && frag instanceof SettingsFragment) {
            SettingsFragment settingsFragment = (SettingsFragment) frag;
            settingsFragment.toggleBuyCard();
            settingsFragment.togglePreferences();
        }
        if (kan_debug) Toast.makeText(mContext, "Plus version loaded", Toast.LENGTH_SHORT).show();
    }

    /**
     * The helper calls this once handleActivityResult has processed the result of the purchase
     * activity.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (kan_debug) Log.d(KAN_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A failed purchase returns without changing the license.
            if (result.isFailure()) {
                if (kan_debug) Log.d(KAN_TAG, "Error purchasing: " + result);
                return;
            }

            // A purchase that fails verification is not simply ignored: it downgrades the app to
            // the free state.
            if (!KanKeeper.verifyKan(purchase, mKanator)) {
                if (kan_debug)
                    Log.d(KAN_TAG, "Error purchasing. Authenticity verification failed.");
                loadFreeApp();
                return;
            }

            //SUCCESS

            // Here you can unlock the items, content or services purchased.
            loadPlusApp(purchase);
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation goes to the parent activity, but the call still falls through to super,
        // whose return value the method reports.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (debug) Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            // not initialized, so handle normally
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // The helper returns false for request codes other than its pending purchase request,
            // leaving those results to the default handling.
            boolean handled = mHelper.handleActivityResult(requestCode, resultCode, data);
            if (debug) Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
            if (!handled) {
                // not handled by the helper, so handle normally
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (kan_debug) Log.d(KAN_TAG, "Destroying helper.");
        if (mHelper != null) {
            // disposeWhenFinished lets a running async operation complete before the billing
            // connection is released; nulling mHelper afterwards makes a late purchase callback
            // return early.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }
}
