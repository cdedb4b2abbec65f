package com.evtero.fexplorer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.R.id;
import android.support.v7.widget.GridLayoutManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options menu, the selection's actions and the new folder button. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        try (FileWriter writer = new FileWriter(card.newFile("a.txt"))) {
            writer.write("hello");
        }
        card.newFile("b.pdf");
        card.newFolder("dir");
        card.newFile("dir/inner.txt");
        card.newFolder("target");
        Phone.mountStorage(card.getRoot());
        Phone.grantStorage();
        activity = Phone.startAccepted();
    }

    private ActionMode select(int... positions) {
        for (int position : positions) {
            Phone.row(activity, position).performLongClick();
        }
        return ReflectionHelpers.getField(activity, "mActionMode");
    }

    private void act(ActionMode mode, int itemId) {
        mode.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean pasteShown() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_paste).isVisible();
    }

    @Test
    public void switchesBetweenListAndGrid() {
        shadowOf(activity).clickMenuItem(R.id.action_layout);
        assertTrue(Phone.list(activity).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, Phone.row(activity, 0).findViewById(R.id.file_date).getVisibility());
        assertEquals(View.GONE, Phone.row(activity, 2).findViewById(R.id.file_count).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_layout);
        assertFalse(Phone.list(activity).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, Phone.row(activity, 0).findViewById(R.id.file_date).getVisibility());
    }

    @Test
    public void longPressStartsTheActionModeAndTheLastUnselectionEndsIt() {
        assertNotNull(select(0));
        assertEquals(activity.getResources().getColor(R.color.selected_background),
                ((ColorDrawable) Phone.row(activity, 0).getBackground()).getColor());
        assertNull(select(0));
        assertEquals(activity.getResources().getColor(R.color.screen_background),
                ((ColorDrawable) Phone.row(activity, 0).getBackground()).getColor());
    }

    @Test
    public void sharesTheSelectedFilesButNoFolder() {
        ActionMode mode = select(0, 2);
        assertFalse(mode.getMenu().findItem(R.id.action_share).isVisible());
        // A reload while the folder stays selected keeps sharing hidden
        activity.findViewById(R.id.fab_new_folder).performClick();
        answer("new");
        assertFalse(mode.getMenu().findItem(R.id.action_share).isVisible());
        select(2, 1);
        assertTrue(mode.getMenu().findItem(R.id.action_share).isVisible());

        act(mode, R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.parse("content://com.evtero.fexplorer.fileprovider/external/a.txt"),
                Uri.parse("content://com.evtero.fexplorer.fileprovider/external/b.pdf")), uris);
    }

    @Test
    public void deletesTheSelectedFilesAndFolders() {
        act(select(0, 2), R.id.action_delete);
        assertFalse(new File(card.getRoot(), "a.txt").exists());
        assertFalse(new File(card.getRoot(), "dir").exists());
        assertEquals(Arrays.asList("b.pdf", "target"), Phone.names(activity));
        assertNull(ReflectionHelpers.getField(activity, "mActionMode"));
    }

    @Test
    public void renamesTheSelectedItem() {
        act(select(0), R.id.action_rename);
        assertEquals("a.txt", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        answer("c.txt");
        assertTrue(new File(card.getRoot(), "c.txt").exists());
        assertEquals(Arrays.asList("b.pdf", "c.txt", "dir", "target"), Phone.names(activity));
    }

    @Test
    public void copiesThenPastesIntoTheFolderShown() throws Exception {
        act(select(0, 2), R.id.action_copy);
        assertTrue(pasteShown());

        Phone.row(activity, 3).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_paste);
        assertEquals(Arrays.asList("a.txt", "dir"), Phone.names(activity));
        assertEquals("hello", new String(Files.readAllBytes(new File(card.getRoot(), "target/a.txt").toPath())));
        assertTrue(new File(card.getRoot(), "target/dir/inner.txt").exists());
        assertFalse(pasteShown());
    }

    @Test
    public void showsInfoOfTheSelectedItems() {
        act(select(0, 2), R.id.action_info);
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(info, info.startsWith("Name: a.txt\nPath: " + card.getRoot() + "/\nType: File\nSize: 0.00 MB\nDate: "));
        assertTrue(info, info.contains("Name: dir\nPath: " + card.getRoot() + "/\nType: Folder\n"));
    }

    @Test
    public void theButtonMakesAFolderOrTellsWhyNot() {
        activity.findViewById(R.id.fab_new_folder).performClick();
        answer("new");
        assertTrue(new File(card.getRoot(), "new").isDirectory());
        assertTrue(Phone.names(activity).contains("new"));

        activity.findViewById(R.id.fab_new_folder).performClick();
        answer("new");
        assertEquals("The folder could not be created", Phone.text(activity.getWindow().getDecorView(), id.snackbar_text));
    }

    @Test
    public void informationLoadsItsPageAndSendsLinksOut() {
        shadowOf(activity).clickMenuItem(R.id.action_information);
        assertEquals(InformationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        InformationActivity information = Robolectric.buildActivity(InformationActivity.class).setup().get();
        WebView page = (WebView) information.findViewById(R.id.info_webview);
        assertEquals("file:///android_asset/info.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://play.google.com/store/apps/details?id=com.evtero.fexplorer"));
        assertEquals("market://details?id=com.evtero.fexplorer",
                shadowOf(information).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://twitter.com/sampledev"));
        assertEquals("twitter://user?screen_name=sampledev", shadowOf(information).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/"));
    }

    @Test
    public void showsThePrivacyPolicy() {
        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(text, text.startsWith("Privacy policy\nThe app reads and changes only the files"));
    }
}
