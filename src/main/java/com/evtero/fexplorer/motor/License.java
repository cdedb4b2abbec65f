/*
 * Keeps a premium-licence flag and a per-install UUID in the private SharedPreferences file named
 * by PREFS_NAME, mirrored in static fields. getInstance builds the single instance on its first
 * call, which loads both values and generates and commits a new install ID when none is stored.
 * setLicense writes the flag to preferences and to the static field together. setLicense with a
 * null context relies on getInstance having already captured a context.
 */
package com.evtero.fexplorer.motor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtero.fexplorer.kan.PurchaseInfoGPlay;

import java.util.UUID;

public class License {
    public final static String LOG_TAG = "NFELicense";
    public final static String PREFS_NAME = "lna";
    /**
     * Held only in memory and never written to preferences, so it is null in a new process until
     * setPurchaseInfo is called.
     */
    private static PurchaseInfoGPlay purchaseInfo = null;
    private static License mLicense = null;
    /**
     * Static copy of the "valid" preference, read by gotLicense and updated by setLicense.
     */
    private static boolean valid;
    private static String installID;
    private static Context mContext;
    private boolean debug = false;

    private License(Context context) {
        // Must run before the null check so that a previously stored install ID is reused instead
        // of being replaced.
        getStoredLicense(context);
        if (installID == null) {
            installID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString("install", installID);
            // commit writes synchronously, so the new ID is on disk before the constructor
            // returns.
            editor.commit();

            if (debug)
                Log.v(LOG_TAG, "Stored install id " + installID);
        }

    }

    public static License getInstance(Context context) {
        // The check is not synchronized, and only the context from the first call is kept;
        // contexts passed later are ignored.
        if (mLicense == null) {
            mLicense = new License(context);
            mContext = context;
        }
        return mLicense;
    }

    public boolean gotLicense() {
        return valid;
    }

    private void getStoredLicense(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        valid = settings.getBoolean("valid", false);
        installID = settings.getString("install", null);
        if (debug)
            Log.v(LOG_TAG, "getStoredLicense result valid " + valid + " install ID "
                    + installID);
    }

    public String getInstallID() {
        return installID;
    }

    public PurchaseInfoGPlay getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(PurchaseInfoGPlay info) {
        purchaseInfo = info;
        return;
    }

    /**
     * Both branches store the same value b in preferences and in the static field. ctx only
     * chooses which context's preferences are used, falling back to the one saved by getInstance
     * when ctx is null.
     */
    public static void setLicense(Context ctx, boolean b) {
        if (ctx != null) {
            if (b) {
                SharedPreferences.Editor editor = ctx.getSharedPreferences(
                        PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putBoolean("valid", b);
                editor.commit();
                License.valid = true;
            } else {
                SharedPreferences.Editor editor = ctx.getSharedPreferences(
                        PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putBoolean("valid", b);
                editor.commit();
                License.valid = false;
            }
        } else {
            if (b) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences(
                        PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putBoolean("valid", b);
                editor.commit();
                License.valid = true;
            } else {
                SharedPreferences.Editor editor = mContext.getSharedPreferences(
                        PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putBoolean("valid", b);
                editor.commit();
                License.valid = false;
            }
        }
    }
}
