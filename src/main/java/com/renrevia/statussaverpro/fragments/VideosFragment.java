/*
 * A fragment that lists posts from the Firebase "Links" node and lets a signed-in user add links,
 * react to posts, report them, download them or open them in a player. onCreateView builds the
 * list, its adapter and the ads, then attaches listeners: the category spinner and the
 * "UserAccounts" listener both call populateVideos, which keeps exactly one live listener on
 * "Links" and refills the shared mUploadPost list in place. Item clicks arrive from PostAdapter
 * with a position into that list; reactions go through like and then rating, and reports go
 * through saveReport and then rateUploader, each writing counters and "<uid>" strings back.
 * onDestroy detaches the two stored listeners.
 */
package com.renrevia.statussaverpro.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.renrevia.statussaverpro.LoginActivity;
import com.renrevia.statussaverpro.OnlineVideoPlayerActivity;
import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.adapter.PostAdapter;
import com.renrevia.statussaverpro.upload.AboutUsAndRules;
import com.renrevia.statussaverpro.upload.UploadPost;
import com.renrevia.statussaverpro.upload.UploadUserProfile;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Serves as the PostAdapter click listener and as the listener for both rewarded ad objects, so
 * every ad callback below fires for either ad.
 */
public class VideosFragment extends Fragment implements PostAdapter.OnItemListener, com.google.android.gms.ads.reward.RewardedVideoAdListener {

    private RecyclerView mRecyclerView;
    private PostAdapter mPostAdapter;
    /**
     * Reference to the "Links" node; every post read, counter update and new post in this class
     * goes through it, addressed by the post's key.
     */
    private DatabaseReference mDatabaseRef;
    /**
     * The signed-in user's country, read by the "UserAccounts" listener; it stays null until that
     * listener fires, and populateVideos compares each post's visibleIn text against it.
     */
    private String country;
    /**
     * Request code sent with the storage permission request; this class does not read it back.
     */
    private int PERMISION_REQUEST_CODE = 1000;
    private boolean addData;
    /**
     * Set to "Posts" on every populateVideos call and passed to the player activity as "data_ref".
     */
    private String VideoDataRef;
    /**
     * The static video fields hold the last video opened through OnVideoClick and are read by
     * playVideo; being static, they are shared by every instance of this fragment.
     */
    private static String videoAuthor;
    /**
     * The listener that populateVideos currently has attached to mDatabaseRef, kept so the next
     * call and onDestroy can detach it.
     */
    private ValueEventListener valueEventListener;
    /**
     * Kept so onDestroy can detach the "UserAccounts" listener added in onCreateView.
     */
    private ValueEventListener userAccountListener;
    private static String videoTitle;
    private static String videoDescription;
    private static String videoLink;
    private static String videoViews;
    private static final String TAG = "VideosFragment";
    /**
     * Progress overlay that is hidden once posts arrive or a rewarded ad finishes loading, whether
     * it loads or fails.
     */
    private RelativeLayout mPregress;
    /**
     * The one list the adapter draws from; populateVideos clears and refills this same instance,
     * so it must never be replaced by a new list.
     */
    private List<UploadPost> mUploadPost;
    private AdView mAdView;
    /**
     * Threshold read from "AboutUsAndRules" and used by rating; both thresholds are 0 until that
     * listener first delivers.
     */
    private int minRating;
    /**
     * Smallest number of reactions before rating may set a post to "Private".
     */
    private int minNumberOfPeople;
    /**
     * Rewarded ad that downloadVideo shows when it has loaded.
     */
    private com.google.android.gms.ads.reward.RewardedVideoAd ad;
    /**
     * Rewarded ad that is shown as soon as it loads and on each tap of the add button.
     */
    private com.google.android.gms.ads.reward.RewardedVideoAd mRewardedVideoAd;
    private View view;
    /**
     * Set by like to the current user before reactions are toggled.
     */
    private FirebaseUser user;
    /**
     * "UserAccounts" reference; saveReport writes the uploader's status through it and onDestroy
     * detaches userAccountListener from it.
     */
    private DatabaseReference userAccount;
    public static VideosFragment newInstance() {
        return new VideosFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because the share button's handler looks up its edit texts
        // through it later.
        view = inflater.inflate(R.layout.fragment_videos, container,false);
        mAdView = view.findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mUploadPost = new ArrayList<>();
        MobileAds.initialize(getContext(), "YOUR_ADMOB_APP_ID");
        // The ad listener is set before loadRewardedVideoAd runs, so onRewardedVideoAdLoaded can
        // show the ad when the load completes.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mPregress = view.findViewById(R.id.progress);
        loadRewardedVideoAd();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        Collections.reverse(mUploadPost);
        // The adapter receives the mUploadPost reference itself, so later clear and add calls on
        // that list are what it displays after notifyDataSetChanged.
        mPostAdapter = new PostAdapter(mUploadPost,VideosFragment.this, getContext());
        mRecyclerView.setAdapter(mPostAdapter);

        mDatabaseRef = FirebaseDatabase.getInstance().getReference("Links");
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        ad = MobileAds.getRewardedVideoAdInstance(getContext());
        ad.setRewardedVideoAdListener(this);
        // This second rewarded ad is only shown from downloadVideo, so it is loaded in advance
        // here.
        ad.loadAd("YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest);


        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The rewarded ad is shown whenever it is ready, before the sign-in check, so
                // signed-out users also see it.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
                // Only a signed-in user gets the link dialog; anyone else is sent to
                // LoginActivity.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    UploadLinkFragment uploadFragment = UploadLinkFragment.newInstance();
                    final androidx.fragment.app.DialogFragment dialog = uploadFragment;
                    uploadFragment.setCallback(new UploadLinkFragment.Callback() {
                        @Override
                        public void onClick(String fileName, String link, String category) {
                            // push().getKey() makes a new unique child key on the device, so the
                            // key exists before anything is written.
                            String uploadId = mDatabaseRef.push().getKey();
                            UploadPost uploadPost = new UploadPost();
                            // A post is rejected only when both fields are filled and the link
                            // lacks the group-invite prefix; in that case a toast is shown and the
                            // dialog stays open. If either field is empty, the check passes and
                            // the post is saved as entered.
                            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(fileName)
                                    && !link.toLowerCase().startsWith("https://chat.whatsapp.com")) {
                                Toast.makeText(getContext(), "Please Enter A Valid WhatsApp Group Link", Toast.LENGTH_LONG).show();
                                return;
                            }

                            uploadPost.setUrl(link);
                            uploadPost.setFileName(fileName);
                            uploadPost.setCategory(category);
                            // The uid and display name are read again at callback time; the dialog
                            // was only opened for a signed-in user.
                            uploadPost.setUploaderUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            uploadPost.setUploaderName(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
                            // New posts start with 0 clicks, which OnImageClick then counts up.
                            uploadPost.setClicks(0);
                            // Writing the post triggers the "Links" listener added by
                            // populateVideos, which rebuilds the list with the new entry.
                            mDatabaseRef.child(uploadId).setValue(uploadPost);
                            dialog.dismiss();
                        }
                    });

                    uploadFragment.show(getActivity().getSupportFragmentManager(), "tag");

                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }


            }
        });




        DatabaseReference aboutAndRules = FirebaseDatabase.getInstance().getReference("AboutUsAndRules");
        Button shareBtn = view.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the title and link from the layout's edit texts as a new post with no
                // category or uploader fields. A post without a category shows under the "Select"
                // label only, because a real filter calls equals on its null category and the post
                // is skipped by the catch in populateVideos.
                String uploadId = mDatabaseRef.push().getKey();
                UploadPost uploadPost = new UploadPost();
                EditText  mEditTextTitle = VideosFragment.this.view.findViewById(R.id.edit_text_title);
                EditText  mEditTextUrl = VideosFragment.this.view.findViewById(R.id.edit_text_link);
                final String title = mEditTextTitle.getText().toString();
                uploadPost.setUrl(mEditTextUrl.getText().toString());
                uploadPost.setFileName(title);
                mDatabaseRef.child(uploadId).setValue(uploadPost);
            }
        });
        // Each spinner selection reloads the list using the selected label as the category.
        Spinner spinner = view.findViewById(R.id.Category);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String category = (String) parent.getItemAtPosition(position);
                populateVideos(category);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        // The first load uses the "Select" label, which includes every post, until the spinner or
        // the account listener reloads.
        populateVideos("Select");

        // Keeps minRating and minNumberOfPeople current for rating; this listener is not stored,
        // so onDestroy does not detach it.
        aboutAndRules.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                AboutUsAndRules aboutUsAndRules = snapshot.getValue(AboutUsAndRules.class);
                minRating = aboutUsAndRules.getMinRating();
                minNumberOfPeople = aboutUsAndRules.getMinNumberOfPeople();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });

        userAccount = FirebaseDatabase.getInstance().getReference("UserAccounts");
        // Fires on any change under "UserAccounts". For a signed-in user it rereads that user's
        // country and reloads with the current spinner label, so the country is known when
        // filtering; for a signed-out user it does nothing.
        userAccountListener = userAccount.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    country = snapshot.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("country").getValue(String.class);
                    populateVideos(spinner.getSelectedItem().toString());
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
        return view;
    }
    /**
     * Fills the given views from the static fields set by the last OnVideoClick; before any click
     * they are null, and the views line reads "null Views".
     */
    public static void playVideo(VideoView videoView, TextView channelTitle, TextView title, TextView views) {
        videoView.setVideoURI(Uri.parse(videoLink));
        channelTitle.setText(videoAuthor);
        title.setText(videoTitle);
        views.setText(videoViews + " Views");
    }


    @Override
    public void OnImageClick(int position, View view) {

        // The click count comes from the local copy of the post plus one. For example, a stored 4
        // writes 5 under the post's key, and the "Links" listener then refreshes the list. The URL
        // is then opened with ACTION_VIEW.
        int clicks = mUploadPost.get(position).getClicks() + 1;
        mDatabaseRef.child(mUploadPost.get(position).getKey()).child("clicks").setValue(clicks);
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(mUploadPost.get(position).getUrl())));

    }

    @Override
    public void OnVideoClick(int position, View view) {
        Intent i;
        String like = "like";
        String love = "love";
        String delete = "delete";

        // The id of the clicked child view chooses the action: open the player, download, one of
        // three reactions, or report.
        switch (view.getId()) {
            case R.id.video_view_upload:
                Integer.parseInt(mUploadPost.get(position).getViews());
                // Stores the post in the static fields for playVideo and also sends it to the
                // player; the title is always sent as an empty string.
                videoLink = mUploadPost.get(position).getUrl();
                videoAuthor = mUploadPost.get(position).getUploaderName();
                videoTitle = "";
                videoViews = mUploadPost.get(position).getViews();
                videoDescription = mUploadPost.get(position).getDescription();

                // The whole state of the post, including counters and reporter strings, goes to
                // the player as extras.
                i = new Intent(getActivity(), OnlineVideoPlayerActivity.class);
                i.putExtra("author", mUploadPost.get(position).getUploaderName());
                i.putExtra("link", videoLink);
                i.putExtra("title", videoTitle);
                i.putExtra("description", mUploadPost.get(position).getDescription());
                i.putExtra("channel_title", videoAuthor);
                i.putExtra("video_views", videoViews);
                i.putExtra("video_uid", mUploadPost.get(position).getUid());
                i.putExtra("data_ref", VideoDataRef);
                i.putExtra("likes", mUploadPost.get(position).getLikes());
                i.putExtra("liker_uid", mUploadPost.get(position).getLikerUid());
                i.putExtra("love", mUploadPost.get(position).getLove());
                i.putExtra("lover_uid", mUploadPost.get(position).getLoveUid());
                i.putExtra("deletes", mUploadPost.get(position).getDeletes());
                i.putExtra("delete_uid", mUploadPost.get(position).getDeleterUid());
                i.putExtra("notification_uid", mUploadPost.get(position).getNotificationUid());
                i.putExtra("downloads", mUploadPost.get(position).getDownloads());
                i.putExtra("nudity_uid", mUploadPost.get(position).getNudityReporter());
                i.putExtra("nudity_report", mUploadPost.get(position).getNudityReports());
                i.putExtra("violence_uid", mUploadPost.get(position).getViolenceReporter());
                i.putExtra("violence_report", mUploadPost.get(position).getViolenceReports());
                i.putExtra("harassment_uid", mUploadPost.get(position).getHarassmentReporter());
                i.putExtra("harassment_report", mUploadPost.get(position).getHarassmentReports());
                i.putExtra("uploader_uid", mUploadPost.get(position).getUploaderUid());
                startActivity(i);
                break;
            //Download
            case R.id.btn_download:
                // From API 23 the storage permission is checked at runtime. If it is denied, this
                // click only requests it, and the download happens on a later click once it is
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISION_REQUEST_CODE);
                    }
                    else {
                        // The saved name is fileName()'s timestamp text followed by the post's
                        // fileName. The downloads counter is stored as a string, so "7" is parsed,
                        // raised to 8 and written back as "8".
                        downloadVideo(mUploadPost.get(position).getUrl(), fileName() + mUploadPost.get(position).getFileName() );
                        int downloads = Integer.parseInt(mUploadPost.get(position).getDownloads()) + 1;
                        mDatabaseRef.child(mUploadPost.get(position).getUid()).child("downloads").setValue("" + downloads);
                    }
                }
                else {
                    // Below API 23 the permission comes with installation, so the download runs
                    // straight away with the same counter update.
                    downloadVideo(mUploadPost.get(position).getUrl(),  fileName() + mUploadPost.get(position).getFileName() );
                    int downloads = Integer.parseInt(mUploadPost.get(position).getDownloads()) + 1;
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("downloads").setValue("" + downloads);
                }


                break;
            // The good, medium and bad buttons map to the love, like and delete reactions. The
            // delete button opens the report dialog and deletes nothing.
            case R.id.good:
                like(love, position);
                break;
            case R.id.medium:
                like(like, position);
                break;
            case R.id.bad:
               like(delete, position);
                break;
            case R.id.delete:
                report(position);
        }
    }

    private void comment(int position) {

    }
    // Each reaction keeps a count and a string of "<uid>" tokens; a user holds at most one reaction per post.
    private void like(String kind , int position) {
        int likes;
        int loves;
        int deletes;
        // The three uid strings hold "<uid>" tokens for the users who chose each reaction;
        // membership is tested with contains on the uid.
        String likeUid = mUploadPost.get(position).getLikerUid();
        String loveUid = mUploadPost.get(position).getLoveUid();
        String deleteUid = mUploadPost.get(position).getDeleterUid();
        String uploaderUid = mUploadPost.get(position).getUploaderUid();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Counters are stored as strings; parseInt throws on null or non-numeric text, and then
        // nothing is written.
        likes = Integer.parseInt(mUploadPost.get(position).getLikes());
        loves = Integer.parseInt(mUploadPost.get(position).getLove());
        deletes = Integer.parseInt(mUploadPost.get(position).getDeletes());


        // Without a signed-in user nothing is toggled; rating is only recomputed from the current
        // counts.
        if (user == null) {
            rating(loves, likes, deletes, position, uploaderUid);
            return;
        }
        boolean lover = loveUid.contains(FirebaseAuth.getInstance().getCurrentUser().getUid());
        boolean liker = likeUid.contains(FirebaseAuth.getInstance().getCurrentUser().getUid());
        boolean deleter = deleteUid.contains(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // Any kind other than "love" or "like" takes the final branch, which handles the delete
        // reaction.
        if (kind == "love") {
            String love;
            String like;
            String delete;
            // Tapping an existing love removes the token and lowers the count. A new love adds the
            // token, and any like or delete by this user is removed with its count written at
            // once. For example, loves 3 and likes 2 from a user who had liked become loves 4 and
            // likes 1.
            if (lover) {
                love = loveUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                loves = loves -1;

            }
            else {
                love =  loveUid + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">";

                loves = loves + 1;

                if (liker) {
                    like = likeUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                    likes = likes -1;
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("likes").setValue("" + likes);
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("likerUid").setValue(like);
                }
                if (deleter) {
                    delete = deleteUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                    deletes = deletes -1;
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("deletes").setValue("" + deletes);
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("deleterUid").setValue(delete);
                }

            }
            // The local post's love count is updated too, so the list reflects the new value
            // before the listener delivers the change.
            mUploadPost.get(position).setLove("" + loves);
            mDatabaseRef.child(mUploadPost.get(position).getUid()).child("love").setValue("" + loves);
            mDatabaseRef.child(mUploadPost.get(position).getUid()).child("loveUid").setValue(love);
            // Rating uses the counts after the toggle, so the percentage and any privacy change
            // reflect this click.
            rating(loves, likes, deletes, position, uploaderUid);
            return;
        }
        else if (kind == "like") {
            String like;
            String love;
            String delete;
            // Same toggle for like: a repeat tap removes it; otherwise love and delete by this
            // user are removed first, then the like token is added.
            if (liker) {

                like =  likeUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                likes = likes -1;

            }
            else {
                like = likeUid + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">";
                likes = likes + 1;
                if (lover) {
                    love = loveUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                    loves = loves -1;
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("love").setValue("" + loves);
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("loveUid").setValue(love);
                }
                if (deleter) {
                    delete = deleteUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                    deletes = deletes -1;
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("deletes").setValue("" + deletes);
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("deleterUid").setValue(delete);
                }

            }
            // The like count and token string are written in both cases, after any love or delete
            // changes.
            mDatabaseRef.child(mUploadPost.get(position).getUid()).child("likes").setValue("" + likes);
            mDatabaseRef.child(mUploadPost.get(position).getUid()).child("likerUid").setValue(like);
            rating(loves, likes, deletes, position, uploaderUid);
            return;

        }
        else  {
            String delete;
            String like;
            String love;
            // Same toggle for the delete reaction; a new one removes this user's like and love
            // with their counts.
            if (deleter) {

                delete =  deleteUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                deletes = deletes -1;

            }
            else {
                delete = deleteUid + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">";
                deletes = deletes + 1;
                if (liker) {
                    like = likeUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                    likes = likes -1;
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("likes").setValue("" + likes);
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("likerUid").setValue(like);
                }
                if (lover) {
                    love = loveUid.replace("<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">", "");
                    loves = loves -1;
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("love").setValue("" + loves);
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("loveUid").setValue(love);
                }

            }

            // The local delete count is updated before the write, as with love.
            mUploadPost.get(position).setDeletes("" + deletes);
            mDatabaseRef.child(mUploadPost.get(position).getUid()).child("deletes").setValue("" + deletes);
            mDatabaseRef.child(mUploadPost.get(position).getUid()).child("deleterUid").setValue(delete);

            rating(loves, likes, deletes, position, uploaderUid);
            return;

        }

    }
    private void bad(int position) {

    }

    /**
     * Shows a three-choice dialog; the chosen index maps to the label passed to saveReport, and
     * closing the dialog saves nothing.
     */
    private void report(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        String[] choices = {"Nudity", "Violence", "Harassment"};
        dialog.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0 :
                        saveReport(position, "Nudity");
                        break;
                    case 1 :
                        saveReport(position, "Violence");
                        break;
                    case 2 :
                        saveReport(position, "Harassment");
                        break;
                }
            }
        });
        final AlertDialog dialog1 = dialog.create();
        dialog1.show();
    }
    private void saveReport(int position, String report) {
        String nudityReporter = mUploadPost.get(position).getNudityReporter();
        String uploaderUid = mUploadPost.get(position).getUploaderUid();
        // All three counters are parsed before the branch, so bad text in any counter throws, even
        // when a different kind is reported.
        int nudityReports = Integer.parseInt(mUploadPost.get(position).getNudityReports()) + 1;

        String violenceReporters = mUploadPost.get(position).getViolenceReporter();
        int violenceReports = Integer.parseInt(mUploadPost.get(position).getViolenceReports()) + 1;

        String harassmentReporters = mUploadPost.get(position).getHarassmentReporter();
        int harassmentReports = Integer.parseInt(mUploadPost.get(position).getHarassmentReports()) + 1;

        String uid = mUploadPost.get(position).getUid();
        // The post's counter for the chosen kind goes up on every call, and the reporter's token
        // is appended each time. The duplicate-reporter check is made only for the uploader's
        // counters in rateUploader.
        if (report.equals("Nudity")) {
            mDatabaseRef.child(uid).child("nudityReports").setValue("" + nudityReports);
            mDatabaseRef.child(uid).child("nudityReporter").setValue(nudityReporter + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");
            rateUploader(uploaderUid, "Nudity");
            // A post reaching 10 nudity reports is set to "Private", and its uploader's status is
            // set to the removal text. For example, 9 earlier reports plus this one gives 10.
            if (nudityReports >= 10) {
                mDatabaseRef.child(uid).child("privacy").setValue("Private");
                userAccount.child(uploaderUid).child("status").setValue("Removed For Uploading Nudity Content");

            }


        }
        else if (report.equals("Violence")) {
            mDatabaseRef.child(uid).child("violenceReports").setValue("" + violenceReports);
            mDatabaseRef.child(uid).child("violenceReporter").setValue(violenceReporters + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");
            rateUploader(uploaderUid, "Violence");

        }
        else if (report.equals("Harassment")) {
            mDatabaseRef.child(uid).child("harassmentReports").setValue("" + harassmentReports);
            mDatabaseRef.child(uid).child("harassmentReporter").setValue(harassmentReporters + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");
            rateUploader(uploaderUid, "Harassment");

        }

    }
    /**
     * Reads "UserAccounts" once: the listener detaches itself on its first delivery, then scans
     * every account for the uploader's key. Each report kind counts once per reporter: the
     * uploader's counter rises and the token is appended only if the reporter's uid is not yet in
     * that kind's string.
     */
    private void rateUploader(final String uploaderUid, final String report) {
        DatabaseReference userAccount = FirebaseDatabase.getInstance().getReference("UserAccounts");
        userAccount.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                // Here this is the anonymous listener, and userAccount is the local reference
                // above, not the field, so exactly this listener is removed.
                userAccount.removeEventListener(this);
                for (final com.google.firebase.database.DataSnapshot postSnapshot : snapshot.getChildren()) {
                    UploadUserProfile uploadUserProfile = postSnapshot.getValue(UploadUserProfile.class);
                    int nudityReports = uploadUserProfile.getNudityReports();
                    int violenceReports = uploadUserProfile.getViolenceReports();
                    int harassmentReports = uploadUserProfile.getHarassmentReports();

                    String nudityReporters = uploadUserProfile.getNudityReporter();
                    String harassmentReporters = uploadUserProfile.getHarassmentReporter();
                    String violenceReporters = uploadUserProfile.getViolenceReporter();


                    uploadUserProfile.setKey(postSnapshot.getKey());

                    if (uploadUserProfile.getKey().equals(uploaderUid)) {
                        if (report.contains("Nudity") && !nudityReporters.contains(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            nudityReports = nudityReports + 1;
                            userAccount.child(uploaderUid).child("nudityReports").setValue(nudityReports);
                            userAccount.child(uploaderUid).child("nudityReporter").setValue(nudityReporters + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");

                        }
                        if (report.contains("Harassment") && !harassmentReporters.contains(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            harassmentReports = harassmentReports + 1;
                            uploadUserProfile.setHarassmentReporter(harassmentReporters + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");
                            userAccount.child(uploaderUid).child("harassmentReports").setValue(harassmentReports);
                            userAccount.child(uploaderUid).child("harassmentReporter").setValue(harassmentReporters + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");

                        }
                        if (report.contains("Violence") && !violenceReporters.contains(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            violenceReports = violenceReports + 1;
                            uploadUserProfile.setViolenceReporter(violenceReporters + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");
                            userAccount.child(uploaderUid).child("violenceReports").setValue(violenceReports);
                            userAccount.child(uploaderUid).child("violenceReporter").setValue(violenceReporters + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");

                        }


                        // The status is written on every match: either the removal text when the
                        // nudity count is at least 10 (for example 9 plus a new reporter), or the
                        // status the account already had.
                        if (nudityReports >= 10) {
                            uploadUserProfile.setStatus("Removed For Uploading Nudity Content");
                        }
                        userAccount.child(uploaderUid).child("status").setValue(uploadUserProfile.getStatus());

                    }

                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        });
    }


    /**
     * Every call replaces the one live listener on "Links"; that listener rebuilds the whole list
     * from the snapshot on each change under the node.
     */
    public void populateVideos(final String category) {
        addData = true;
        VideoDataRef = "Posts";



        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {

                // The list is cleared before every rebuild, so each delivery shows exactly the
                // current snapshot.
                mUploadPost.clear();

                for (com.google.firebase.database.DataSnapshot postSnapshot : snapshot.getChildren()) {
                    UploadPost uploadPost = postSnapshot.getValue(UploadPost.class);
                    uploadPost.setKey(postSnapshot.getKey());
                    try {
                         // The "Select" label includes every post; any other label keeps only
                         // posts whose category equals it exactly.
                         if (category.contains("Select")) {
                            mUploadPost.add(uploadPost);
                        }
                        else {
                            if (uploadPost.getCategory().equals(category)) {
                                mUploadPost.add(uploadPost);
                            }
                        }
                        if (uploadPost.getPrivacy().equals("Public") &&  category.equals(uploadPost.getCategory()) && !uploadPost.getDeleterUid().contains(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                && (uploadPost.getVisibleIn().contains("<All Countries>") || uploadPost.getVisibleIn().contains(country))
                                && !uploadPost.getNudityReporter().contains(FirebaseAuth.getInstance().getCurrentUser().getUid()) &&
                                !uploadPost.getViolenceReporter().contains(FirebaseAuth.getInstance().getCurrentUser().getUid()) &&
                                !uploadPost.getHarassmentReporter().contains(FirebaseAuth.getInstance().getCurrentUser().getUid()) &&
                                uploadPost.getMediaType().equals("Video")) {
                        }
                    }
                    catch (NullPointerException p) {
                    }

                }



                // Hides the progress overlay, notifies the adapter, and then reverses the shared
                // list in place, so the last child of the snapshot comes first.
                mPregress.setVisibility(View.INVISIBLE);
                mPostAdapter.notifyDataSetChanged();
                Collections.reverse(mUploadPost);

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                // A read denied or cancelled by the database is shown to the user as a toast.
                Toast.makeText(getContext(), databaseError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        };
        // Removing the previous listener keeps a single listener feeding the list; otherwise each
        // category change would add another one clearing and refilling it.
        if (valueEventListener != null) {
            mDatabaseRef.removeEventListener(valueEventListener);
        }
        mDatabaseRef.addValueEventListener(listener);
        valueEventListener = listener;


    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A finished load hides the progress overlay and shows the ad immediately, so the ad
        // appears as soon as it is ready.
        mPregress.setVisibility(View.INVISIBLE);
        if(mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    /**
     * Each love scores 2 points, each like 1 and each delete 0, out of 2 points per person. For
     * example, loves 3, likes 1 and deletes 1 give 7 of 10, which is a rating of 70. The cast
     * truncates toward zero.
     */
    private void rating(int loves, int likes, int deletes, int position, String uploaderUid) {

        //set rating to percentage

        int ratingTotal = (loves + likes + deletes);
        int topRating = ratingTotal * 2;
        double ratingPoints = ( 2 * loves) + likes;
        // With no reactions, topRating is 0 and nothing is written, which avoids dividing by zero.
        if (topRating > 0) {
            int rating = (int)(ratingPoints/topRating * 100);

            // A post is set to "Private" only when enough people have reacted and its rating is
            // below the minimum; this method never sets a post back to public.
            if (ratingTotal >= minNumberOfPeople) {
                if (rating < minRating)
                    mDatabaseRef.child(mUploadPost.get(position).getUid()).child("privacy").setValue("Private");
            }
            mDatabaseRef.child(mUploadPost.get(position).getUid()).child("rating").setValue("" + rating);
        }

    }

    //download video
    private void downloadVideo(String url, String name) {
        // The other rewarded ad is shown if it is ready; the download goes ahead either way.
        if (ad.isLoaded()) {
            ad.show();
        }
        generateStorage();

        String savePath = "YourTrending/YT Videos";
        Uri uri = Uri.parse(url);
        // DownloadManager fetches the URL in the background over Wi-Fi or mobile data and posts a
        // notification that stays after completion.
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle("Downloading Video...");
        request.setDescription("Dowloading " + name);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The name is reduced to one path segment so the file lands directly in the save folder.
        request.setDestinationInExternalPublicDir(savePath, singleSegmentName(name));
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }




    /**
     * Replaces both slash characters with underscores, so "a/b" becomes "a_b", and turns "." or
     * ".." into "_" or "__". String.valueOf makes a null name the text "null".
     */
    private static String singleSegmentName(String name) {
        String segment = String.valueOf(name).replace('/', '_').replace('\\', '_');
        if (segment.equals(".") || segment.equals("..")) {
            segment = segment.replace('.', '_');
        }
        return segment;
    }

    private void loadRewardedVideoAd() {
        // Loading is asynchronous; onRewardedVideoAdLoaded is where a completed load gets shown.
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new com.google.android.gms.ads.AdRequest.Builder().build());
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the two stored listeners so database changes no longer reach this destroyed
        // fragment.
        mDatabaseRef.removeEventListener(valueEventListener);
        userAccount.removeEventListener(userAccountListener);
    }

    /**
     * Creates each of the three folders under the external storage root if it does not exist yet;
     * the results of mkdir are not checked.
     */
    private void generateStorage() {
        String savePath = Environment.getExternalStorageDirectory() + File.separator + "YourTrending/WhatsApp Statuses";
        String savePath1 = Environment.getExternalStorageDirectory() + File.separator + "YourTrending/YT Videos";
        String savePath2 = Environment.getExternalStorageDirectory() + File.separator + "YourTrending/YT Images";
        File wp = new File(savePath);
        File yv = new File(savePath1);
        File yi = new File(savePath2);

        if (!wp.exists()) {
            wp.mkdir();
        }
        if (!yv.exists()) {
            yv.mkdir();
        }
        if (!yi.exists()) {
            yi.mkdir();
        }
    }
    private void toastMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load also hides the progress overlay, so the screen is not left behind the
        // overlay.
        mPregress.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }
    @Override
    public  void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
    }
    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Returns "YT_" plus the current local time as yyyyMMdd_HHmmss plus "_759", so two calls
     * within the same second give the same text.
     */
    public String fileName() {
        new Random();
        Random generator = new Random();
        long currentTime = System.currentTimeMillis();
        String pattern = "yyyyMMdd_HHmmss";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String date = formatter.format(currentTime);
        int diff = 54;
        generator.nextInt(diff);
        String text = "YT_";
        String watermark = "_759";
        String modifiedDate = String.valueOf(date).toString();
        return  (text + "" + modifiedDate.toString().toString() + watermark);

    }
}
