package com.evtero.fexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class shows an alert dialog with EULA text.
 */
class Eula {

    /**
     * The accepted flag lives in its own private preferences file, apart from other app settings.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    private static final String PREFERENCES_EULA = "eula";

    /**
     * Callback that indicates that the user has accepted the EULA.
     */
    interface OnEulaAgreedTo {
        /**
         * Called when the user has accepted the eula and it has been saved to the
         * preferences. Should continue the application initialization which was
         * interrupted by showing the EULA.
         *
         * @param savedInstanceState the saved instance passed to {@link android.app.Activity#onCreate(Bundle)}
         */
        void onEulaAgreedTo(Bundle savedInstanceState);
    }

    /**
     * Displays EULA if necessary.
     *
     * @param activity The Activity to finish if the user declines the EULA.
     * @return Whether the user has agreed already.
     */
    static boolean show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA,
                Activity.MODE_PRIVATE);
        // An absent key reads as false, so the dialog appears on first launch and on every launch
        // until accepted.
        if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity , getDialogStyle());
            builder.setTitle(R.string.eula_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is saved before the callback runs, so the callback sees it
                    // persisted. Null is passed as the saved state because initialisation restarts
                    // fresh after the dialog.
                    accept(preferences);
                    if (activity instanceof OnEulaAgreedTo) {
                        ((OnEulaAgreedTo) activity).onEulaAgreedTo(null);
                    }
                }
            });
            builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    refuse(activity);
                }
            });
            // The dialog is cancelable, so back or an outside tap counts as a refusal and finishes
            // the activity.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    refuse(activity);
                }
            });
            builder.setMessage(readEula(activity));
            builder.create().show();
            // False tells the caller to stop initialising. It resumes only through OnEulaAgreedTo,
            // and only if the activity implements it.
            return false;
        }
        return true;
    }

    private static void accept(SharedPreferences preferences) {
        // commit() writes synchronously before returning.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
    }

    private static void refuse(Activity activity) {
        activity.finish();
    }

    private static CharSequence readEula(Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(R.raw.eula), "iso-8859-1"));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) buffer.append(line).append('\n');
            return buffer;
        } catch (IOException e) {
            // A read failure still shows the dialog, with an empty message.
            return "";
        } finally {
            closeStream(in);
        }
    }


    /**
     * Accepts null because the reader may never have been assigned; close errors are ignored.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }


    public static int getDialogStyle(){
        int style;

        // Above API 19 (KitKat) AlertDialogCustom is used; API 19 and below get the other style.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ){
            style = R.style.AlertDialogCustom;
        }else{
            style = R.style.MyKitKatProgressTheme;
        }

        return style;
    }
}
