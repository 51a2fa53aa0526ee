/*
 * Robolectric tests of the status tabs. They cover lists built from the statuses folder, saving
 * into the saved folder, sharing through the FileProvider, the full-screen viewer and player,
 * delete with confirmation, pull to refresh, the storage permission flow and the drawer items.
 * setUp grants storage and fixes both folders. Tests then write PNG files with chosen modification
 * times and call start() to install the com.whatsapp package and launch Main2Activity. Files
 * written before start() are seen at launch; later ones only after a refresh or a permission
 * grant. Sort order is checked through the names the viewer intent carries.
 */
package com.renrevia.statussaverpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.renrevia.statussaverpro.upload.UploadStatus;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 1-6 and 9 (WhatsApp statuses): list, save, share, view, saved/delete, refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusJobsTest {
    /**
     * Set in setUp; act stays null until start() runs, so the helpers that use it need start()
     * first.
     */
    private Application app;
    /**
     * statuses is the folder the app reads, and saved is the folder it copies into. Both sit under
     * the shadow external storage root.
     */
    private File statuses, saved;
    private AppCompatActivity act;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted by default so the lists fill. The permission test denies both again itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        statuses = new File(root, "WhatsApp/Media/.Statuses");
        saved = new File(root, "WhatsApp Statuses");
    }

    /**
     * Every file is a 16x16 PNG of one colour whatever its extension, so the .mp4 and .txt names
     * also hold image bytes. mkdirs creates the folder on first use, and the 16-pixel width is
     * what centre() waits for.
     */
    private static File file(File dir, String name, long time, int color) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The time is set after writing, because writing itself would stamp the current time.
        f.setLastModified(time);
        return f;
    }

    /** Launches the app as the launcher does, with WhatsApp installed. */
    private void start() {
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        // The package is installed before the build, so Main2Activity finds it during setup.
        shadowOf(app.getPackageManager()).installPackage(wa);
        act = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /** Shows tab page (0 Images, 1 Videos, 2 Saved) and returns its list. */
    private RecyclerView tab(int page, int listId) {
        ((ViewPager) act.findViewById(R.id.viewPager)).setCurrentItem(page);
        // Switching pages creates that page's fragment. idle() lets it inflate and fill its list
        // before findViewById.
        shadowOf(getMainLooper()).idle();
        return act.findViewById(listId);
    }

    private static void click(RecyclerView rv, int row, int id) {
        // findViewHolderForAdapterPosition is null for a row that is not laid out, which throws
        // here. performClick returns true only if a listener handled the click.
        assertTrue(rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the row's image; returns the viewer Intent it started. */
    private Intent open(RecyclerView rv, int row) {
        click(rv, row, R.id.image_view_upload);
        // Takes the next recorded start, so a test can build the viewer from the returned intent.
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Intent viewer) {
        List<String> n = new ArrayList<>();
        // The viewer receives the whole list under "list", so the names show the order the tab
        // sorted.
        for (UploadStatus s : (List<UploadStatus>) viewer.getSerializableExtra("list")) n.add(s.getName());
        return n;
    }

    private static int count(RecyclerView rv) {
        // A list with no adapter yet counts as empty, as in the missing-folder test.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void imagesTabListsImagesNewestFirst() throws Exception {
        // The images sort b (3000000), c (2000000), a (1000000). The newer .mp4 and .txt must be
        // left out of this tab, so the order is b, c, a.
        file(statuses, "a.jpg", 1000000, Color.RED);
        file(statuses, "b.png", 3000000, Color.RED);
        file(statuses, "c.jpeg", 2000000, Color.RED);
        file(statuses, "v.mp4", 4000000, Color.RED);
        file(statuses, "notes.txt", 5000000, Color.RED);
        start();
        RecyclerView rv = tab(0, R.id.images_recycler_view);
        // By default the list has one column, and each row has a text Save button.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        Button save = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download_image);
        assertEquals("Save", save.getText().toString());
        Intent viewer = open(rv, 0);
        assertEquals(List.of("b.png", "c.jpeg", "a.jpg"), names(viewer));
        assertEquals("save", viewer.getStringExtra("action"));
    }

    @Test
    public void gridActionReloadsListInTwoColumnsOfIconButtons() throws Exception {
        file(statuses, "a.jpg", 1000000, Color.RED);
        start();
        RecyclerView rv = tab(0, R.id.images_recycler_view);
        assertTrue(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download_image)
                instanceof Button);
        // The grid item reloads the list as two columns and switches each row's button to an icon
        // button.
        shadowOf(act).clickMenuItem(R.id.action_grid);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download_image)
                instanceof ImageButton);
    }

    @Test
    public void videosTabListsVideosWithPlayBadge() throws Exception {
        // The videos sort g.gif (3000000), s.3gp (2000000), v.mp4 (1000000). The jpg is newest but
        // excluded, and .gif is listed with the videos.
        file(statuses, "a.jpg", 5000000, Color.RED);
        file(statuses, "v.mp4", 1000000, Color.RED);
        file(statuses, "s.3gp", 2000000, Color.RED);
        file(statuses, "g.gif", 3000000, Color.RED);
        start();
        RecyclerView rv = tab(1, R.id.videos_recycler_view);
        ImageView badge = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view_action);
        assertEquals(android.view.View.VISIBLE, badge.getVisibility());
        assertEquals(List.of("g.gif", "s.3gp", "v.mp4"), names(open(rv, 0)));
    }

    @Test
    public void downloadCopiesIntoWhatsAppStatusesAndSavedTabListsIt() throws Exception {
        // b.png is the only and newest image, so it is row 0 of the images tab. Its bytes must be
        // copied unchanged.
        File src = file(statuses, "b.png", 3000000, Color.BLUE);
        file(statuses, "a.jpg", 1000000, Color.RED);
        file(statuses, "v.mp4", 2000000, Color.RED);
        file(statuses, "w.mp4", 4000000, Color.RED);
        start();
        click(tab(0, R.id.images_recycler_view), 0, R.id.btn_download_image);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(saved, "b.png").toPath()));
        // From the Videos tab, with the Saved tab alive beside it, two more saves a second apart.
        RecyclerView videos = tab(1, R.id.videos_recycler_view);
        // The videos sort w.mp4 then v.mp4. Moving the looper clock a second before each save
        // spaces the two saves apart.
        for (int row = 0; row < 2; row++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(videos, row, R.id.btn_download_image);
        }
        RecyclerView list = tab(2, R.id.saved_recycler_view);
        // The Saved tab then shows b.png plus both videos, 3 rows.
        assertEquals(3, count(list));
        // In the Saved tab the same row button is labelled Delete.
        assertEquals("Delete", ((Button) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.btn_download_image)).getText().toString());
    }

    @Test
    public void shareStartsChooserWithFileProviderUri() throws Exception {
        File src = file(statuses, "b.png", 3000000, Color.BLUE);
        start();
        click(tab(0, R.id.images_recycler_view), 0, R.id.btn_share_image);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".fileprovider".
        assertEquals("com.renrevia.statussaverpro.fileprovider", uri.getAuthority());
        // the provider resolves the Uri back to the status file
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            // With no projection, the provider returns display name and size columns. The size
            // must equal the source file's, which shows the Uri maps to that file.
            assertTrue(c.moveToFirst());
            assertEquals("b.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(src.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * Polls up to 500 times, 10 ms apart, running the main looper each time until the view holds a
     * 16-pixel-wide bitmap, that is the decoded test image. It then returns the centre pixel. If
     * that never happens, the last drawable is used anyway, and a non-bitmap drawable makes the
     * cast throw.
     */
    private static int centre(ImageView v) throws Exception {
        Drawable d = null;
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            d = v.getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 16) break;
            Thread.sleep(10);
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void viewerPagesDrawsSavesAndPlaysVideo() throws Exception {
        // r.png (2000000) sorts before g.png (1000000), so row 1 is the green image and the viewer
        // opens at page 1.
        file(statuses, "r.png", 2000000, Color.RED);
        file(statuses, "g.png", 1000000, Color.GREEN);
        File video = file(statuses, "v.mp4", 3000000, Color.BLUE);
        start();
        RecyclerView rv = tab(0, R.id.images_recycler_view);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, open(rv, 1)).setup().get();
        // 200 ms of looper time lets the pager build its pages.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // pages are added in the order they are made: 0, 1
        assertEquals(Color.GREEN, centre(pager.getChildAt(1).findViewById(R.id.fullscreen_content)));
        pager.setCurrentItem(0);
        shadowOf(getMainLooper()).idle();
        // menu_save saves the current page. After paging back to 0 that page is r.png, so only
        // r.png reaches the saved folder.
        shadowOf(viewer).clickMenuItem(R.id.menu_save);
        assertTrue(new File(saved, "r.png").exists());
        assertFalse(new File(saved, "g.png").exists());

        Intent videoViewer = open(tab(1, R.id.videos_recycler_view), 0);
        viewer = Robolectric.buildActivity(ImageViewActivity.class, videoViewer).setup().get();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // A video page shows a play overlay. Tapping it starts the full-screen player with the
        // file's path.
        ImageView play = ((ViewPager) viewer.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.play);
        assertEquals(android.view.View.VISIBLE, play.getVisibility());
        assertTrue(play.performClick());
        Intent playIntent = shadowOf(viewer).getNextStartedActivity();
        Video2FullscreenActivity player =
                Robolectric.buildActivity(Video2FullscreenActivity.class, playIntent).setup().get();
        ShadowVideoView sv = shadowOf((VideoView) player.findViewById(R.id.fullscreen_video));
        assertEquals(video.getPath(), sv.getVideoPath());
        // The player starts playback when it is created, so the shadow reports START.
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
    }

    /**
     * In the Saved tab, the row button asks for confirmation. The message text is checked here,
     * and the caller then answers.
     */
    private AlertDialog askDelete(RecyclerView list) {
        click(list, 0, R.id.btn_download_image);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are You Sure You Want To Delete This File?", shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void savedTabDeletesOnlyAfterYes() throws Exception {
        // g.png is newer, so it is row 0 and the first delete removes it, leaving k.png.
        File kept = file(saved, "k.png", 1000000, Color.RED);
        File gone = file(saved, "g.png", 2000000, Color.RED);
        start();
        RecyclerView list = tab(2, R.id.saved_recycler_view);
        assertEquals(2, count(list));
        askDelete(list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(gone.exists());
        assertEquals(1, count(list));

        // Delete in the viewer opened from Saved
        Intent i = open(list, 0);
        // Opened from Saved, the viewer's action is delete, so menu_save asks to delete instead of
        // saving.
        assertEquals("delete", i.getStringExtra("action"));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, i).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.menu_save);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(kept.exists());
    }

    @Test
    public void savedTabKeepsFileAfterNo() throws Exception {
        File kept = file(saved, "k.png", 1000000, Color.RED);
        start();
        RecyclerView list = tab(2, R.id.saved_recycler_view);
        // Answering no leaves both the file and its row.
        askDelete(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(kept.exists());
        assertEquals(1, count(list));
    }

    private static void pull(SwipeRefreshLayout s) throws Exception {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field, so it
        // can be called directly in place of a swipe gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pullToRefreshRescansFolder() throws Exception {
        file(statuses, "a.jpg", 1000000, Color.RED);
        start();
        RecyclerView rv = tab(0, R.id.images_recycler_view);
        assertEquals(1, count(rv));
        file(statuses, "b.png", 2000000, Color.RED);
        // The list's parent is the refresh layout that wraps it.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent();
        // The second file was written after launch, so only the rescan takes the count from 1 to
        // 2. The spinner must be off afterwards.
        pull(refresh);
        assertEquals(2, count(rv));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void missingFolderLeavesEmptyLists() throws Exception {
        // No files are written, so neither folder exists. Every tab must stay empty, and a pull
        // must still end the refreshing state.
        start();
        int[] lists = {R.id.images_recycler_view, R.id.videos_recycler_view, R.id.saved_recycler_view};
        for (int page = 0; page < 3; page++) {
            RecyclerView rv = tab(page, lists[page]);
            assertEquals(0, count(rv));
            pull((SwipeRefreshLayout) rv.getParent());
            assertFalse(((SwipeRefreshLayout) rv.getParent()).isRefreshing());
        }
    }

    /** Answers the pending storage request as the system's dialog does. */
    static void answer(AppCompatActivity act, boolean grant) {
        // The permission request is recorded as an activity started for a result. Its extras name
        // the permissions that were asked for.
        Intent ask = shadowOf(act).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) {
            shadowOf(act.getApplication()).grantPermissions(names);
        }
        // The result is delivered as the system dialog would, with one result entry: 0 when
        // granted, -1 when denied.
        shadowOf(act).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1}));
        shadowOf(getMainLooper()).idle();
    }

    /** Storage refused at the first ask: the tabs opened from the drawer ask again and list the
     * statuses as soon as it is granted. */
    @Test
    public void tabsListStatusesOnceStorageIsGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        // The first ask at launch is refused, so no list is filled.
        answer(act, false);
        // Home from the drawer asks again. The files written next exist when the second answer
        // grants storage, so each tab lists one row.
        drawer(R.id.nav_home);
        file(statuses, "a.jpg", 1000000, Color.RED);
        file(statuses, "v.mp4", 2000000, Color.RED);
        answer(act, true);
        assertEquals(1, count(act.findViewById(R.id.images_recycler_view)));
        assertEquals(1, count(act.findViewById(R.id.videos_recycler_view)));
    }

    /** The saved folder removed behind the app's back: a pull leaves no stale row to tap. */
    @Test
    public void removedSavedFolderLeavesNoStaleRow() throws Exception {
        File kept = file(saved, "k.png", 1000000, Color.RED);
        start();
        RecyclerView list = tab(2, R.id.saved_recycler_view);
        assertTrue(list.findViewHolderForAdapterPosition(0) != null);
        // The file and then the folder are deleted outside the app. The folder delete only
        // succeeds because the file went first.
        assertTrue(kept.delete() && saved.delete());
        pull((SwipeRefreshLayout) list.getParent());
        // After the pull, no row is bound at position 0.
        assertEquals(null, list.findViewHolderForAdapterPosition(0));
    }

    private Intent drawer(int item) {
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
        // Returns the intent the item started, or null if it started nothing.
        return shadowOf(act).getNextStartedActivity();
    }

    /** Job 10: the drawer's Rate falls back to the web page without a store, Privacy Policy and
     * Terms open their pages, Sign out signs out. */
    @Test
    public void drawerRatePolicyTermsAndSignOut() throws Exception {
        start();
        // The store's web URL is made resolvable by registering a fake browser entry for it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web.getData(), drawer(R.id.nav_rate).getData());
        shadowOf(app).checkActivities(false);
        assertEquals("market://details?id=" + app.getPackageName(), drawer(R.id.nav_rate).getDataString());
        // Policy and Terms open their pages by URL, and only the file-name suffix is checked.
        assertTrue(drawer(R.id.nav_policy).getDataString().endsWith("/privacy_policy.html"));
        assertTrue(drawer(R.id.nav_terms).getDataString().endsWith("/terms_and_conditions.html"));

        // The created user becomes the current user once idle() runs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@mail.example", "secret1");
        shadowOf(getMainLooper()).idle();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
        drawer(R.id.nav_sign_out);
        // Sign out leaves no current user.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }
}
