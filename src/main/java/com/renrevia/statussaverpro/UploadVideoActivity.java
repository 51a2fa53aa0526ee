/*
 * Lets a signed-in user pick a video, either from a system chooser opened at start or from a
 * shared ACTION_SEND intent, and shows a preview frame and its duration. A later upload sends the
 * video to Firebase Storage, then a JPEG of the preview ImageView, then writes a Posts record in
 * the Realtime Database. The static mImageUri carries the picked video from onActivityResult or
 * handleSharedVideo to getTotalTime, playVideo and the upload steps. mStorageRef and mDatabaseRef
 * are set by onOptionsItemSelected or sendVideo just before uploadFile runs, which needs them.
 * country comes from a UserAccounts listener.
 */
package com.renrevia.statussaverpro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.renrevia.statussaverpro.upload.UploadPost;
import com.renrevia.statussaverpro.upload.UploadUserProfile;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UploadVideoActivity extends AppCompatActivity {
    private Spinner categories;
    private ImageView mImageView;
    private EditText mDescription;
    private ProgressBar mProgressBar;
    private Button mButtonUpload;
    private TextView mTextViewShowUploads;

    /**
     * Two-digit hour string written by each getTotalTime call and read only inside that method.
     */
    private String Hours;
    /**
     * Request code sent with the chooser intent and matched again in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    /**
     * Null until the UserAccounts listener finds the current user's entry; copied into visibleIn
     * when the post is built.
     */
    private String country;

    /**
     * Compared in handleSharedVideo with its argument; onCreate passes this same field, so the
     * check passes on that path.
     */
    private int PICK_IMAGE_INTENT = 20;


    /**
     * Static, so it is shared by all instances and by the static playVideo, and it keeps the last
     * picked video after the activity is gone.
     */
    private static Uri mImageUri;
    private Bitmap thumbnail;

    private DatabaseReference mDatabaseRef;
    private StorageReference mStorageRef;
    /**
     * Holds the most recent video upload so that a second upload can be refused while this one is
     * in progress.
     */
    private UploadTask mUploadTask;

    private TextView timeView;
    /**
     * Opens PhoneAuthActivity and closes this screen when there is no user, when getDisplayName() is null or
     * empty, or when reading getDisplayName() throws.
     */
    FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {
        @SuppressLint("SetTextI18n")
        public void onAuthStateChanged(FirebaseAuth auth) {
            FirebaseUser user = auth.getCurrentUser();
            if (user == null) {
                startActivity(new Intent(UploadVideoActivity.this, PhoneAuthActivity.class));
                finish();
            } else {
                try {
                    if (user.getDisplayName() == null || user.getDisplayName() == null || user.getDisplayName().isEmpty()) {
                        startActivity(new Intent(UploadVideoActivity.this, PhoneAuthActivity.class));
                        finish();
                    }
                } catch (Exception unused) {
                    startActivity(new Intent(UploadVideoActivity.this, PhoneAuthActivity.class));
                    finish();
                }
            }
        }
    };
    /**
     * Read once in onCreate; uploadThumNail takes the uploader's display name and email from this
     * copy.
     */
    private FirebaseUser user;

    /**
     * Looks up the content's MIME type and maps it to an extension, for example "video/mp4" to
     * "mp4"; the result becomes the suffix of the stored object name.
     */
    private String getFileExtension(Uri uri) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
    }

    /**
     * Formats the duration of the video at mImageUri, so mImageUri must be set first. Milliseconds
     * are truncated to whole seconds: 3725400 ms gives 3725 s, which is 1 h 2 min 5 s, shown as
     * "01:02:05". Each call also overwrites the Hours field. No Uri, or a video the player cannot
     * open, gives an empty time.
     */
    private String getTotalTime() {
        long seconds;
        // MediaPlayer.create returns null when it cannot prepare the source, which gives the empty
        // result below.
        MediaPlayer mp = UploadVideoActivity.mImageUri == null ? null : MediaPlayer.create(UploadVideoActivity.this, UploadVideoActivity.mImageUri);
        if (mp == null) {
            return "";
        }
        int duration = mp.getDuration();
        // The player is released as soon as the duration is read, because it is needed for nothing
        // else.
        mp.release();
        seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        int seconds2 = (int) (seconds % 60);

        if (hours < 10) {
            this.Hours = "0" + hours;
        } else {
            this.Hours = "" + hours;
        }
        String minString = minutes < 10 ? "0" + minutes : "" + minutes;
        String secString = seconds2 < 10 ? "0" + seconds2 : "" + seconds2;
        // Under one hour the hour field is dropped: 125 s is 2 min 5 s and shows as "02:05".
        return hours < 1 ? minString + ":" + secString : this.Hours + ":" + minString + ":" + secString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);

        mButtonUpload = findViewById(R.id.button_upload);
        mTextViewShowUploads = findViewById(R.id.text_view_show_uploads);
        mDescription = findViewById(R.id.edit_text_file_description);
        mImageView = findViewById(R.id.image_view);
        mProgressBar = findViewById(R.id.progress_bar);
        categories =  findViewById(R.id.video_categories_spinner);

        timeView = findViewById(R.id.video_time_view1);

        // The user is captured once here; later auth changes do not update this field.
        user = FirebaseAuth.getInstance().getCurrentUser();


        Intent intent = getIntent();
        String action = intent.getAction();

        // Only a shared-in launch registers the auth listener, so only that path redirects to
        // PhoneAuthActivity; the chooser path does not.
        if (Intent.ACTION_SEND.equals(action)) {
                FirebaseAuth.getInstance().addAuthStateListener(authListener);

                handleSharedVideo(intent, PICK_IMAGE_INTENT);


        } else {
            // The chooser opens as soon as the screen is created, and its result arrives in
            // onActivityResult.
            openFileChooser();
        }

        mTextViewShowUploads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tap does nothing until a video is set; the Uri goes as the Parcelable "link"
                // extra, with blank title and metadata.
                if (UploadVideoActivity.mImageUri != null) {
                    Intent fullscreenIntent = new Intent(UploadVideoActivity.this.getApplicationContext(), Video2FullscreenActivity.class);
                    fullscreenIntent.putExtra("link", UploadVideoActivity.mImageUri);
                    fullscreenIntent.putExtra("title", "");
                    fullscreenIntent.putExtra("description", "");
                    fullscreenIntent.putExtra("channel_title", "");
                    fullscreenIntent.putExtra("video_views", "");
                    startActivity(fullscreenIntent);
                }
            }
        });

        // Scans every UserAccounts entry. For the entry whose key equals getUid() of the current user,
        // signOut() is called on the auth instance when the status is not "Active", and country is
        // copied for the post's visibleIn field.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("UserAccounts").addValueEventListener(new ValueEventListener() {
            public void onCancelled(DatabaseError databaseError) {
            }

            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                    UploadUserProfile upload = singleSnapshot.getValue(UploadUserProfile.class);
                    // The key is taken from the snapshot key and compared below with the current
                    // user's uid.
                    upload.setKey(singleSnapshot.getKey());
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        if (upload.getKey().equals(FirebaseAuth.getInstance().getCurrentUser().getUid()) && !upload.getStatus().equals("Active")) {
                            FirebaseAuth.getInstance().signOut();
                        }
                        if (upload.getKey().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            country = upload.getCountry();

                        }
                    }
                }
            }
        });

    }

    private void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves mImageUri and the preview as they were.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            mImageUri = data.getData();
            // The old frame is cleared before Glide loads the first frame of the new video.
            mImageView.setImageBitmap(null);

            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(UploadVideoActivity.this)
                    .load(UploadVideoActivity.mImageUri)
                    .skipMemoryCache(false))
                    .centerCrop())
                    .dontAnimate())
                    .into(mImageView);
            // Runs after mImageUri is assigned, because getTotalTime reads the static field.
            timeView.setText(getTotalTime());

        }
    }

    /**
     * Plays whatever video is in the shared static Uri; the duration read below is discarded.
     */
    public static void playVideo(VideoView videoView){
        videoView.setVideoURI(mImageUri);
        videoView.getDuration();
    }

    /**
     * The shared Uri comes from EXTRA_STREAM and the preview is sized to 640 by 360. The ImageView
     * content set here is what uploadThumNail later captures.
     */
    private void handleSharedVideo(Intent intent, int PICK_IMAGE_INTENT) {
        if(PICK_IMAGE_INTENT == this.PICK_IMAGE_INTENT){
            UploadVideoActivity.mImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            mImageView.setImageBitmap(null);

            final int targetHeight = 360;
            ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(UploadVideoActivity.this)
                    .load(UploadVideoActivity.mImageUri)
                    .skipMemoryCache(false))
                    .override(640,targetHeight))
                    .into(mImageView);

            timeView.setText(getTotalTime());

        }
    }
    private void uploadFile() {
        // The spinner's placeholder entry contains "Choose", so the upload is blocked until a real
        // category is picked.
        if(categories.getSelectedItem().toString().contains("Choose")){
            Toast.makeText(this, "Please Select The Category", Toast.LENGTH_LONG).show();

        }
        else if (UploadVideoActivity.mImageUri != null) {

            findViewById(R.id.progress2).setVisibility(View.VISIBLE);

            // The object name is the current time in milliseconds plus the video's extension, such
            // as "<millis>.mp4", under the category folder chosen by the caller.
            StorageReference fileReference = this.mStorageRef.child(System.currentTimeMillis() + "." + getFileExtension(UploadVideoActivity.mImageUri));
            UploadTask uploadTask = fileReference.putFile(UploadVideoActivity.mImageUri);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The progress bar is reset to zero half a second after success.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            UploadVideoActivity.this.mProgressBar.setProgress(0);
                        }
                    }, 500);

                    // The thumbnail upload starts only after the video upload succeeds and its
                    // download URL is known, and the Posts record, with that URL, is written only
                    // after the thumbnail succeeds. A failure at any step writes no record.
                    fileReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        public void onSuccess(Uri uri) {
                            UploadVideoActivity.this.uploadThumNail(uri.toString());
                        }
                    });

                    // mUploadTask is assigned at the end of uploadFile, right after the listeners
                    // are attached and before this callback runs, so here it refers to this same
                    // task.
                    if (UploadVideoActivity.this.mUploadTask.isSuccessful()) {
                        Toast.makeText(UploadVideoActivity.this, "UploadVideo successful", Toast.LENGTH_LONG).show();

                    }

                }
            });

            // On failure the message is shown and the spinner is hidden; the thumbnail and record
            // steps never start.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                        public void onFailure(Exception e) {
                            Toast.makeText(UploadVideoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            findViewById(R.id.progress2).setVisibility(View.INVISIBLE);
                        }
                    });
            uploadTask.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Ratio of getBytesTransferred() to getTotalByteCount() scaled to 0–100 and truncated, so 1 of 3 shows "33 %".
                    double progress = (100.0d * ((double) taskSnapshot.getBytesTransferred())) / ((double) taskSnapshot.getTotalByteCount());
                    UploadVideoActivity.this.mTextViewShowUploads.setText(((int) progress)+" %");

                    // The same truncated percentage drives both the text and the progress bar.
                    UploadVideoActivity.this.mProgressBar.setProgress((int) progress);
                    findViewById(R.id.progress).setVisibility(View.VISIBLE);
                }
            });
            // Stored so that onOptionsItemSelected and sendVideo can refuse a new upload while
            // this one is in progress.
            this.mUploadTask = uploadTask;
            return;


        } else {
            Toast.makeText(this, "No file selected", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The thumbnail is whatever the preview ImageView currently shows, taken from its drawing
     * cache and compressed to JPEG at quality 100.
     */
    private void uploadThumNail(final String vURL) {
        // The view is looked up again from the layout before its drawing cache is read.
        mImageView = findViewById(R.id.image_view);
        // Get the data from an ImageView as bytes
        mImageView.setDrawingCacheEnabled(true);
        mImageView.buildDrawingCache();
        Bitmap bitmap = mImageView.getDrawingCache();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();



        // The thumbnail goes into the same storage folder as the video, named with the current
        // milliseconds and ".jpg".
        StorageReference fileReference = this.mStorageRef.child(System.currentTimeMillis() + ".jpg");
        UploadTask uploadTask = fileReference.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception exception) {
                Toast.makeText(UploadVideoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                findViewById(R.id.progress2).setVisibility(View.INVISIBLE);
            }
        });

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // This call's result is discarded; the duration actually stored comes from the
                // call a few lines below.
                getTotalTime();


                File file = new File(String.valueOf(UploadVideoActivity.mImageUri));

                // push() makes a new child key on the client; the same key names the record and
                // fills its uid field.
                String uploadId = UploadVideoActivity.this.mDatabaseRef.push().getKey();
                UploadPost upload = new UploadPost();

                upload.setUrl(vURL);
                upload.setFileName(file.getName());
                upload.setUploaderName(UploadVideoActivity.this.user.getDisplayName());
                upload.setUploaderEmail(UploadVideoActivity.this.user.getEmail());
                upload.setTotalTime(getTotalTime());
                upload.setLikes("0");
                upload.setComments("0");
                upload.setDownloads("0");
                upload.setUid(uploadId);
                upload.setLikerUid("None");
                upload.setDescription(UploadVideoActivity.this.mDescription.getText().toString());
                // Starts empty and is filled by the download-URL listener after the record is
                // written.
                upload.setThumbnail("");
                upload.setRating("0");
                upload.setPrivacy("Public");
                upload.setStatus("Visible To All Users");
                Date uploaded = new Date();
                // Date and time come from the same Date, so the two fields always describe one
                // moment in the device's default time zone.
                upload.setUploadedDate(new SimpleDateFormat("yyyy-MM-dd").format(uploaded));

                upload.setViews("0");
                upload.setDeletes("0");

                upload.setDeleterUid("<None>");
                upload.setLove("0");
                upload.setLoveUid("<None>");
                upload.setNotificationUid("<None>");

                upload.setCategory(categories.getSelectedItem().toString());
                upload.setUploaderUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                upload.setCheckedBy("<None>");
                upload.setNudityReports("0");
                upload.setNudityReporter("<None>");
                upload.setHarassmentReports("0");
                upload.setHarassmentReporter("<None>");
                upload.setViolenceReports("0");
                upload.setViolenceReporter("<None>");
                // The country is wrapped in angle brackets, so "India" becomes "<India>".
                upload.setVisibleIn("<" + country + ">");
                upload.setMediaType("Video");
                upload.setUploadedTime(new SimpleDateFormat("HH:mm:ss").format(uploaded));

                // The record is written before the thumbnail URL is known, so it exists for a
                // while with an empty thumbnail field.
                UploadVideoActivity.this.mDatabaseRef.child(uploadId).setValue(upload);
                // The thumbnail's own download URL fills the record's thumbnail field once known.
                fileReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    public void onSuccess(Uri uri) {
                        UploadVideoActivity.this.mDatabaseRef.child(uploadId).child("thumbnail").setValue(uri.toString());
                    }
                });

                // The spinner is hidden once the write has been started, without waiting for it or
                // for the thumbnail URL to finish.
                findViewById(R.id.progress2).setVisibility(View.INVISIBLE);
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onCreate for shared-in launches.
        FirebaseAuth.getInstance().removeAuthStateListener(authListener);
    }

    /**
     * Adds the upload menu whose item is handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_upload) {
            // A new upload starts only when no task exists or isInProgress() is false. Otherwise a toast is
            // shown.
            if (this.mUploadTask == null || !this.mUploadTask.isInProgress()) {

                // The references are rebuilt on each tap, so the storage folder is Videos followed
                // by the category chosen at that moment.
                this.mStorageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference("Videos").child(categories.getSelectedItem().toString());
                this.mDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("Posts");
                uploadFile();
            } else {
                Toast.makeText(this, "UploadVideo in progress", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Same guard and flow as the menu item, but the storage root is Posts instead of Videos; the
     * View parameter lets it serve as a click handler.
     */
    public void sendVideo(View view) {
        if (this.mUploadTask == null || !this.mUploadTask.isInProgress()) {

            this.mStorageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference("Posts").child(categories.getSelectedItem().toString());
            this.mDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("Posts");
            uploadFile();
        } else {
            Toast.makeText(this, "UploadVideo in progress", Toast.LENGTH_SHORT).show();
        }

    }
}
