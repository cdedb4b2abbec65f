/*
 * Checks the rules beneath the screens. These are ExplorerItem type codes, sizes, folder names,
 * ordering and rename; FileUtils copy, size and delete on real folder trees under a temporary
 * folder; and FolderAdapter's selection, reported through a handler that records its callbacks.
 * The last test checks the timing with which ScrollAwareFABBehavior hides and shows the main
 * screen's button. Items come from file(), which gives each a "/card/" path and zero size and
 * dates. Files on disk come from write().
 */
package com.evtero.fexplorer;

import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.view.ActionMode;
import android.view.View;

import com.evtero.fexplorer.utiles.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules beneath the screens: items, files, the adapter's selection and the button's behaviour. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A fresh folder for each test, so files written by one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The path points nowhere on disk, so these items are only useful for checks that work from
     * the name and path strings.
     */
    private static ExplorerItem file(String name) {
        return new ExplorerItem(name, "File", 0, "/card/" + name, 0, 0);
    }

    /**
     * mkdirs lets nested paths such as "src/sub/b.txt" be written in one call. The writer is
     * closed before returning, so the text is on disk when a copy reads it.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    @Test
    public void itemsHaveTypeCodesSizeFolderAndOrder() {
        List<Integer> codes = new ArrayList<>();
        // The extension match ignores case (JPEG, MOV), and both the unknown "zip" and the name
        // with no extension, "README", fall to the same code, 27.
        for (String name : new String[]{"a.JPEG", "a.docx", "a.pdf", "a.apk", "a.db", "a.wav", "a.MOV", "a.zip", "README"}) {
            codes.add(file(name).getFileType());
        }
        assertEquals(Arrays.asList(20, 21, 22, 23, 24, 25, 26, 27, 27), codes);

        // 1572864 is 1.5 × 1048576, so getSpace reports megabytes of 1024 × 1024 bytes. The
        // expected string uses the default locale, as String.format does, so the check holds where
        // the decimal mark is a comma.
        assertEquals(1.5, new ExplorerItem("a", "File", 1572864, "/card/a", 0, 0).getSpace(), 0);
        assertEquals(String.format("%.2f MB", 1.5), new ExplorerItem("a", "File", 1572864, "/card/a", 0, 0).getSpaceString());
        assertEquals(0, file("a").getSpace(), 0);
        // The folder name keeps its trailing slash.
        assertEquals("/card/", file("a.txt").getFolderName());

        // Sorting b, C, a gives a first and C last, so the ordering ignores case; a plain string
        // order would put C first.
        List<ExplorerItem> items = new ArrayList<>(Arrays.asList(file("b"), file("C"), file("a")));
        Collections.sort(items);
        assertEquals("a", items.get(0).getName());
        assertEquals("C", items.get(2).getName());
    }

    @Test
    public void renameNeedsAnExistingSource() throws Exception {
        // rename works from the File arguments, not the item's own path. The second call fails
        // because a.txt has already moved, and the third fails because its source folder does not
        // exist.
        File from = write("a.txt", "x");
        assertTrue(file("a.txt").rename(from, new File(tmp.getRoot(), "b.txt")));
        assertFalse(file("a.txt").rename(from, new File(tmp.getRoot(), "c.txt")));
        assertFalse(file("a.txt").rename(new File(tmp.getRoot(), "none/a.txt"), new File(tmp.getRoot(), "c.txt")));
    }

    @Test
    public void copiesSizesAndDeletesFolderTrees() throws Exception {
        // The copy descends into sub, and folderSize adds the nested files: 5 bytes + 3 bytes = 8.
        write("src/a.txt", "12345");
        write("src/sub/b.txt", "123");
        File copy = new File(tmp.getRoot(), "copy");
        FileUtils.copy(new File(tmp.getRoot(), "src"), copy);
        assertEquals("123", new String(Files.readAllBytes(new File(copy, "sub/b.txt").toPath())));
        assertEquals(8, FileUtils.folderSize(copy));

        // Copying the 5-byte file over the 8-byte "old text" leaves exactly "12345", so the target
        // is replaced, not written into.
        write("over.txt", "old text");
        FileUtils.copy(new File(copy, "a.txt"), new File(tmp.getRoot(), "over.txt"));
        assertEquals("12345", new String(Files.readAllBytes(new File(tmp.getRoot(), "over.txt").toPath())));

        // Deleting returns false once the tree is gone, and also for null.
        assertTrue(FileUtils.deleteRecursive(copy));
        assertFalse(copy.exists());
        assertFalse(FileUtils.deleteRecursive(copy));
        assertFalse(FileUtils.deleteRecursive(null));
    }

    @Test
    public void theAdapterTracksTheSelectionByPath() {
        // The handler only records what the adapter reports, so the tests can read the last
        // callbacks from calls.
        final List<String> calls = new ArrayList<>();
        FolderAdapter.FolderAdapterOnClickHandler handler = new FolderAdapter.FolderAdapterOnClickHandler() {
            public void onClick(String path) { }
            public ActionMode actionModeStart() { return null; }
            public void actionModeCancelled() { calls.add("cancelled"); }
            public void toggleShareItem(boolean active) { calls.add("share " + active); }
        };
        ExplorerItem a = file("a");
        ExplorerItem dir = new ExplorerItem("dir", "Folder", 0, "/card/dir", 0, 0);
        // A started MainActivity supplies the context the adapter needs.
        FolderAdapter adapter = new FolderAdapter(Phone.startAccepted(), new ArrayList<>(Arrays.asList(a, dir)), handler);

        // With both the folder and the file selected, sharing is off. Dropping the folder leaves
        // only the file and turns sharing back on.
        adapter.toggleSelection(1, dir, true);
        adapter.toggleSelection(0, a, true);
        assertEquals("share false", calls.get(calls.size() - 1));
        adapter.toggleSelection(1, dir, true);
        assertEquals("share true", calls.get(calls.size() - 1));
        assertEquals(Arrays.asList(a), adapter.getSelectedFiles());

        // A new object with the same path comes back marked selected after the reload, so the
        // selection is kept by path, not by object.
        ExplorerItem reloaded = file("a");
        adapter.reloadFiles(new ArrayList<>(Arrays.asList(reloaded, dir)));
        assertTrue(reloaded.isSelected());

        // Clearing unmarks the items and empties the selection without reporting the action mode
        // as cancelled.
        adapter.clearSelection();
        assertFalse(reloaded.isSelected());
        assertTrue(adapter.getSelectedFiles().isEmpty());
        assertEquals(0, adapter.getSelectedItemCount());
        assertFalse(calls.contains("cancelled"));

        // Deselecting the last item by toggling does report the cancel, and one more callback
        // follows it.
        adapter.toggleSelection(0, reloaded, true);
        adapter.toggleSelection(0, reloaded, true);
        assertEquals("cancelled", calls.get(calls.size() - 2));
    }

    @Test
    public void theButtonHidesWhileTheListScrollsVertically() {
        MainActivity activity = Phone.startAccepted();
        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab_new_folder);
        CoordinatorLayout coordinator = (CoordinatorLayout) fab.getParent();
        View list = activity.findViewById(R.id.folder_list);
        // The behaviour is taken from the button's layout parameters, so this is the one the
        // activity's layout actually attaches.
        ScrollAwareFABBehavior behavior = (ScrollAwareFABBehavior) ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior();

        // Only vertical nested scrolls are taken up; a horizontal one is refused.
        assertFalse(behavior.onStartNestedScroll(coordinator, fab, list, list, ViewCompat.SCROLL_AXIS_HORIZONTAL, ViewCompat.TYPE_TOUCH));
        assertTrue(behavior.onStartNestedScroll(coordinator, fab, list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));
        // A vertical scroll with -20 consumed hides the button, and 300 ms lets the hide finish.
        behavior.onNestedScroll(coordinator, fab, list, 0, -20, 0, 0, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertFalse(fab.isShown());

        // After the scroll stops, the button is still hidden at 500 ms and shown by 1.5 s, which
        // places the delayed show between those two times.
        behavior.onStopNestedScroll(coordinator, fab, list, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertFalse(fab.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(fab.isShown());
    }
}
