/*
 * Robolectric tests for the Business status screen. They create status files with set modification
 * times under external storage, start Main2Activity, and check the image, video and Saved lists
 * together with saving, sharing, opening, refreshing and deleting. The @Before method grants
 * storage and installs the Business package; installed alone, that package makes the Business
 * screen the first one shown, while a test that also installs the other package reaches it through
 * the drawer. The helpers reach private state by reflection: the adapter's Values list supplies
 * row names, and the SwipeRefreshLayout's listener runs a pull-to-refresh without a gesture.
 */
package com.renrevia.statussaverpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.renrevia.statussaverpro.fragments.WaBFragment;
import com.renrevia.statussaverpro.upload.UploadStatus;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessStatusTest {
    /**
     * business is the folder the tabs list from; saved is where downloads land and what the Saved
     * tab lists.
     */
    final File root = Environment.getExternalStorageDirectory();
    final File business = new File(root, "WhatsApp Business/Media/.Statuses");
    final File saved = new File(root, "WhatsApp Statuses");
    AppCompatActivity activity;

    @Before
    public void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.whatsapp.w4b");
    }

    static void install(String name) {
        // A PackageInfo carrying only the package name is enough for the package manager to report
        // that package as installed.
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /**
     * Creates the folder path if needed and an empty file, then sets its modification time in
     * milliseconds. The lists order by this time, newest first, so a file at 3000_000 comes before
     * one at 1000_000.
     */
    static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        f.setLastModified(modified);
        return f;
    }

    void start() {
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
    }

    /**
     * Returns the fragment now in main_frame, used to tell which screen start-up or the drawer
     * chose.
     */
    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    static String name(RecyclerView list, int i) throws Exception {
        // Reads the adapter's private Values field and throws NoSuchFieldException if the adapter
        // has no such field; the cast assumes the field holds UploadStatus items.
        Field f = list.getAdapter().getClass().getDeclaredField("Values");
        f.setAccessible(true);
        return ((List<UploadStatus>) f.get(list.getAdapter())).get(i).getName();
    }

    static View row(RecyclerView list, int i, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // call fails here.
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    static void pull(RecyclerView list) throws Exception {
        // The refresh listener has no public getter, so it is read from mListener and called
        // directly; the list's parent must be the SwipeRefreshLayout.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
        idle();
    }

    /** Storage refused at the first ask: the Business tabs opened from the drawer list the
     * statuses as soon as it is granted. */
    @Test
    public void businessTabsListOnceStorageIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // The first answer refuses storage. The files are created only after it and the second
        // answer grants storage, so the counts of one can come only from a listing made after the
        // grant.
        StatusJobsTest.answer(activity, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wab, 0);
        idle();
        file(business, "a.jpg", 1000_000);
        file(business, "v.mp4", 2000_000);
        StatusJobsTest.answer(activity, true);
        assertEquals(1, list(R.id.bimage_recycler_view).getAdapter().getItemCount());
        assertEquals(1, list(R.id.bvideo_recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void businessTabsListSaveShareAndOpen() throws Exception {
        file(business, "old.jpg", 1000_000);
        file(business, "new.png", 3000_000);
        file(business, "mid.jpeg", 2000_000);
        file(business, "clip.mp4", 4000_000);
        file(business, "anim.gif", 500_000);
        // This status sits in the other app's folder and is the newest of all; it must not appear,
        // so the image count stays at three.
        file(new File(root, "WhatsApp/Media/.Statuses"), "wa.jpg", 5000_000);
        start();
        assertTrue(shown() instanceof WaBFragment);

        TabLayout tabs = activity.findViewById(R.id.bstatus_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Saved", tabs.getTabAt(2).getText().toString());

        RecyclerView images = list(R.id.bimage_recycler_view);
        // Images come newest first: new.png at 3000_000, then mid.jpeg at 2000_000, then old.jpg
        // at 1000_000.
        assertEquals(3, images.getAdapter().getItemCount());
        assertEquals("new.png", name(images, 0));
        assertEquals("mid.jpeg", name(images, 1));
        assertEquals("old.jpg", name(images, 2));
        RecyclerView videos = list(R.id.bvideo_recycler_view);
        // The gif is listed with the videos, after clip.mp4, because 500_000 is older than
        // 4000_000.
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("clip.mp4", name(videos, 0));
        assertEquals("anim.gif", name(videos, 1));
        RecyclerView savedList = list(R.id.bsaved_recycler_view);

        // download saves into "WhatsApp Statuses"; the Saved tab lists it
        assertTrue(row(images, 0, R.id.btn_download_image).performClick());
        idle();
        assertTrue(new File(saved, "new.png").isFile());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedList.getAdapter().getItemCount());
        assertEquals("new.png", name(savedList, 0));
        // a second save, a second later, shows without a pull
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(row(images, 1, R.id.btn_download_image).performClick());
        idle();
        assertEquals(2, savedList.getAdapter().getItemCount());

        // share goes through the FileProvider in a chooser
        row(videos, 0, R.id.btn_share_image).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("com.renrevia.statussaverpro.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/clip.mp4"));

        // a tap opens the viewer on the Business folder
        row(images, 1, R.id.image_view_upload).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        // The viewer receives the folder and the tapped row's index; index 1 here is mid.jpeg in
        // newest-first order.
        assertEquals(business.toString(), view.getStringExtra("path"));
        assertEquals(1, view.getIntExtra("position", -1));
    }

    @Test
    public void drawerShowsBusinessMissingFolderThenRefreshInGrid() throws Exception {
        // With both packages installed, start-up does not show the Business screen, so the test
        // opens it from the drawer.
        install("com.whatsapp");
        // Setting the view_style preference to grid switches the lists to a two-column
        // GridLayoutManager, which is checked below.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferenceName", 0)
                .edit().putString("view_style", "grid").commit();
        start();
        assertFalse(shown() instanceof WaBFragment);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_wab, 0);
        idle();
        assertTrue(shown() instanceof WaBFragment);
        RecyclerView images = list(R.id.bimage_recycler_view);
        // The Business folder does not exist yet, so the list has either no adapter or an empty
        // one.
        assertTrue(images.getAdapter() == null || images.getAdapter().getItemCount() == 0);
        pull(images);
        // A refresh over a missing folder must still turn the spinner off.
        assertFalse(((SwipeRefreshLayout) images.getParent()).isRefreshing());

        file(business, "a.jpg", 1000_000);
        file(business, "b.jpg", 2000_000);
        // Files added after start-up appear only on the next pull; b.jpg at 2000_000 is the
        // newest, so it comes first.
        pull(images);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals("b.jpg", name(images, 0));
        assertEquals(2, ((GridLayoutManager) images.getLayoutManager()).getSpanCount());
        // The grid row still carries the download ImageButton.
        assertTrue(row(images, 0, R.id.btn_download_image) instanceof ImageButton);
    }

    @Test
    public void savedDeletesOnlyOnYes() throws Exception {
        File kept = file(saved, "s.jpg", 1000_000);
        start();
        RecyclerView savedList = list(R.id.bsaved_recycler_view);
        assertEquals(1, savedList.getAdapter().getItemCount());

        // In the Saved tab, the btn_download_image button asks for confirmation to delete instead
        // of saving.
        row(savedList, 0, R.id.btn_download_image).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure You Want To Delete This File?",
                shadowOf(ask).getMessage().toString());
        // Answering No keeps both the file and its row.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(kept.exists());
        assertEquals(1, savedList.getAdapter().getItemCount());

        row(savedList, 0, R.id.btn_download_image).performClick();
        // Answering Yes removes the file, and the list empties.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(kept.exists());
        assertEquals(0, savedList.getAdapter().getItemCount());
    }
}
