/*
 * Main screen: a navigation drawer swaps fragments into main_frame, and the options menu toggles a
 * stored list/grid style and posts group links to the Firebase Realtime Database under "Links".
 * onCreate records whether the consumer and business WhatsApp packages are installed, and those
 * two flags decide which status fragment appears, both at start and from the drawer. Storage setup
 * needs write permission: it runs at once when the permission is granted, or later from
 * onRequestPermissionsResult once the user answers. A rewarded video ad is requested in onCreate
 * and shown as soon as it loads. The update checker's messages are only logged.
 */
package com.renrevia.statussaverpro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.renrevia.statussaverpro.autoupdateapk.AutoUpdateApk;
import com.renrevia.statussaverpro.fragments.RewardsFragment;
import com.renrevia.statussaverpro.fragments.UploadLinkFragment;
import com.renrevia.statussaverpro.fragments.VideosFragment;
import com.renrevia.statussaverpro.fragments.WaBFragment;
import com.renrevia.statussaverpro.fragments.WaFragment;
import com.renrevia.statussaverpro.upload.UploadPost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Observer, RewardedVideoAdListener {
    /**
     * Request code that onRequestPermissionsResult passes down to nested fragments instead of
     * acting on it here.
     */
    private static final int MY_PERMISSION_REQUEST =1 ;
    /**
     * Name of the SharedPreferences file behind getPreferenceValue and writeToPreference; it is
     * public, so other classes can open the same file.
     */
    public static final String myPref = "preferenceName";
    private static final String TAG = "Main2Activity";
    private androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Holds the transaction begun in onCreate; generateStorage commits whatever this field holds
     * before starting new ones, so it must not already be committed when generateStorage runs.
     */
    private FragmentTransaction fragmentTransaction;
    private Toolbar toolbar;
    private String selected = "";
    private NavigationView navigationView;
    private TextView mTextMessage, nameView, numberView;
    /**
     * Set once in onCreate from package lookups; generateStorage and the drawer both choose
     * between WaFragment and WaBFragment from these two flags.
     */
    private boolean haveWhatsApp,haveWhatsAppB;
    /**
     * The grid/list toggle item, found in onCreateOptionsMenu; it is null until the options menu
     * exists, yet the drawer handlers and the preference listener read it.
     */
    private MenuItem menuItem;
    private FirebaseAuth auth;
    private DatabaseReference mDatabaseRef;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; a local
     * variable would let the listener be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private Menu menu;
    private SharedPreferences sp;
    private String category="Videos";
    private AutoUpdateApk aua;
    private AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * The rewarded ad this activity listens to; it is loaded in onCreate and shown from
     * onRewardedVideoAdLoaded.
     */
    private RewardedVideoAd ad;

    /**
     * Builds the folder path under the external storage root and sets the start-up fragment. It
     * first commits the field's pending transaction with WaFragment, then commits one more replace
     * chosen from the installed packages, so that second fragment is the one left showing.
     */
    private void generateStorage() {
        //generate storage folder for whatsapp statuses
        String root = Environment.getExternalStorageDirectory() + File.separator + "WhatsApp Statuses";
        File directory = new File(root);
        //Show the WhatsApp statuses fragment
        fragmentTransaction.replace(R.id.main_frame, WaFragment.newInstance());
        fragmentTransaction.commit();

        //Manage Application based on available whatsApp packages
        if (haveWhatsAppB || haveWhatsApp) {
            if (haveWhatsApp || !haveWhatsAppB) {
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.main_frame, WaFragment.newInstance());
            } else {
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.main_frame, WaBFragment.newInstance());
            }
            fragmentTransaction.commit();
        } else {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_frame, WaFragment.newInstance());
            fragmentTransaction.commit();
        }

        //Make Directory
        if (!directory.exists()) {
            directory.mkdir();
        }
    }

    private void searchData(String str){

    }

    private void toastMessages(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Flags 0 asks for no extra package details; a missing package throws NameNotFoundException,
     * which maps to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A missing key yields "list", so before the first toggle the view style counts as list.
     */
    public String getPreferenceValue(String key) {
        SharedPreferences sharedpreferences;
        sharedpreferences = getSharedPreferences(myPref,
                Context.MODE_PRIVATE);

        return sharedpreferences.getString(key, "list");

    }

    /**
     * On API 23 and up, a missing grant starts a request with code 3 and returns false at once;
     * the user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Main2Activity","Permission is granted1");
                return true;
            } else {

                Log.v("Main2Activity","Permission is revoked1");
                ActivityCompat.requestPermissions(Main2Activity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Main2Activity","Permission is granted1");
            return true;
        }
    }

    /**
     * Same pattern as the read check, but for write access with request code 2; onCreate relies on
     * a false return to defer storage setup to the permission callback.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Main2Activity","Permission is granted2");
                return true;
            } else {

                Log.v("Main2Activity","Permission is revoked2");
                ActivityCompat.requestPermissions(Main2Activity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Main2Activity","Permission is granted2");
            return true;
        }
    }

    /**
     * Back first closes an open drawer; only when the drawer is shut does it finish the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            finish();

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Parent node for posted group links, each stored under a key cut from its link in
        // onOptionsItemSelected.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference("Links");

       DrawerLayout drawer = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);

        // The toggle ties the toolbar's menu button to the drawer; syncState sets the button's
        // icon to match the drawer's current state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // These views sit inside the drawer header, so they are looked up on the header view
        // rather than on the activity; onResume fills them.
        View headerView=navigationView.getHeaderView(0);
        nameView=headerView.findViewById(R.id.nameView);
        numberView=headerView.findViewById(R.id.numberView);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Use an activity context to get the rewarded video instance.
        ad = MobileAds.getRewardedVideoAdInstance(this);
        // With this activity as listener, onRewardedVideoAdLoaded shows the ad the moment loading
        // finishes, without any user action.
        ad.setRewardedVideoAdListener(this);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        ad.loadAd("ca-app-pub-0000000000000000/0000000000", adRequest);



        // The update checker sends string messages to its observers; update() here only logs them.
        aua=new AutoUpdateApk(getApplicationContext());
        aua.addObserver(this);

        auth=FirebaseAuth.getInstance();

        fragmentManager = getSupportFragmentManager();
        // This transaction stays open until generateStorage commits it, either later in onCreate
        // or from the permission callback.
        fragmentTransaction = fragmentManager.beginTransaction();

        PackageManager manager = getPackageManager();

        // Both flags are set before the permission check because generateStorage reads them.
        haveWhatsApp=  isPackageInstalled("com.whatsapp",manager);
        haveWhatsAppB=  isPackageInstalled("com.whatsapp.w4b",manager);

        // Without write access this requests it and returns false; generateStorage then runs from
        // onRequestPermissionsResult instead.
        if (isWriteStoragePermissionGranted()) {
            generateStorage();


        }






    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filled here, not in onCreate, so that the header shows the user on coming back from
        // LoginActivity.
        //get user details from firebase
        try {
            String phone = FirebaseAuth.getInstance().getCurrentUser().getEmail();
            // Strips a fixed domain suffix from the account email and shows the rest in the number
            // field; with no signed-in user, getCurrentUser is null and the catch leaves the
            // header as it was.
            numberView.setText(phone.replace("@phoneauth.example", ""));
            nameView.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());


        }catch (Exception e){

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu=menu;
        getMenuInflater().inflate(R.menu.main2, menu);
        // Same file that getPreferenceValue reads, so the listener below hears every write made by
        // writeToPreference.
        sp = getSharedPreferences(myPref, this.MODE_PRIVATE);
        menuItem = menu.findItem(R.id.action_grid);


        // The icon shows the mode a tap switches to: grid mode offers list, anything else offers
        // grid.
        if (getPreferenceValue("view_style").equals("grid")) {
            menuItem.setIcon(R.drawable.ic_view_list_black_24dp);
        } else {
            menuItem.setIcon(R.drawable.ic_view_grid_black_24dp);
        }

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                // Fires for any key in the file but only re-reads view_style, so writes to other
                // keys just reapply the same icon.
                if (getPreferenceValue("view_style").equals("grid")) {
                    menuItem.setIcon(R.drawable.ic_view_list_black_24dp);
                } else {
                    menuItem.setIcon(R.drawable.ic_view_grid_black_24dp);
                }
            }
        };
        sp.registerOnSharedPreferenceChangeListener(listener);

        return true;
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = null;
        int id = item.getItemId();
        // Default title, used by the branches that call setTitle without changing it first.
        String toolTitle = "WhatsApp Business Statuses";
        // Both apps installed gives WaFragment with the toolbar untouched; consumer only or
        // neither gives WaFragment titled for consumer statuses; business only gives WaBFragment
        // under the default business title.
        if (id == R.id.nav_home) {

            selected = "wa";
            // Status tabs show the grid/list toggle and the links tab hides it; this needs
            // menuItem from onCreateOptionsMenu.
            menuItem.setVisible(true);

            if (haveWhatsAppB && haveWhatsApp) {
                fragment = WaFragment.newInstance();

            } else if (haveWhatsApp || !haveWhatsAppB) {
                fragment = WaFragment.newInstance();
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                toolTitle = "WhatsApp Statuses";
                toolbar.setTitle(toolTitle);

            } else {
                fragment = WaBFragment.newInstance();
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                toolbar.setTitle(toolTitle);

            }


        } else if (id == R.id.nav_wab) {

            selected = "wab";
            menuItem.setVisible(true);

            // Both branches show the business fragment; only the title changes, chosen by whether
            // the business package is installed.
            if (!haveWhatsAppB) {
                fragment = WaBFragment.newInstance();
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                toolTitle = "WhatsApp Statuses";
                toolbar.setTitle(toolTitle);
            } else {
                fragment = WaBFragment.newInstance();
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                toolbar.setTitle(toolTitle);
            }


        } else if (id == R.id.nav_links) {

            selected = "link";
            menuItem.setVisible(false);
            fragment = VideosFragment.newInstance();
        }else if (id == R.id.nav_sign_out) {
            // Signs out only when a user exists; no fragment is chosen, so the current screen
            // stays.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                FirebaseAuth.getInstance().signOut();
            }
        } else if (id == R.id.nav_rate) {
            // Tries the store app's market scheme first; if no app handles it,
            // ActivityNotFoundException falls back to the web store page for the same package id.
            Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY drops the store page once the user leaves it, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplication().getPackageName())));
            }
        } else if (id == R.id.nav_send) {

        } else if (id == R.id.nav_policy) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appsite.example/agreements/privacy_policy.html"));
            startActivity(browserIntent);

        } else if (id == R.id.nav_terms) {

            selected = "terms";
            Intent browserIntent;
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appsite.example/agreements/terms_and_conditions.html"));
            startActivity(browserIntent);
            selected = "policy";
        } else if (id == R.id.nav_rewards) {
            fragment = RewardsFragment.newInstance();
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            toolTitle = "Games";
            toolbar.setTitle(toolTitle);
        }

        // Items that open another screen, sign out or do nothing leave fragment null; the
        // transaction is still attempted, and any exception from it is swallowed so the item still
        // counts as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        try {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_frame, fragment);
            fragmentTransaction.commit();
        } catch (Exception e) {

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings and account are consumed with no action.
            return true;
        } else if (id == R.id.menu_account) {

            return true;
        } else if (id == R.id.menu_upload) {
            // A post records the poster's uid, so it needs a signed-in user; without one, the
            // login screen opens instead.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                UploadLinkFragment fragment = UploadLinkFragment.newInstance();
                // The dialog returns the entered name, link and category; the write happens here,
                // and the dialog closes only after a successful save.
                fragment.setCallback(new UploadLinkFragment.Callback() {
                    @Override
                    public void onClick(String fileName, String url, String category) {
                        mDatabaseRef.push().getKey();
                        UploadPost upload = new UploadPost();
                        // A link is rejected when a field is empty, the URL lacks the invite
                        // prefix (any case), or nothing follows the prefix to key it.
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName) || !url.toLowerCase().startsWith("https://chat.whatsapp.com") || url.length() <= "https://chat.whatsapp.com/".length()) {
                            Toast.makeText(Main2Activity.this,
                                    "Please Enter A Valid WhatsApp Group Link", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The prefix is 25 characters and a valid link has at least 27, so the key
                        // keeps the slash and at least one more character, e.g. "/AbC" for a link
                        // ending in /AbC. Case is kept, since only the check lowercases, and
                        // posting the same link again writes to the same place and replaces it.
                        String cleanUrl = url.substring("https://chat.whatsapp.com".length());
                        upload.setUrl(url);
                        upload.setFileName(fileName);
                        upload.setCategory(category);
                        upload.setUploaderUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        // A failure only shows a toast and leaves the dialog open for another try;
                        // a success shows a toast and dismisses it.
                        mDatabaseRef.child(cleanUrl).setValue(upload)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Toast.makeText(Main2Activity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(Main2Activity.this, "Posted!", Toast.LENGTH_LONG).show();
                                        fragment.dismiss();
                                    }
                                });
                    }
                });
                fragment.show(getSupportFragmentManager(), "tag");
            } else {
                startActivity(new Intent(Main2Activity.this, LoginActivity.class));
            }

            return true;
        } else if (id == R.id.action_grid) {
            // "list" (also the default when unset) becomes "grid", and anything else becomes
            // "list". Because commit is synchronous, the read just below sees the new value and
            // picks the matching icon.
            if (getPreferenceValue("view_style").equals("list")) {
                writeToPreference("view_style", "grid");
            } else {
                writeToPreference("view_style", "list");
            }

            if (getPreferenceValue("view_style").equals("grid")) {
                item.setIcon(R.drawable.ic_view_list_black_24dp);
            } else {
                item.setIcon(R.drawable.ic_view_grid_black_24dp);
            }

            return true;
        } else if (id == R.id.menu_upload_text) {
            // Signed-in users just close this screen; everyone else is sent to log in.
            if (auth.getCurrentUser() != null) {
                finish();
            } else {
                startActivity(new Intent(Main2Activity.this, LoginActivity.class));
            }
            return true;
        } else if (id == R.id.menu_request_video) {
            Intent intent = new Intent(this, UploadVideoActivity.class);
            // Opens the upload screen in request mode through two string extras.
            intent.putExtra("value", "Request");
            intent.putExtra("Action", "Upload");
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 answers the write request and code 3 the read request; both rebuild storage when
        // granted. Code 1 answers the status tabs' own request and goes on to them.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {
                // an empty answer is the system cancelling a second request made while one is open
                for (Fragment shown : getSupportFragmentManager().getFragments()) {
                    // Reaches only fragments nested one level inside each of this activity's
                    // fragments; top-level fragments themselves are not called.
                    for (Fragment tab : shown.getChildFragmentManager().getFragments()) {
                        if (grantResults.length > 0) {
                            tab.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
                break;
            }
            case 2: {
                Log.d("Main2Activity", "External storage2");
                // Only the first entry is read, since each request made here asks for a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
                    //resume tasks needing this permission
                    generateStorage();

                }
                break;
            }
            case 3: {
                Log.d("Main2Activity", "External storage1");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
                    //resume tasks needing this permission
                    generateStorage();
                }
                break;
            }
        }
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the ad as soon as loading completes, so it appears after onCreate's load without
        // any user action.
        if (ad.isLoaded()) {

            ad.show();

        }

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is cast to String, so the update checker must send string messages; the two
        // known ones are matched case-insensitively and only logged.
        String str = (String) arg;

        if (str.equalsIgnoreCase("autoupdate_got_update")){
            Log.i("Main2Activity", "Have just received update!");
        }

        if (str.equalsIgnoreCase("autoupdate_have_update")){
            Log.i("Main2Activity", "There's an update available!");
        }

    }

    /**
     * commit writes synchronously, so a read straight after returns the new value; commit's
     * success flag is not used.
     */
    public void writeToPreference(String key, String value) {
        SharedPreferences sharedpreferences;
        sharedpreferences = getSharedPreferences(myPref,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
