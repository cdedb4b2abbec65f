/*
 * Drives MainActivity end to end in Robolectric through the Phone helpers. Before each test, a
 * fresh temporary folder is mounted as the storage card and storage permissions are granted. Each
 * test then starts the activity, accepts or refuses the licence dialog, and reads the list only
 * through Phone, which lets the main looper run first. The tests cover whether the dialog's answer
 * is kept, moving into a folder and back, the permission request, an unmounted card, the
 * hidden-files setting, and the intent sent for each kind of file.
 */
package com.evtero.fexplorer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.R.id;

import com.evtero.fexplorer.utiles.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, browse, hidden files and opening a file. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A new folder for each test, removed afterwards, so every test sees the same tree that setUp
     * builds.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The tree has Music holding one file, an empty folder, three plain files and a dot file.
        // With hidden files off, five entries show, which is where the expected count of 5 comes
        // from.
        card.newFolder("Music");
        card.newFile("Music/song.mp3");
        card.newFolder("empty");
        card.newFile("b.txt");
        card.newFile("A.JPG");
        card.newFile(".hidden");
        card.newFile("app.apk");
        // Mounted and granted before any start, so the first load reads this folder without asking
        // for a permission.
        Phone.mountStorage(card.getRoot());
        Phone.grantStorage();
    }

    @Test
    public void eulaAcceptedShowsTheListAndIsNotShownAgain() {
        // On a first start the dialog is up and the list stays empty until the user answers it.
        MainActivity activity = Phone.start();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("License agreement", shadowOf(eula).getTitle().toString());
        assertTrue(Phone.names(activity).isEmpty());

        // Accepting both loads the five visible entries and stores eula.accepted in the "eula"
        // preferences.
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(5, Phone.names(activity).size());
        assertTrue(activity.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));

        // Clearing the record of the last dialog means the null check below proves the second
        // start, which reads the same preferences, showed none.
        ShadowAlertDialog.reset();
        assertEquals(5, Phone.names(Phone.start()).size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eulaRefusedOrCancelledClosesTheApp() {
        MainActivity activity = Phone.start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Phone.list idles the main looper, so the work posted by the click runs before
        // isFinishing is read.
        Phone.list(activity);
        assertTrue(activity.isFinishing());

        activity = Phone.start();
        // Cancelling, for example with Back, ends the app the same way as refusing, and neither
        // path stores acceptance.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Phone.list(activity);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
    }

    @Test
    public void browsesIntoAFolderAndBackUpToTheRoot() {
        MainActivity activity = Phone.startAccepted();
        // The order ignores case and mixes files with folders. Comparing "a.jpg" with "app.apk",
        // '.' sorts before 'p', so A.JPG comes first and Music comes last.
        assertEquals(Arrays.asList("A.JPG", "app.apk", "b.txt", "empty", "Music"), Phone.names(activity));
        // A folder with no entries reads "Empty" and Music with one entry reads "1 file", while a
        // plain file such as b.txt gets blank text.
        assertEquals("Empty", Phone.text(Phone.bound(activity, 3), R.id.file_count));
        assertEquals("1 file", Phone.text(Phone.bound(activity, 4), R.id.file_count));
        assertEquals("", Phone.text(Phone.bound(activity, 2), R.id.file_count));

        // row needs the row laid out on screen. Tapping position 4 opens Music.
        Phone.row(activity, 4).performClick();
        assertEquals(Arrays.asList("song.mp3"), Phone.names(activity));

        // The first Back goes up to the root and keeps the app open; a second Back at the root
        // finishes it.
        activity.onBackPressed();
        assertEquals(5, Phone.names(activity).size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForStorageAndLoadsOnceGranted() {
        // With write storage denied, starting asks for it under PERMISSIONS_REQUEST_READ_FOLDERS
        // and loads nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Phone.startAccepted();
        assertEquals(Constants.PERMISSIONS_REQUEST_READ_FOLDERS, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Phone.names(activity).isEmpty());

        // The grant comes first so the shadow's permission state agrees with the granted result
        // delivered next.
        Phone.grantStorage();
        activity.onRequestPermissionsResult(Constants.PERMISSIONS_REQUEST_READ_FOLDERS,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(5, Phone.names(activity).size());
    }

    @Test
    public void withoutACardTheUserIsTold() {
        // This overrides the mounted state from setUp. The message is read from the snackbar's own
        // text view in the decor view.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity activity = Phone.startAccepted();
        Phone.list(activity);
        assertEquals("No storage card is mounted", Phone.text(activity.getWindow().getDecorView(), id.snackbar_text));
    }

    @Test
    public void hiddenFilesShowAfterTheSettingOnReturnFromSettings() {
        MainActivity activity = Phone.startAccepted();
        assertFalse(Phone.names(activity).contains(".hidden"));

        // The setting is written directly rather than through the settings screen. The list
        // reloads even though the result is RESULT_CANCELED, and ".hidden" sorts first because '.'
        // comes before any letter.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_hidden_files", true).commit();
        shadowOf(activity).receiveResult(settings, SettingsActivity.RESULT_CANCELED, null);
        assertEquals(".hidden", Phone.names(activity).get(0));
    }

    @Test
    public void tappingAFileOpensItThroughTheFileProvider() {
        MainActivity activity = Phone.startAccepted();
        // Row 0 (A.JPG) is opened with ACTION_VIEW and row 1 (app.apk) with
        // ACTION_INSTALL_PACKAGE. Both are sent as FileProvider content URIs under the "external"
        // root.
        Phone.row(activity, 0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.evtero.fexplorer.fileprovider/external/A.JPG", view.getData().toString());

        Phone.row(activity, 1).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.evtero.fexplorer.fileprovider/external/app.apk", install.getData().toString());

        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so tapping b.txt takes the app's no-handler path and shows a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Phone.row(activity, 2).performClick();
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
    }
}
