/*
 * Shows a message to the user as a long-duration Snackbar anchored to the given view.
 */
package com.evtero.fexplorer.utiles;

import android.support.design.widget.Snackbar;
import android.view.View;

public class Utils {

    public static void msgToUser(String mensaje, View vista) {

        Snackbar snackbar = Snackbar.make(vista, mensaje, Snackbar.LENGTH_LONG);
        snackbar.show();
    }


}
