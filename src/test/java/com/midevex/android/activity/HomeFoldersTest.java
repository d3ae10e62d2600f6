/*
 * Robolectric tests of the saved-folder list on MainActivity's home tab. Folders with files are
 * made under external storage through the Screens helpers, and choose drives the header tap, the
 * FolderChooserDialog and its positive button. Row texts are read from the window and saved
 * folders through DBHelperUtils; waitUntil is used because the list fills through asynchronous
 * reloads. The tests cover permissions, adding, keeping folders across recreation, dropping
 * folders gone from disk, rejecting a duplicate, opening, deleting, overlapping reloads and a held
 * touch.
 */
package com.midevex.android.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.midevex.android.activity.Screens.dialog;
import static com.midevex.android.activity.Screens.file;
import static com.midevex.android.activity.Screens.find;
import static com.midevex.android.activity.Screens.hold;
import static com.midevex.android.activity.Screens.press;
import static com.midevex.android.activity.Screens.row;
import static com.midevex.android.activity.Screens.texts;
import static com.midevex.android.activity.Screens.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.midevex.android.R;
import com.midevex.android.fragment.HomeFragment;
import com.midevex.android.module.DirectoryItem;
import com.midevex.android.utils.DBHelperUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFoldersTest {
    private final File root = Environment.getExternalStorageDirectory();
    private ActivityController<MainActivity> controller;

    /** Taps the header, walks the chooser into each folder name in turn and chooses the last. */
    private void choose(String... names) {
        // The chooser opens here only once permission is granted; the first test checks the
        // request while denied.
        controller.get().findViewById(R.id.header_local_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : names) {
            ListView list = dialog().getListView();
            int position = 0;
            // Items are matched by their exact label, so a ".." argument must equal the parent
            // entry's label text.
            while (!name.equals(String.valueOf(list.getAdapter().getItem(position)))) {
                position++;
            }
            // The looper runs 50 ms before each tap, so the items set after the last tap exist as
            // child views for getChildAt.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // Chooses the folder reached last.
        press(DialogAction.POSITIVE);
    }

    private View screen() {
        return controller.get().getWindow().getDecorView();
    }

    @Test
    public void foldersAreAddedListedRefreshedDeletedAndOpened() throws Exception {
        File media = new File(root, "Media");
        file(media, "a.mp4", 200);
        file(media, "b.mp3", 100);
        file(media, "notes.txt", 50);
        File gone = file(new File(root, "Gone"), "c.mp4", 10);
        Application app = RuntimeEnvironment.getApplication();
        // Permissions start denied, so the first header tap must ask for READ_EXTERNAL_STORAGE and
        // show no dialog.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.get().findViewById(R.id.header_local_layout).performClick();
        assertTrue(asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions)
                .contains(READ_EXTERNAL_STORAGE));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The walk goes into Media, back up through "..", and into Media again, which exercises
        // the parent entry.
        choose("Media", "..", "Media");
        // notes.txt is not a media file, so only a.mp4 and b.mp3 count: 2 files, 200 + 100 = 300
        // bytes, under 1024, so "300 B". The empty-list footer is gone once a row shows.
        waitUntil(() -> texts(screen(), R.id.item_folder_info).equals(asList("2 files, 300 B"))
                && find(screen(), R.id.footer_local_layout).isEmpty());
        assertEquals(asList(media.getAbsolutePath()), texts(screen(), R.id.item_folder_path));

        // After recreation the folder comes back from storage.
        controller.recreate();
        waitUntil(() -> texts(screen(), R.id.item_folder_name).equals(asList("Media")));

        choose("Gone");
        waitUntil(() -> texts(screen(), R.id.item_folder_name).equals(asList("Media", "Gone")));
        // The file and then its folder are removed; the reload on resume drops folders no longer
        // on disk.
        gone.delete();
        gone.getParentFile().delete();
        controller.pause().resume();
        waitUntil(() -> texts(screen(), R.id.item_folder_name).equals(asList("Media")));

        choose("Media");
        // Adding Media again brings the error toast, and one stored row remains, so Gone left
        // storage as well as the list.
        waitUntil(() -> app.getString(R.string.error_add_folder).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new DBHelperUtils().getAllFolderItems().size());

        row(screen(), R.id.item_folder_name, "Media").performClick();
        // A click starts MediaListActivity with the folder's DirectoryItem as an extra.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(media.getAbsolutePath(),
                ((DirectoryItem) intent.getSerializableExtra(HomeFragment.INTENT_FOLDER_ITEM)).getPath());

        // A long click asks to delete and POSITIVE confirms; the list and the table empty out and
        // the footer shows again.
        row(screen(), R.id.item_folder_name, "Media").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogAction.POSITIVE);
        waitUntil(() -> texts(screen(), R.id.item_folder_name).isEmpty()
                && new DBHelperUtils().getAllFolderItems().isEmpty());
        assertEquals(1, find(screen(), R.id.footer_local_layout).size());

        // A deleted folder stays gone after a resume; the last folder leaving the disk leaves the list.
        controller.pause().resume();
        File again = file(new File(root, "Again"), "d.mp4", 10);
        choose("Again");
        waitUntil(() -> texts(screen(), R.id.item_folder_name).equals(asList("Again")));
        again.delete();
        again.getParentFile().delete();
        controller.pause().resume();
        waitUntil(() -> texts(screen(), R.id.item_folder_name).isEmpty()
                && find(screen(), R.id.footer_local_layout).size() == 1);
    }

    @Test
    public void savedFoldersAreListedOnceWhenTwoReloadsOverlap() throws Exception {
        for (String name : new String[]{"One", "Two"}) {
            DirectoryItem item = new DirectoryItem();
            item.setName(name);
            // getParent of the new file gives the folder that is saved.
            item.setPath(file(new File(root, name), "a.mp4", 10).getParent());
            new DBHelperUtils().addFolderItem(item);
        }
        // A big folder, so that each reload's walk takes a while.
        for (int i = 0; i < 2000; i++) {
            file(new File(root, "Two"), i + ".mp3", 1);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> texts(screen(), R.id.item_folder_name).equals(asList("One", "Two")));
        // Showing the tab again and a resume together start two reloads.
        controller.get().findViewById(R.id.tab_collections).performClick();
        controller.get().findViewById(R.id.tab_home).performClick();
        controller.pause().resume();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler_view);
        // The two folders and one further item; a doubled reload would raise the count.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aHeldTouchOnAFolderAsksToRemoveItAndDoesNotOpenIt() throws Exception {
        file(new File(root, "Held"), "a.mp4", 10);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        choose("Held");
        waitUntil(() -> texts(screen(), R.id.item_folder_name).equals(asList("Held")));
        // The reset leaves the hold's dialog as the latest one, which dialog() then reads.
        ShadowDialog.reset();

        hold(controller.get(), row(screen(), R.id.item_folder_name, "Held"));

        assertTrue(dialog().isShowing());
        assertEquals(controller.get().getString(R.string.dialog_delete_folder_title),
                dialog().getTitleView().getText().toString());
        // The held touch must not start an activity, so no folder opens.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
