/*
 * Plays a video streamed from a link passed in the launch Intent and lets the signed-in user like,
 * love, dislike, report or download it. Each change is written back to the video's record in
 * Firebase Realtime Database. Counts and voter lists arrive as extras and are held in fields. The
 * button handlers edit these local copies and write the new totals, so what this screen holds is
 * what gets stored. Choosing one of like, love or dislike clears the other two for this user.
 * Every vote change goes through rating, which uses thresholds that the rules listener loads from
 * "AboutUsAndRules".
 */
package com.renrevia.statussaverpro;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renrevia.statussaverpro.upload.AboutUsAndRules;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OnlineVideoPlayerActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Each list is a run of user ids, each wrapped as "<uid>". Adding a user appends "<uid>",
     * removing one replaces "<uid>" with nothing, and membership is tested with contains on the
     * bare uid.
     */
    private String delets_uid,lover_uid,liker_uid,userUid;
    /**
     * The four counts are parsed from the extras. minNumberOfPeople and minRating keep Java's
     * default of 0 until the rules listener first delivers data.
     */
    private int love,likes,deletes,downloads,minNumberOfPeople,minRating;
    private String uploaderUid,Link,videoUid;
    private int PERMISION_REQUEST_CODE=1000;
    /**
     * These flags record whether the current user is in each list. onCreate sets them, and the
     * button handlers flip them together with the matching list and count.
     */
    private boolean loved,deleted,liked;
    private AdView mAdView;


    private MediaController mediaCo;
    private VideoView videoView;


    private DatabaseReference mDatabaseRef;
    private TextView title,author,viewsView,likesView,ratingView;
    private ProgressBar pb;
    /**
     * The Intent is kept in a field because report reads the report counts and reporter lists from
     * its extras long after onCreate.
     */
    private Intent intent;
    private ImageButton deleteBtn,likeBtn,loveBtn;
    private DatabaseReference userAccount;
    private ValueEventListener postsListener,rulesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_online_video_player);

        // This needs a signed-in user, because getCurrentUser returns null when nobody is signed
        // in. The uid is then used by every vote and report.
        userUid= FirebaseAuth.getInstance().getCurrentUser().getUid();

        viewsView=findViewById(R.id.playViews);
        author=findViewById(R.id.playAuthor);
        title=findViewById(R.id.playTitle);

        mAdView = findViewById(R.id.adView);
        likesView=findViewById(R.id.likesView);
        ratingView=findViewById(R.id.ratingView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //reference to the user accounts
        userAccount=FirebaseDatabase.getInstance().getReference("UserAccounts");

        //getting intent
        intent=getIntent();
        intent.getStringExtra("title");
        String videoDescription=intent.getStringExtra("description");
        intent.getStringExtra("channel_title");
        Link=intent.getStringExtra("link");
        //the view count; sent to Firebase once the video is prepared
        String videoViews=intent.getStringExtra("video_views");
        String videoAuthor=intent.getStringExtra("author");

        // The counts arrive as decimal strings. Integer.parseInt throws NumberFormatException if
        // an extra is missing or not a number.
        love=Integer.parseInt(intent.getStringExtra("love"));
        likes=Integer.parseInt(intent.getStringExtra("likes"));
        downloads=Integer.parseInt(intent.getStringExtra("downloads"));
        deletes=Integer.parseInt(intent.getStringExtra("deletes"));

        pb =findViewById(R.id.progress_bar);

        String dataRef=intent.getStringExtra("data_ref");
        videoUid=intent.getStringExtra("video_uid");

        // The shown and stored count includes this view: for example, a "video_views" extra of
        // "41" displays "42 Views", and 42 is what gets written.
        int views=Integer.parseInt(videoViews)+1;

        title.setText(videoDescription);
        author.setText(videoAuthor);
        viewsView.setText(views+" Views");



        // dataRef names the parent node. Every write in this screen targets its child videoUid.
        mDatabaseRef= FirebaseDatabase.getInstance().getReference(dataRef);

        videoView=findViewById(R.id.online_videoView);

        mediaCo=new MediaController(this);
        videoView.setMediaController(mediaCo);
        videoView.requestFocus();
        mediaCo.setAnchorView(videoView);

        videoView.setVideoURI(Uri.parse(Link));

        lover_uid=intent.getStringExtra("lover_uid");
        liker_uid=intent.getStringExtra("liker_uid");
        delets_uid=intent.getStringExtra("delete_uid");
        uploaderUid=intent.getStringExtra("uploader_uid");

        //the loveBtn uid
       if( lover_uid.contains(userUid)){

           loved=true;

       }else {
           loved=false;
       }
        //the liker_uids
        if( liker_uid.contains(userUid)){

            liked=true;

        }else {
            liked=false;
        }

        //the delete_uid
        if( delets_uid.contains(userUid)){

            deleted=true;

        }else {
            deleted=false;
        }

        //the number on likes
        int likesTotal=love + likes;

        likesView.setText("    "+likesTotal+" Likes");

        //stoping the progress bar if the video is playing
        if(videoView.isPlaying()){

            pb.setVisibility(View.GONE);

        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The view count is written only inside onPrepared, so a link that never prepares
                // is never counted.
                mDatabaseRef.child(videoUid)
                        .child("views").setValue(views+"");

                videoView.start();
                mp.start();

                // A reported video size means frames are arriving, so the loading spinner is
                // hidden at that point.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        pb.setVisibility(View.GONE);
                        mp.start();
                    }
                });

                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        pb.setVisibility(View.GONE);
                        // Returning false means the error is not handled here, so MediaPlayer goes
                        // on to call the completion listener.
                        return false;
                    }
                });


                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                     pb.setVisibility(View.GONE);
                    }
                });

            }
        });

        // This listener fires on any change under the parent node and then resets all three icons.
        // It reads the local uid strings, not the snapshot, so the icons show this screen's own
        // vote state.
        postsListener=mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                likeBtn=findViewById(R.id.medium);
                loveBtn=findViewById(R.id.good);
                deleteBtn=findViewById(R.id.bad);

                if(liker_uid.contains(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                    likeBtn.setImageResource(R.drawable.ic_liked_24dp);
                }else{
                    likeBtn.setImageResource(R.drawable.ic_thumb_up_black_24dp);
                }
                if(lover_uid.contains(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                    loveBtn.setImageResource(R.drawable.ic_loved_24dp);
                }else{
                    loveBtn.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
                if(delets_uid.contains(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                    deleteBtn.setImageResource(R.drawable.ic_thumb_down_red_24dp);
                }else{
                    deleteBtn.setImageResource(R.drawable.ic_thumb_down_black_24dp);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }


        });

        //reference to the abOut section
        DatabaseReference aboutRef=FirebaseDatabase.getInstance().getReference("AboutUsAndRules");

        // getValue returns null for an empty snapshot, so this code relies on the
        // "AboutUsAndRules" node existing.
        rulesListener=aboutRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                AboutUsAndRules aboutUsAndRules=dataSnapshot.getValue(AboutUsAndRules.class);

                minRating=aboutUsAndRules.getMinRating();
                minNumberOfPeople=aboutUsAndRules.getMinNumberOfPeople();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed so they stop calling into a destroyed activity. The rules
        // listener is removed through a new reference to the same path.
        mDatabaseRef.removeEventListener(postsListener);
        FirebaseDatabase.getInstance().getReference("AboutUsAndRules").removeEventListener(rulesListener);
    }
    //called when report button is clicked
    public void reportBtn(View view){

        // The position of each option in this list decides which category the switch below
        // reports.
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        String[] options={"Nudity","Violence","Harassment"};
        dialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case 0:
                        report("Nudity");
                        break;
                    case 1:
                        report("Violence");
                        break;
                    case 2:
                        report("Harassment");
                        break;
                }

            }
        });
        AlertDialog alertDialog=dialog.create();
        alertDialog.show();


    }

    //stores the report count and the reporter; ten or more nudity reports take the video private
    //and mark the uploader as removed
    private void report(String rep){
        // Each report count is the launch extra plus one, not a value read from the database.
        // Reporting twice from the same screen therefore writes the same number again; for
        // example, a "nudity_report" of "9" writes "10" both times. All three counts are parsed
        // whichever category was picked.
        String nudityUid=intent.getStringExtra("nudity_uid");
        int nudityReport=Integer.parseInt(intent.getStringExtra("nudity_report"))+1;

        String violenceUid=intent.getStringExtra("violence_uid");
        int violenceReport=Integer.parseInt(intent.getStringExtra("violence_report"))+1;

        String harassmentUid=intent.getStringExtra("harassment_uid");
        int harassmentReport=Integer.parseInt(intent.getStringExtra("harassment_report"))+1;

        if(rep.equals("Nudity")) {

                mDatabaseRef.child(videoUid).child("nudityReports").setValue(nudityReport+"");

               // The stored reporter list is the list from the extras with this user's "<uid>"
               // appended, with no check for an existing entry.
               mDatabaseRef.child(videoUid).
               child("nudityReporter")
                       .setValue(nudityUid + "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");
                if(nudityReport>=10){
                    mDatabaseRef.child(videoUid).child("privacy").setValue("Private");


                        userAccount.child(uploaderUid).child("status").setValue("Removed For Uploading Nudity Content");
                }
            }


        else if(rep.equals("Violence")){

            mDatabaseRef.child(videoUid).child("violenceReports").setValue(violenceReport+"");

            mDatabaseRef.child(videoUid).
                    child("violenceReporter")
                    .setValue(violenceUid+ "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");

            }


        else if(rep.equals("Harassment")) {

            mDatabaseRef.child(videoUid).child("harassmentReports").setValue(harassmentReport+"");

            mDatabaseRef.child(videoUid).
                    child("harassmentReporter")
                    .setValue(harassmentUid+ "<" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ">");

        }

    }


    //called when delete button is clicked
    public void deleteBtn(View view){

        // Tapping dislike again removes it. Otherwise the dislike is added, and any like or love
        // is withdrawn, with those fields written at once.
        if(deleted){

            delets_uid=delets_uid.replace("<"+userUid+">","");
            deletes--;
            deleted=false;
        }
        else{

            delets_uid=delets_uid+"<"+userUid+">";
            deletes++;
            deleted=true;

            if(liked){

                liker_uid=liker_uid.replace("<"+userUid+">","");
                likes--;
                liked=false;
                mDatabaseRef.child(videoUid).child("likes").setValue(likes+"");
                mDatabaseRef.child(videoUid).child("likerUid").setValue(liker_uid);

            }
            if(loved){

                lover_uid=lover_uid.replace("<"+userUid+">","");
                love--;
                loved=false;
                mDatabaseRef.child(videoUid).child("love").setValue(love+"");
                mDatabaseRef.child(videoUid).child("loveUid").setValue(lover_uid);

            }
        }
        // rating runs with the counts already updated above, before the dislike fields themselves
        // are written.
        rating(love,likes,deletes,videoUid);

        mDatabaseRef.child(videoUid).child("deletes").setValue(deletes+"");
        mDatabaseRef.child(videoUid).child("deleterUid").setValue(delets_uid);

        //the number on likes
        int likesTotal=love + likes;

        likesView.setText("    "+likesTotal+" Likes");
    }
    //called when download button is clicked
    public void downloadBtn(View view){

        // On API 23 and up the storage permission must be granted at runtime. If it is denied, the
        // download waits for onRequestPermissionsResult.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ( this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE )== PackageManager.PERMISSION_DENIED)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISION_REQUEST_CODE);
        } else {
            downloadVideo(Link);
        }


    }
    //starts the download asked for once the storage permission is granted
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission was requested.
        if(requestCode==PERMISION_REQUEST_CODE && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            downloadVideo(Link);
        }
    }
    //called when like button is clicked
    public void likeBtn(View view){
            // likeBtn mirrors deleteBtn: tapping again removes the like, and a new like withdraws
            // any love or dislike before the like fields are written.
            if(liked){
                liker_uid=liker_uid.replace("<"+userUid+">","");

                likes--;

                liked=false;
                }else{

                liker_uid=liker_uid+"<"+userUid+">";
                likes++;

                liked=true;
                if(loved){

                    lover_uid=lover_uid.replace("<"+userUid+">","");
                    love--;
                    loved=false;

                    mDatabaseRef.child(videoUid).child("love").setValue(love+"");
                    mDatabaseRef.child(videoUid).child("loveUid").setValue(lover_uid);
                }


                if(deleted){
                    delets_uid=delets_uid.replace("<"+userUid+">","");
                    deletes--;
                    deleted=false;
                    mDatabaseRef.child(videoUid).child("deletes").setValue(deletes+"");
                    mDatabaseRef.child(videoUid).child("deleterUid").setValue(delets_uid);


                }

            }
        rating(love,likes,deletes,videoUid);

        mDatabaseRef.child(videoUid).child("likes").setValue(likes+"");
        mDatabaseRef.child(videoUid).child("likerUid").setValue(liker_uid);

        //the number on likes
        int likesTotal=love + likes;

        likesView.setText("    "+likesTotal+" Likes");

        }



    //called when love button is clicked
    public void loveBtn(View view){
                // Tapping love again removes it. A new love withdraws any like or dislike, and
                // both changes are written before the love fields.
                if(loved){
            lover_uid=lover_uid.replace("<"+userUid+">","");
            love--;
            loved=false;
            }else{

            lover_uid=lover_uid+"<"+userUid+">";
            love++;
            loved=true;
                    if(liked){

                        liker_uid=liker_uid.replace("<"+userUid+">","");
                        likes--;
                        liked=false;
                        mDatabaseRef.child(videoUid).child("likes").setValue(likes+"");
                        mDatabaseRef.child(videoUid).child("likerUid").setValue(liker_uid);
                    }

                    if(deleted){
                        delets_uid=delets_uid.replace("<"+userUid+">","");
                        deletes--;
                        deleted=false;
                        mDatabaseRef.child(videoUid).child("deletes").setValue(deletes+"");
                        mDatabaseRef.child(videoUid).child("deleterUid").setValue(delets_uid);

                    }
        }

            rating(love,likes,deletes,videoUid);

        mDatabaseRef.child(videoUid).child("love").setValue(love+"");
        mDatabaseRef.child(videoUid).child("loveUid").setValue(lover_uid);

        //the number on likes
        int likesTotal=love + likes;

        likesView.setText("    "+likesTotal+" Likes");


    }



    //rating in percent: a love counts two points, a like one, a dislike none.
    //a video with enough votes but a rating below the minimum goes private
    private void rating(int votesLove,int votesLiked,int votesDeleted,String videoReff){


        // Worked example: 3 loves, 2 likes and 1 dislike give a total of 6, a denominator of 12
        // and a numerator of 2 + 6 = 8. Integer division gives 800 / 12 = 66. With
        // minNumberOfPeople 5 and minRating 70, the checks 6 >= 5 and 66 < 70 both hold, so the
        // video goes private.
        int votesTotal=votesLove+votesLiked+votesDeleted;

        int denominator=votesTotal * 2;
        int numerator=(votesLiked * 1) + (votesLove * 2);
        int finalRating=0;
        // With zero votes nothing is written, and the stored rating keeps its previous value.
        if(denominator>0) {
             finalRating = numerator * 100 / denominator;

            // Until the rules arrive both thresholds are 0, so finalRating < 0 can never be true.
            // This method only ever sets "Private" and never sets the video back.
            if (votesTotal >= minNumberOfPeople && finalRating < minRating) {

                mDatabaseRef.child(videoReff).child("privacy").setValue("Private");

            }
            mDatabaseRef.child(videoReff).child("rating").setValue(finalRating+"");

             }




    }

    private void downloadVideo(String url){


        // The file name is "BJ_" followed by the current time in milliseconds, so each download
        // gets a distinct name with no extension.
        String Nametxt="BJ_"+System.currentTimeMillis();

        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("Downloading Video...");
        request.setDescription("Dowloading "+Nametxt);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved in the public Downloads directory of external storage.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,""+Nametxt);

        DownloadManager manager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        manager.enqueue(request);


        // The download is counted when the request is queued, whether or not the transfer later
        // completes.
        downloads++;
        mDatabaseRef.child(videoUid).child("downloads").setValue(downloads+"");

    }
    private void boring(){


    }

}
