package com.renrevia.statussaverpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static void image(File dir, String name, int color, long modified) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.setLastModified(modified));
    }

    /** Two images and a video in the statuses folder: the Images tab lists the two, newest first. */
    @Test
    public void startListsImagesNewestFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        assertTrue(statuses.mkdirs());
        image(statuses, "old.jpg", Color.RED, 1_000_000_000_000L);
        image(statuses, "new.png", Color.BLUE, 1_600_000_000_000L);
        new FileOutputStream(new File(statuses, "clip.mp4")).close();

        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.status_tabs);
        assertEquals("Images", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        RecyclerView list = activity.findViewById(R.id.images_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        int[] expected = {Color.BLUE, Color.RED};
        for (int row = 0; row < 2; row++) {
            ImageView image = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.image_view_upload);
            Drawable drawable = null;
            for (int i = 0; i < 300 && !(drawable instanceof BitmapDrawable); i++) {
                shadowOf(getMainLooper()).idle();
                drawable = image.getDrawable();
                Thread.sleep(10);
            }
            Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
            assertEquals(expected[row], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }
}
