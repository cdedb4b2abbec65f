/*
 * Shows the preference screen, with one of two purchase cards and a hidden-files checkbox.
 * onCreatePreferences loads the XML, looks up the free and plus categories and attaches the
 * checkbox listener. It then reads the License and applies toggleBuyCard and togglePreferences.
 * SettingsActivity calls the same two toggles after a purchase result; this works only after
 * onCreatePreferences has run, because both toggles read mLicense and the card fields.
 */
package com.evtero.fexplorer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;

import com.evtero.fexplorer.motor.License;

public class SettingsFragment extends PreferenceFragmentCompat {

    public static final String LOG_TAG = "NFEPrefsFrag";
    public static final String KAN_TAG = "KanPrefs";

    //  PREFERENCE ITEM
    private CheckBoxPreference mHiddenFilesCheckBox;
    private PreferenceCategory mBuy_card, mPlus_card;

    // PREFERENCE VAR
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private License mLicense;

    private boolean debug = false;
    private boolean kan_debug = false;

    /* Called during onCreate() to supply the fragment with the
     * preferences file to be loaded. It can also be called again
     * with a different preference resource to switch to a different
     * set of preferences.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Must come first, because the findPreference lookups below search the entries that this
        // resource adds.
        addPreferencesFromResource(R.xml.preferences);

        mContext = getActivity();

        // The keys "free" and "plus" must name categories in the preferences XML, since the casts
        // and the toggles depend on them.
        mBuy_card = (PreferenceCategory) findPreference("free");
        mPlus_card = (PreferenceCategory) findPreference("plus");

        showNeutralPreferences();

        // The license is read after the cards are found, so the toggles below have both cards and
        // the license ready.
        mLicense = License.getInstance(mContext);
        if (kan_debug) Log.v(KAN_TAG, "License is " + mLicense.gotLicense());
        toggleBuyCard();
        togglePreferences();
    }

    /**
     * Leaves exactly one of the two categories visible, chosen by License.gotLicense.
     */
    public void toggleBuyCard() {
        // Licensed: hide the buy card and show the plus card
        if (mLicense.gotLicense()) {
            mBuy_card.setVisible(false);
            mPlus_card.setVisible(true);
        } else {
            // Not licensed: show the buy card and hide the plus card
            mPlus_card.setVisible(false);
            mBuy_card.setVisible(true);
        }
    }

    /**
     * Picks the licensed or unlicensed preference set from the same license check that
     * toggleBuyCard uses.
     */
    public void togglePreferences() {
        if (mLicense.gotLicense()) {
            showPlusPreferences();
        } else {
            showFreePreferences();
        }
    }

    private void showNeutralPreferences() {
        // PREFERENCE ITEM ELEMENT
        mHiddenFilesCheckBox = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_hidden_files));
        mHiddenFilesCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (debug)
                    Log.v(LOG_TAG, "Notification Pref " + preference.getKey() + " changed to " + newValue.toString());
                // CheckBoxPreference delivers its new value as a Boolean, so this cast matches
                // what the checkbox sends.
                boolean preferenceChoice = (Boolean) newValue;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor spe = sp.edit();
                spe.putBoolean(getString(R.string.pref_hidden_files), preferenceChoice);
                // commit writes synchronously, so the value is stored before the listener returns.
                spe.commit();
                // Returning true also lets the checkbox store and show the new state itself.
                return true;
            }
        });
    }

    private void showFreePreferences() {
    }

    private void showPlusPreferences() {
    }

}
