/*
 * Runs the app by hand rather than checking it: nothing is asserted. It mounts the -Dfolder folder
 * (the current folder by default), grants storage, installs BillingServiceStandIn, starts
 * MainActivity on a 411×731 dp xhdpi screen and accepts the licence dialog. It then prints each
 * row's fields and draws the window into a PNG. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.evtero.fexplorer;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on a phone whose storage card is the folder given as -Dfolder, prints what the
 * screen shows and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the start so the layout gets this screen size and the decor view has a
        // nonzero size to draw.
        RuntimeEnvironment.setQualifiers("w411dp-h731dp-xhdpi");
        Phone.mountStorage(new File(System.getProperty("folder", ".")).getAbsoluteFile());
        Phone.grantStorage();
        Phone.installStore(new BillingServiceStandIn());

        MainActivity activity = Phone.start();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(eula).getTitle());
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        RecyclerView list = Phone.list(activity);
        // bound rebinds every row, including those off screen, so the printout covers the whole
        // folder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Phone.bound(activity, i);
            System.out.println(Phone.text(row, R.id.file_name) + " | " + Phone.text(row, R.id.file_mb) + " "
                    + Phone.text(row, R.id.file_count) + " | " + Phone.text(row, R.id.file_date));
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist for the stream to open. PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
