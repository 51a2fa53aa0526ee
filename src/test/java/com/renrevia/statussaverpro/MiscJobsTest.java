/*
 * Robolectric tests for the smaller parts of the app. They cover the rewards item leading to the
 * game list, the license page's asset, the number-pad input method, the boot receiver's
 * notification, the remaining screens and fragments, and the start screen's banner and observer.
 * Most tests build an activity or service and then drain the main looper with idle() before
 * asserting. Posted work such as list layout, broadcast delivery and fragment commits only runs
 * during that drain. The tests share no fields, and each builds everything it checks.
 */
package com.renrevia.statussaverpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.renrevia.statussaverpro.fragments.LoadingFragment;
import com.renrevia.statussaverpro.fragments.SplashScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/**
 * RobolectricTestRunner runs the Android framework on the JVM. Its shadows record started intents,
 * toasts and notifications instead of acting on them, and the tests read those records.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    @Test
    public void rewardsButtonOpensGamesAndIconTapTellsPrice() {
        // setup() drives the activity through create, start, resume and visible, so the drawer and
        // its menu exist before the test uses them.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction fires the drawer item as if it were tapped. The rewards content
        // only appears after idle() runs the work this posts.
        nav.getMenu().performIdentifierAction(R.id.nav_rewards, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.btn_play_for_rewards).performClick());
        // A click that starts an activity is only recorded by the shadow. The test therefore
        // builds GameActivity itself from the captured intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());

        GameActivity games = Robolectric.buildActivity(GameActivity.class, opened).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = games.findViewById(R.id.game_list);
        // Row 1 is used below, so at least two rows must be attached. getChildAt sees laid-out
        // children only, not every adapter item.
        assertTrue(list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertEquals("100 coins", ((TextView) row.findViewById(R.id.label)).getText().toString());
        ImageView icon = row.findViewById(R.id.icon);
        assertNotNull(icon.getDrawable());
        // The test expects the tap to show a toast that puts "Price: " before the row's label, so
        // "100 coins" gives "Price: 100 coins".
        assertTrue(icon.performClick());
        assertEquals("Price: 100 coins", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenseShowsShippedPrivacyPolicy() throws Exception {
        License license = Robolectric.buildActivity(License.class).setup().get();
        WebView web = license.findViewById(R.id.webView);
        // Robolectric's WebView renders nothing. Its shadow only records the last URL it was asked
        // to load.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        try (InputStream in = license.getAssets().open(url.substring(url.lastIndexOf('/') + 1))) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("Privacy Policy"));
        }
    }

    @Test
    public void numberPadTypesDigitsAndDeletes() {
        // Only create() runs on the service. onCreateInputView is then called directly to obtain
        // the keyboard view the service would hand to the system.
        MyInputMethodService ime = Robolectric.buildService(MyInputMethodService.class).create().get();
        KeyboardView pad = (KeyboardView) ime.onCreateInputView();
        AppCompatActivity host = Robolectric.buildActivity(KeyBoard.class).setup().get();
        // The EditText's input connection is bound as the service's current input, so any text the
        // service commits lands in this field.
        EditText edit = new EditText(host);
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface())
                .bindInput(new InputBinding(edit.onCreateInputConnection(new EditorInfo()), null, 0, 0));

        // Attaching the pad to an activity window gives it a size and layout. Touch coordinates
        // need that layout to map to keys.
        host.setContentView(pad);
        shadowOf(getMainLooper()).idle();
        // The labels are pressed in turn: 4, 0 and 7 type "407", DEL removes the 7, and 9 then
        // gives "409".
        for (String label : new String[] {"4", "0", "7", "DEL", "9"}) {
            for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
                if (label.contentEquals(key.label)) {
                    // The touch goes at the key's centre plus the view padding, because key.x and
                    // key.y are relative to the keyboard and not to the view.
                    float x = pad.getPaddingLeft() + key.x + key.width / 2f;
                    float y = pad.getPaddingTop() + key.y + key.height / 2f;
                    // A DOWN and an UP 10 ms later at the same point make one tap on the key under
                    // them.
                    pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    pad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
        }
        assertEquals("409", edit.getText().toString());

        // delete with a selection removes just the selection
        edit.setSelection(0, 2);
        // onKey is called directly with the delete code and no key-code array. With "409" and the
        // selection 0..2 covering "40", only "9" is left.
        ime.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("9", edit.getText().toString());
    }

    @Test
    public void bootCompletedStartsNotificationService() {
        // The boot broadcast reaches whichever receiver is registered for BOOT_COMPLETED. The test
        // only checks that the notification service gets started.
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NortificationService.class.getName(), started.getComponent().getClassName());
        // The service is created and given one start command with start id 1. Exactly one
        // notification must be posted afterwards.
        Robolectric.buildService(NortificationService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        // The notification's content PendingIntent is unwrapped through its shadow to the intent
        // it holds, which must target Main2Activity.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Main2Activity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void otherDeclaredScreensOpenWithTheirLayouts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of android.R.id.content is the view set by setContentView, so a non-null
        // child shows that the layout was inflated.
        assertNotNull(((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));

        SplashScreenFragment splash = SplashScreenFragment.newInstance();
        // Both show() and the commit are asynchronous. The idle() below runs them, so the dialog
        // and both fragment views exist by the asserts.
        splash.show(main.getSupportFragmentManager(), "splash");
        LoadingFragment loading = new LoadingFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, loading).commit();
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.getDialog().isShowing());
        // getTheme returns the style this dialog fragment uses. Here it must be the fullscreen
        // dialog theme.
        assertEquals(R.style.FullscreenDialogTheme, splash.getTheme());
        assertNotNull(splash.getView());
        assertNotNull(loading.getView());
    }

    @Test
    public void startScreenHidesBannerWithNoAdAndObservesUpdates() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The storage grants and the installed com.whatsapp package let the start screen build
        // with access to files and with the package present.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.content.pm.PackageInfo whatsApp = new android.content.pm.PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View banner = main.findViewById(R.id.adView);
        shadowOf(getMainLooper()).idle();
        // With no ad delivered in this environment, the banner view must end up GONE once the
        // pending work has run.
        assertEquals(View.GONE, banner.getVisibility());

        // The field aua is read by reflection. It must hold a java.util.Observable with exactly
        // one observer, so the activity registers itself once.
        java.lang.reflect.Field client = Main2Activity.class.getDeclaredField("aua");
        client.setAccessible(true);
        assertEquals(1, ((java.util.Observable) client.get(main)).countObservers());
    }
}
