/*
 * Runs the real start screen once under Robolectric as a manual check. There are no asserts; it
 * reports by printing and by writing an image. Permissions, status files and packages are all set
 * before the activity is built, so the screen finds them when it is created. After about a second
 * of pumping the main looper, the visible view tree is walked recursively and then drawn into a
 * PNG.
 */
package com.renrevia.statussaverpro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.statussaverpro.upload.UploadStatus;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start: Robolectric plays the phone and starts the launcher, Main2Activity.
 *
 *   mvn -B test -Dtest=StartApp -Dstatuses=DIR [-DbusinessStatuses=DIR] [-Dwhatsapp=false] [-Dbusiness=true]
 *
 * Storage permission is granted, the files of DIR are copied into WhatsApp/Media/.Statuses of
 * external storage, com.whatsapp (and com.whatsapp.w4b) is installed as the flags say. It prints
 * the text on screen and the names of the listed statuses and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both storage permissions are granted before launch, so the status folder can be listed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An unset property gives null and copy() then does nothing, so only the folders named on
        // the command line are filled.
        copy(System.getProperty("statuses"), "WhatsApp");
        copy(System.getProperty("businessStatuses"), "WhatsApp Business");
        // whatsapp defaults to true and business to false. Any value other than "true", in any
        // case, turns a flag off.
        if (Boolean.parseBoolean(System.getProperty("whatsapp", "true"))) install("com.whatsapp");
        if (Boolean.parseBoolean(System.getProperty("business", "false"))) install("com.whatsapp.w4b");

        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Fifty rounds of idle plus a 20 ms sleep give about one second for work on other threads
        // to post its results back to the main looper.
        for (int i = 0; i < 50; i++) {   // Glide decodes on its own threads
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, "");

        // The decor view's laid-out size sets the bitmap size. NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The relative path resolves against the working directory. The target folder must already
        // exist there, or opening the stream throws.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    private static void copy(String from, String app) throws Exception {
        if (from == null) return;
        // The destination is app + "/Media/.Statuses" under the external storage root, so each
        // call fills its own app's folder.
        File to = new File(Environment.getExternalStorageDirectory(), app + "/Media/.Statuses");
        // from must name an existing directory. Each of its entries is copied, and
        // copyFileToDirectory creates the destination folder when needed.
        for (File f : new File(from).listFiles()) {
            FileUtils.copyFileToDirectory(f, to);   // keeps each file's date
        }
    }

    private static void install(String pkg) {
        // A PackageInfo carrying only the package name is enough for the shadow package manager to
        // report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Prints the shown texts and, for each list, the names of its statuses. */
    private static void print(View v, String indent) throws Exception {
        // A view that is not shown is skipped together with its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) v).getAdapter();
            System.out.println(indent + "list of " + adapter.getItemCount() + ":");
            // Only fields declared on the adapter's own class are scanned, and only those typed as
            // a List. Items of other types in those lists are passed over.
            for (Field field : adapter.getClass().getDeclaredFields()) {
                if (!List.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                for (Object item : (List<?>) field.get(adapter)) {
                    if (item instanceof UploadStatus) {
                        System.out.println(indent + "  " + ((UploadStatus) item).getName());
                    }
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
