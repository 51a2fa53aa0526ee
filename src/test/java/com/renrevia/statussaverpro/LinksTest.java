/*
 * Robolectric tests for the group-links screen: posting a link through its dialog, listing and
 * filtering by category, joining, and refusing bad input or a signed-out user. phone stores the
 * AboutUsAndRules node and grants storage; start calls it and launches Main2Activity; openLinks
 * reaches the screen through the drawer. signIn creates a signed-in account with a display name,
 * post fills the dialog found by the tag "tag" and presses Done, and read returns one snapshot of
 * a database path. Each helper idles the main looper so that database callbacks have run before
 * the asserts.
 */
package com.renrevia.statussaverpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrevia.statussaverpro.upload.AboutUsAndRules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * Serves both as the posted URL and as the data the join intent must carry.
     */
    static final String GROUP = "https://chat.whatsapp.com/JokeGroup1";

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Signs up a new account with a display name, as PhoneAuthActivity leaves it. */
    static String signIn(String name) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // System.nanoTime makes each email unique, so a second signIn in the same run does not
        // reuse an earlier account's address.
        auth.createUserWithEmailAndPassword(name + System.nanoTime() + "@phoneauth.example", "secret1");
        idle();
        // Creating the user also signs it in, so getCurrentUser is set for updateProfile.
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        idle();
        return auth.getCurrentUser().getUid();
    }

    /** What a listener hears at path now. */
    static DataSnapshot read(String path) {
        DataSnapshot[] seen = new DataSnapshot[1];
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        // The listener fires with the current value during the idle and is removed straight
        // afterwards, so later writes are not captured; seen[0] stays null if it never fired.
        ValueEventListener listener = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                seen[0] = snapshot;
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        ref.addValueEventListener(listener);
        idle();
        ref.removeEventListener(listener);
        return seen[0];
    }

    /** The server's rules node (rating under 40 % from one vote up hides a video), storage granted. */
    static void phone() {
        AboutUsAndRules rules = new AboutUsAndRules();
        rules.setMinRating(40);
        rules.setMinNumberOfPeople(1);
        FirebaseDatabase.getInstance().getReference("AboutUsAndRules").setValue(rules);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Main2Activity start() {
        phone();
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        return activity;
    }

    private static View openLinks(Main2Activity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_links, 0);
        idle();
        // requireView throws if the fragment in main_frame has no view, so the drawer action must
        // already have completed during the idle.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).requireView();
    }

    private static void select(Spinner spinner, String entry) {
        // Selects by position in link_categories; an entry missing from that array gives -1.
        spinner.setSelection(Arrays.asList(spinner.getContext().getResources()
                .getStringArray(R.array.link_categories)).indexOf(entry));
        idle();
    }

    /** Fills the open link dialog and presses Done; returns the dialog's view. */
    private static View post(Main2Activity activity, String title, String link, String category) {
        // The dialog is found by its tag on every call, so after a refused post the same open
        // dialog is filled again.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).requireView();
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        ((EditText) dialog.findViewById(R.id.link)).setText(link);
        select(dialog.findViewById(R.id.Category), category);
        dialog.findViewById(R.id.btn_done).performClick();
        idle();
        return dialog;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postListFilterAndJoinGroupLinks() {
        // Signed in before start, so the Links fab opens the post dialog rather than log-in.
        String uid = signIn("Ann");
        Main2Activity activity = start();
        View links = openLinks(activity);
        RecyclerView list = links.findViewById(R.id.recycler_view);

        links.findViewById(R.id.fab).performClick();
        idle();
        post(activity, "Daily Jokes", GROUP, "Jokes");
        // A valid post closes the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));

        // On this screen, the upload menu item opens the same post dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_upload);
        idle();
        post(activity, "Football Fans", "https://chat.whatsapp.com/Ball2", "Sports");
        assertEquals("Posted!", ShadowToast.getTextOfLatestToast());

        // the account's record reaches the app late: the list keeps the chosen "Select Category"
        FirebaseDatabase.getInstance().getReference("UserAccounts/" + uid + "/country").setValue("Kenya");
        idle();
        // Both posts are listed while the category spinner still reads Select Category, even after
        // the account's country arrives.
        assertEquals(2, list.getAdapter().getItemCount());
        select(links.findViewById(R.id.Category), "Jokes");
        // Filtering on Jokes leaves only the first post, whose click counter starts at 0.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Daily Jokes", text(row, R.id.title));
        assertEquals(GROUP, text(row, R.id.link));
        assertEquals("0", text(row, R.id.Clicks));

        row.findViewById(R.id.btn_join).performClick();
        idle();
        // Join opens the link in an ACTION_VIEW intent and adds one to its clicks, both in the
        // database and in the row.
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals(GROUP, join.getDataString());
        DataSnapshot stored = read("Links").getChildren().iterator().next();
        assertEquals(GROUP, stored.child("url").getValue(String.class));
        assertEquals(Integer.valueOf(1), stored.child("clicks").getValue(Integer.class));
        assertEquals("1", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.Clicks));

        // a link typed with a capitalised prefix is stored under its invite code
        shadowOf(activity).clickMenuItem(R.id.menu_upload);
        idle();
        post(activity, "Chess Club", "HTTPS://Chat.WhatsApp.com/Chess3", "Sports");
        assertEquals("Posted!", ShadowToast.getTextOfLatestToast());
        // The URL is kept exactly as it was typed, capitals included.
        assertEquals("HTTPS://Chat.WhatsApp.com/Chess3", read("Links/Chess3/url").getValue(String.class));
        // once the Links screen is left, neither an account change nor a new Jokes post refills its list
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        idle();
        FirebaseDatabase.getInstance().getReference("UserAccounts/" + uid + "/country").setValue("Ghana");
        FirebaseDatabase.getInstance().getReference("Links/Chat3/category").setValue("Jokes");
        idle();
        // Still one row: writes made after leaving the Links screen do not reach its list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void refusesLinksAndSendsSignedOutUsersToLogin() {
        // While not signed in, the fab starts LoginActivity instead of opening the dialog.
        Main2Activity activity = start();
        View links = openLinks(activity);
        links.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("Bob");
        links.findViewById(R.id.fab).performClick();
        idle();
        // Each refusal leaves the same dialog open, which is why the view returned here still
        // shows the title error after the next post.
        View dialog = post(activity, "Group", "", "Jokes");
        assertEquals("Required", ((EditText) dialog.findViewById(R.id.link)).getError().toString());
        post(activity, "", GROUP, "Jokes");
        assertEquals("Required", ((EditText) dialog.findViewById(R.id.title)).getError().toString());
        post(activity, "Group", GROUP, "Select Category");
        // Leaving the spinner on Select Category is refused with a toast.
        assertEquals("Select Category", ShadowToast.getTextOfLatestToast());
        // A link to another service is refused with a toast.
        post(activity, "Group", "https://t.me/joinchat/abc", "Jokes");
        assertEquals("Please Enter A Valid WhatsApp Group Link", ShadowToast.getTextOfLatestToast());
        // the site address alone has no invite code to store the link under
        shadowOf(activity).clickMenuItem(R.id.menu_upload);
        idle();
        post(activity, "Group", "https://chat.whatsapp.com/", "Jokes");
        assertEquals("Please Enter A Valid WhatsApp Group Link", ShadowToast.getTextOfLatestToast());

        // None of the refused posts reached the database or the list.
        assertNull(read("Links").getValue(Object.class));
        assertEquals(0, ((RecyclerView) links.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
