/*
 * Tests the settings screen, the premium purchase through IabHelper and KanKeeper, and License.
 * setUp clears the licence so each test starts free. The store comes from Phone.installStore:
 * BillingServiceStandIn when the user does not pay, PaidStore when the buy intent carries PURCHASE
 * with a signature that cannot verify, and nothing at all when billing should be unavailable.
 * Purchases are made through the fragment's buy button, and the results are read from the
 * visibility of the "free" and "plus" preferences, from toasts and from License.
 */
package com.evtero.fexplorer;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.evtero.fexplorer.kan.IabHelper;
import com.evtero.fexplorer.kan.IabResult;
import com.evtero.fexplorer.kan.KanKeeper;
import com.evtero.fexplorer.kan.Purchase;
import com.evtero.fexplorer.motor.License;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the premium purchase, and the rules beneath them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The product is premium_version with payload "payload", matching the arguments of the flow at
     * 601. The verification test signs this exact text.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.evtero.fexplorer\","
            + "\"productId\":\"premium_version\",\"purchaseTime\":1,\"purchaseState\":0,"
            + "\"developerPayload\":\"payload\",\"purchaseToken\":\"token\"}";

    /** A store where the user pays: the buy intent carries the purchase this test gives. */
    private static class PaidStore extends BillingServiceStandIn {
        /**
         * The answer carries PURCHASE with a Base64 signature made from a plain sentence, so
         * checking it against the app's key fails and the purchase is rejected.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Intent purchase = new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE)
                    .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString("not the store's".getBytes(), Base64.NO_WRAP));
            Bundle bundle = new Bundle();
            // Sending this pending intent starts an activity with the purchase intent, which the
            // test later picks up as the next started activity.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    purchase, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Whatever License kept from an earlier run, each test begins unlicensed.
        License.setLicense(app, false);
    }

    private ActivityController<SettingsActivity> openSettings() {
        // setup runs the activity through to resumed, and idling lets work posted during start,
        // such as billing setup, run before the test acts.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private SettingsFragment fragment(Activity settings) {
        return (SettingsFragment) ((SettingsActivity) settings).getSupportFragmentManager().findFragmentById(R.id.activity_settings);
    }

    /**
     * Only rows already laid out are searched, and each buy_button found is clicked. Idling
     * afterwards runs the work the click posts.
     */
    private void buy(Activity settings) {
        RecyclerView list = fragment(settings).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.buy_button) != null) {
                list.getChildAt(i).findViewById(R.id.buy_button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCardOfTheLicenceAndGoesUpToTheList() {
        MainActivity main = Phone.startAccepted();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Started with the intent MainActivity sent, so the screen opens exactly as it does from
        // the menu. Unlicensed, only the "free" card shows.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(fragment(settings).findPreference("free").isVisible());
        assertFalse(fragment(settings).findPreference("plus").isVisible());

        // Up goes to the parent the manifest gives, Back returns to the list
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up is sent first, and the parent check confirms the manifest names MainActivity. Back
        // then finishes with RESULT_CANCELED, which is the result MainActivity receives at 132.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(settings));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        // A licence set before the screen opens shows the "plus" card instead.
        License.setLicense(app, true);
        settings = openSettings().get();
        assertFalse(fragment(settings).findPreference("free").isVisible());
        assertTrue(fragment(settings).findPreference("plus").isVisible());
    }

    @Test
    public void theCheckboxWritesTheHiddenFilesSetting() {
        SettingsActivity settings = openSettings().get();
        // The first row of the settings list is the hidden-files checkbox; clicking it stores
        // true.
        fragment(settings).getListView().getChildAt(0).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_hidden_files", false));
    }

    @Test
    public void buyingFromTheUnpaidStoreLeavesTheAppFree() {
        // Here the store is present but no purchase screen is launched, nothing is toasted and the
        // licence stays off.
        Phone.installStore(new BillingServiceStandIn());
        SettingsActivity settings = openSettings().get();
        buy(settings);
        assertNull(shadowOf(settings).getLastIntentSenderRequest());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(License.getInstance(app).gotLicense());
        assertTrue(fragment(settings).findPreference("free").isVisible());
    }

    @Test
    public void withoutAStoreBillingIsNotAvailable() {
        // With no store to bind, the buy button only shows this toast.
        SettingsActivity settings = openSettings().get();
        buy(settings);
        assertEquals("Billing is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseThatFailsVerificationRevokesTheLicence() {
        // The sequence is: buy launches the store's screen, then the licence is turned on and the
        // card toggled, so the revocation is visible when the purchase fails. Sending the request
        // starts the answer activity, whose intent is passed back as the result.
        Phone.installStore(new PaidStore());
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        buy(settings);
        License.setLicense(app, true);
        fragment(settings).toggleBuyCard();

        // The store's purchase screen answers with the purchase it was given
        shadowOf(settings).getLastIntentSenderRequest().send();
        Intent answer = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).callOnActivityResult(11011, Activity.RESULT_OK, answer);
        assertFalse(License.getInstance(app).gotLicense());
        assertTrue(fragment(settings).findPreference("free").isVisible());

        // Destroying the screen unbinds the single billing connection.
        controller.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void theHelperRunsOneFlowAtATimeAndOnlyItsOwnResults() throws Exception {
        Phone.installStore(new PaidStore());
        // Setup only needs the bound store to succeed after the looper idles.
        IabHelper helper = new IabHelper(app, "key");
        final List<IabResult> results = new ArrayList<>();
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                results.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(0).isSuccess());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                results.add(result);
            }
        };
        // The flow launches the buy intent under the given request code, 7.
        helper.launchSubscriptionPurchaseFlow(activity, "premium_version", 7, listener, "payload");
        assertEquals(7, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        try {
            // A second flow while one is open throws.
            helper.launchSubscriptionPurchaseFlow(activity, "premium_version", 7, listener, "payload");
            fail();
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        // A result for another request code is not taken. The cancelled result for code 7 is taken
        // and reported to the listener as a failure.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, new Intent()));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_CANCELED, new Intent()));
        assertTrue(results.get(1).isFailure());
    }

    @Test
    public void purchasesAreVerifiedAgainstTheKey() throws Exception {
        // A fresh RSA pair is made: the public key is encoded as Base64 X.509 and PURCHASE is
        // signed with SHA1withRSA. Verification then passes for the intact text and fails for
        // changed text, for empty text and for a signature of 256 zero bytes.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(PURCHASE.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(KanKeeper.verifyPurchase(publicKey, PURCHASE, signature));
        assertFalse(KanKeeper.verifyPurchase(publicKey, PURCHASE.replace("GPA.1", "GPA.2"), signature));
        assertFalse(KanKeeper.verifyPurchase(publicKey, "", signature));
        assertFalse(KanKeeper.verifyPurchase(publicKey, PURCHASE, Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
    }

    @Test
    public void theLicenceKeepsItsStateAndInstallId() {
        // The install id is set on first use and stays the same across licence changes. The
        // licence is stored as "valid" in the PREFS_NAME preferences, and setLicense with a null
        // context still clears what getInstance reports.
        License license = License.getInstance(app);
        String installId = license.getInstallID();
        assertNotNull(installId);
        License.setLicense(app, true);
        assertTrue(License.getInstance(app).gotLicense());
        assertTrue(app.getSharedPreferences(License.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("valid", false));
        assertEquals(installId, License.getInstance(app).getInstallID());
        License.setLicense(null, false);
        assertFalse(License.getInstance(app).gotLicense());
    }
}
