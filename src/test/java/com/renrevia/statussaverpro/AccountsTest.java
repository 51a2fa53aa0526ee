/*
 * Robolectric tests that drive phone sign-up, number-based log-in and account checks through the
 * real activities, letting Firebase Auth and Realtime Database callbacks run by idling the main
 * looper. startPhoneSignUp or a menu click opens the screens, and next follows the last started
 * intent into a freshly set-up activity. typeCode enters a code that codesFor reads back from the
 * log. seedAccount writes UserAccounts/<uid> entries and account reads them back. Each test works
 * with the number NUMBER and the +27 country code, typed in national form with a leading 0,
 * without the 0, or in full.
 */
package com.renrevia.statussaverpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrevia.statussaverpro.fragments.FullScreenDialogFragment;
import com.renrevia.statussaverpro.fragments.RemovedAccountDialogFragment;
import com.renrevia.statussaverpro.upload.UploadUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Every flow is expected to end at this full international form, whichever form of the number
     * was typed.
     */
    private static final String NUMBER = "+27821234567";

    /**
     * Runs the tasks queued on the main looper, so that click handlers and database callbacks have
     * finished before the next assert.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Asserts that from's last started intent targets type, then builds that activity from the
     * same intent through setup, so its extras reach it as in a real launch. With no started
     * activity the intent is null and the helper fails.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick returns true only when a click listener is attached, so the assert also checks
     * that the view is wired; idling lets the handler's queued work finish.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Codes the SMS stand-in logged for the number, as a developer reads a test SMS. */
    private static List<String> codesFor(String number) {
        List<String> codes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("SMS to " + number + ":")) {
                // The code is taken as the last six characters of the message, so a line ending in
                // ': 123456' gives '123456'. Because ':' must follow the number directly,
                // codesFor("+27") matches only messages sent to the bare prefix.
                codes.add(item.msg.substring(item.msg.length() - 6));
            }
        }
        return codes;
    }

    private static void typeCode(Activity a, String code) {
        // Six one-digit boxes: code "123456" puts "1" in et1 and so on through "6" in et6. The
        // code must therefore be at least six characters long.
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < 6; i++) {
            type(a, boxes[i], code.substring(i, i + 1));
        }
        // A single idle after the last digit lets any check triggered by the filled boxes run
        // before the caller asserts.
        idle();
    }

    /** Phone sign-up up to the code: Agree, country code, number, Start. */
    private static PhoneAuthActivity startPhoneSignUp(String localNumber) {
        // Opens PhoneAuthActivity directly rather than from the main screen; the number fields
        // only become visible after Agree.
        PhoneAuthActivity a = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        click(a, R.id.agree_button);
        type(a, R.id.fieldCountryCode, "+27");
        type(a, R.id.fieldPhoneNumber, localNumber);
        click(a, R.id.buttonStartVerification);
        return a;
    }

    /**
     * The uid field is set to the email address, which matches the sign-up test's check that the
     * stored uid equals the signed-in user's email.
     */
    private static UploadUserProfile profile(String number, String email, String status) {
        UploadUserProfile p = new UploadUserProfile();
        p.setName("Thandi");
        p.setPhoneNumber(number);
        p.setCountryCode("+27");
        p.setUid(email);
        p.setStatus(status);
        return p;
    }

    /** An account as sign-up leaves it: auth user with a display name, UserAccounts/<uid>. */
    private static String seedAccount(String status) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creating the user also signs it in, which getCurrentUser on the next lines relies on.
        auth.createUserWithEmailAndPassword("thandi.nkosi1@mail.example", "secret123");
        idle();
        String uid = auth.getCurrentUser().getUid();
        auth.getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setDisplayName("Thandi Nkosi").build());
        FirebaseDatabase.getInstance().getReference("UserAccounts").child(uid)
                .setValue(profile(NUMBER, "thandi.nkosi1@mail.example", status));
        // Signing out means each test begins logged out; the idle lets the profile write and the
        // sign-out settle first.
        auth.signOut();
        idle();
        return uid;
    }

    private static LoginActivity logIn(String number, String password) {
        // The number goes into the email field, and log-in is expected to accept a phone number
        // there.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.email, number);
        type(a, R.id.password, password);
        click(a, R.id.btn_login);
        return a;
    }

    private static String nameInDrawer(Main2Activity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The display name appears in the first header view of the navigation drawer.
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.nameView)).getText().toString();
    }

    private static UploadUserProfile account(String uid) {
        // A one-element array lets the anonymous listener hand its value out. It stays null if
        // nothing arrived by the idle, so a missing entry returns null.
        UploadUserProfile[] read = new UploadUserProfile[1];
        FirebaseDatabase.getInstance().getReference("UserAccounts").child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot.getValue(UploadUserProfile.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    @Test
    public void signUpWithPhoneNumberFromMainScreen() {
        // While signed out, the upload menu item leads to LoginActivity, and that screen's sign-up
        // button leads to PhoneAuthActivity.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_upload);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btn_signup);
        PhoneAuthActivity a = next(login, PhoneAuthActivity.class);

        // The number fields stay hidden until Agree is pressed; after that they show and the
        // welcome group hides.
        assertFalse(shown(a, R.id.fieldPhoneNumberGroup));
        click(a, R.id.agree_button);
        assertTrue(shown(a, R.id.fieldPhoneNumberGroup));
        assertFalse(shown(a, R.id.fieldWelcomeGroup));

        // Country picker: a full-screen list; picking South Africa fills both fields and closes it.
        click(a, R.id.fieldCountry);
        // The picker is looked up by the tag "tag" it was shown under, and its list is found
        // inside its dialog window.
        FullScreenDialogFragment picker =
                (FullScreenDialogFragment) a.getSupportFragmentManager().findFragmentByTag("tag");
        RecyclerView list = picker.getDialog().findViewById(R.id.countries_recycler_view);
        String[] countries = a.getResources().getStringArray(R.array.countries);
        int row = java.util.Arrays.asList(countries).indexOf("South Africa");
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled to the row and idled before the click.
        list.scrollToPosition(row);
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        assertEquals("South Africa", ((EditText) a.findViewById(R.id.fieldCountry)).getText().toString());
        assertEquals("+27", ((EditText) a.findViewById(R.id.fieldCountryCode)).getText().toString());
        // A null lookup shows that the picker was dismissed after the choice.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tag"));

        // The national number with its leading 0 is verified as +27821234567.
        type(a, R.id.fieldPhoneNumber, "0821234567");
        click(a, R.id.buttonStartVerification);
        assertTrue(shown(a, R.id.fieldVerificationCodeGroup));
        // Another account signing up meanwhile sends no second code.
        FirebaseDatabase.getInstance().getReference("UserAccounts").child("other")
                .setValue(profile("+27830000000", "sipho.dube2@mail.example", "Active"));
        idle();
        // Writing another account's entry must not trigger a second code for this number, so the
        // count stays at one.
        assertEquals(1, codesFor(NUMBER).size());
        // Resend asks again for the same full number; the new code signs in.
        click(a, R.id.buttonResend);
        // Resend adds a second code for the same full number, and the later code is the one typed
        // in.
        assertEquals(2, codesFor(NUMBER).size());
        typeCode(a, codesFor(NUMBER).get(1));
        assertTrue(shown(a, R.id.signedInButtons));
        assertEquals(NUMBER, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());

        // Registration: each empty or short field gets its error, in order.
        click(a, R.id.sign_up_button);
        assertEquals("Enter Your Name", error(a, R.id.edit_text_first_nameR));
        type(a, R.id.edit_text_first_nameR, "Thandi");
        click(a, R.id.sign_up_button);
        assertEquals("Enter Your Surname", error(a, R.id.edit_text_last_nameR));
        type(a, R.id.edit_text_last_nameR, "Nkosi");
        click(a, R.id.sign_up_button);
        assertEquals("Enter password!", error(a, R.id.password));
        type(a, R.id.password, "short");
        click(a, R.id.sign_up_button);
        // "short" has five characters, under the eight-character minimum, so it passes the empty
        // check and fails the length rule.
        assertEquals("Password too short, enter minimum 8 characters!", error(a, R.id.password));
        type(a, R.id.password, "secret123");
        type(a, R.id.cpassword, "secret124");
        click(a, R.id.sign_up_button);
        // secret124 differs from secret123 only in its last character, which is enough for the
        // match check to fail.
        assertEquals("Password does not match", error(a, R.id.cpassword));
        type(a, R.id.cpassword, "secret123");
        // With every field now valid, this click stores the profile and moves on to the main
        // screen.
        click(a, R.id.sign_up_button);

        // The profile is read back from UserAccounts under the signed-in uid. Its country comes
        // from the picker choice, and its status must be Active.
        UploadUserProfile p = account(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(NUMBER, p.getPhoneNumber());
        assertEquals("Active", p.getStatus());
        assertEquals("South Africa", p.getCountry());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getEmail(), p.getUid());
        Main2Activity home = next(a, Main2Activity.class);
        // The sign-up screen finishes once the main screen has started, and the new screen's
        // drawer shows first name and surname joined by a space.
        assertTrue(a.isFinishing());
        assertEquals("Thandi Nkosi", nameInDrawer(home));
    }

    @Test
    public void wrongCodeDoesNotSignIn() {
        // Without the leading 0 the national number still resolves to NUMBER, so the code that was
        // sent is found under it.
        PhoneAuthActivity a = startPhoneSignUp("821234567");
        String code = codesFor(NUMBER).get(0);
        // Types a code that is certain to differ from the real one: 111111 if the real code is
        // 000000, and 000000 otherwise.
        typeCode(a, code.equals("000000") ? "111111" : "000000");
        assertEquals(a.getString(R.string.status_sign_in_failed), ((TextView) a.findViewById(R.id.detail)).getText().toString());
        assertFalse(shown(a, R.id.signedInButtons));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void restartWhileTheCodeIsAwaitedAsksForTheFullNumberAgain() {
        ActivityController<PhoneAuthActivity> screen = Robolectric.buildActivity(PhoneAuthActivity.class).setup();
        click(screen.get(), R.id.agree_button);
        type(screen.get(), R.id.fieldCountryCode, "+27");
        type(screen.get(), R.id.fieldPhoneNumber, "0821234567");
        click(screen.get(), R.id.buttonStartVerification);
        // recreate destroys and rebuilds the activity, as a configuration change does. The rebuilt
        // screen must send a fresh code to the full number, which makes two codes, and the second
        // one signs in.
        screen.recreate();
        idle();
        assertEquals(2, codesFor(NUMBER).size());
        typeCode(screen.get(), codesFor(NUMBER).get(1));
        assertEquals(NUMBER, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void existingOrEmptyNumberIsRefusedBeforeAnyCode() {
        // The seeded account already owns NUMBER, so signing up with the same number stops at an
        // error and no code is sent.
        seedAccount("Active");
        PhoneAuthActivity a = startPhoneSignUp("0821234567");
        assertEquals("This Number Already Exist", error(a, R.id.fieldPhoneNumber));
        assertTrue(codesFor(NUMBER).isEmpty());
        assertFalse(shown(a, R.id.fieldVerificationCodeGroup));

        // An empty number leaves only the +27 prefix, and codesFor("+27") checks that nothing was
        // sent to that bare prefix.
        PhoneAuthActivity empty = startPhoneSignUp("");
        idle();
        assertEquals("Invalid Phone Number", error(empty, R.id.fieldPhoneNumber));
        assertTrue(codesFor("+27").isEmpty());
        assertFalse(shown(empty, R.id.fieldVerificationCodeGroup));
    }

    @Test
    public void logInWithPhoneNumberFromMainScreen() {
        String uid = seedAccount("Active");
        // Both the national form and the full international form must log in to the same seeded
        // account.
        for (String number : new String[] {"0821234567", NUMBER}) {
            ActivityController<Main2Activity> home = Robolectric.buildActivity(Main2Activity.class).setup();
            Main2Activity main = home.get();
            shadowOf(main).clickMenuItem(R.id.menu_upload);
            LoginActivity a = next(main, LoginActivity.class);
            // Pausing and stopping the main screen while LoginActivity is in front, then
            // restarting it, replays coming back to it, so the drawer check covers the refresh on
            // return.
            home.pause().stop();
            type(a, R.id.email, number);
            type(a, R.id.password, "secret123");
            click(a, R.id.btn_login);
            assertEquals("thandi.nkosi1@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
            assertTrue(a.isFinishing());
            home.restart().start().resume();   // back from LoginActivity
            assertEquals("Thandi Nkosi", nameInDrawer(main));
            // Signing out at the end of each pass makes the next pass log in from scratch.
            FirebaseAuth.getInstance().signOut();
        }
        // Signed out stays signed out when the account's entry changes later.
        FirebaseDatabase.getInstance().getReference("UserAccounts").child(uid).child("name").setValue("Thandi N");
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordShowsAuthFailed() {
        seedAccount("Active");
        // The right number with a wrong password shows auth_failed in the error text, and the
        // screen stays open.
        LoginActivity a = logIn("0821234567", "secret999");
        assertEquals(a.getString(R.string.auth_failed), ((TextView) a.findViewById(R.id.errortxt)).getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(a.isFinishing());
    }

    @Test
    public void removedAccountShowsDialogAndStaysSignedOut() {
        // The account exists and the password is right, but its status is Removed. Log-in must
        // show the removed-account dialog, tagged "tag", and leave no user signed in.
        seedAccount("Removed");
        LoginActivity a = logIn("0821234567", "secret123");
        RemovedAccountDialogFragment dialog =
                (RemovedAccountDialogFragment) a.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(a.getString(R.string.removed_account_message),
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(a.isFinishing());
    }
}
