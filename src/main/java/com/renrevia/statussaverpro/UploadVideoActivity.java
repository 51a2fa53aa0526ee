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

import androidx.appcompat.app.o;

import c.a.b.a.j.f;
import c.a.b.a.j.g;

import com.renrevia.statussaverpro.upload.UploadPost;
import com.renrevia.statussaverpro.upload.UploadUserProfile;
import com.bumptech.glide.l;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.p;
import com.google.firebase.database.c_2;
import com.google.firebase.database.d_2;
import com.google.firebase.database.g_2;
import com.google.firebase.database.v;
import com.google.firebase.storage.B;
import com.google.firebase.storage.J;
import com.google.firebase.storage.j;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

public class UploadVideoActivity extends o {
    private Spinner categories;
    private ImageView mImageView;
    private EditText mDescription;
    private ProgressBar mProgressBar;
    private Button mButtonUpload;
    private TextView mTextViewShowUploads;

    private String Hours;
    private static final int PICK_IMAGE_REQUEST = 1;

    private String country;

    private int PICK_IMAGE_INTENT = 20;


    /**
     * Static, so the last picked Uri is shared by every instance and by playVideo.
     */
    private static Uri mImageUri;
    private Bitmap thumbnail;

    private g_2 mDatabaseRef;
    private j mStorageRef;
    private B mUploadTask;

    private TextView timeView;
    /**
     * Opens PhoneAuthActivity and closes this screen when there is no user, when r() is null or
     * empty, or when reading r() throws.
     */
    FirebaseAuth.a_2 authListener = new FirebaseAuth.a_2() {
        @SuppressLint("SetTextI18n")
        public void onAuthStateChanged(FirebaseAuth auth) {
            p user = auth.a();
            if (user == null) {
                startActivity(new Intent(UploadVideoActivity.this, PhoneAuthActivity.class));
                finish();
            } else {
                try {
                    if (user.r() == null || user.r() == null || user.r().isEmpty()) {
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
    private p user;

    private String getFileExtension(Uri uri) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
    }

    /**
     * Formats the duration of the video at mImageUri, so mImageUri must be set first. Milliseconds
     * are truncated to whole seconds: 3725400 ms gives 3725 s, which is 1 h 2 min 5 s, shown as
     * "01:02:05". Each call also overwrites the Hours field.
     */
    private String getTotalTime() {
        long seconds;
        MediaPlayer mp = MediaPlayer.create(UploadVideoActivity.this, UploadVideoActivity.mImageUri);
        int duration = mp.getDuration();
        mp.release();
        seconds = TimeUnit.MILLISECONDS.toSeconds((long) duration);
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
        // Under one hour the hours field is dropped, so 125000 ms gives "02:05".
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

        user = FirebaseAuth.getInstance().a();


        Intent intent = getIntent();
        String action = intent.getAction();

        // A share intent supplies the video directly and registers the auth listener. Otherwise
        // the user is sent to the picker.
        if (Intent.ACTION_SEND.equals(action)) {
                FirebaseAuth.getInstance().a(authListener);

                startActivityForResult1(intent, PICK_IMAGE_INTENT);


        } else {
            openFileChooser();
        }

        mTextViewShowUploads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UploadVideoActivity.mImageUri != null) {
                    Intent fullscreenIntent = new Intent(UploadVideoActivity.this.getApplicationContext(), Video2FullscreenActivity.class);
                    // Only the Uri carries data. The other extras are sent empty.
                    fullscreenIntent.putExtra("link", UploadVideoActivity.mImageUri);
                    fullscreenIntent.putExtra("title", "");
                    fullscreenIntent.putExtra("description", "");
                    fullscreenIntent.putExtra("channel_title", "");
                    fullscreenIntent.putExtra("video_views", "");
                    startActivity(fullscreenIntent);
                }
            }
        });

        // Scans every UserAccounts entry. For the entry whose key equals v() of the current user,
        // b() is called on the auth instance when the status is not "Active", and country is
        // copied for the post's visibleIn field.
        com.google.firebase.database.j.a().a("UserAccounts").a(new v() {
            public void onCancelled(d_2 databaseError) {
            }

            public void onDataChange(c_2 dataSnapshot) {
                for (c_2 singleSnapshot : dataSnapshot.a()) {
                    UploadUserProfile upload = singleSnapshot.a(UploadUserProfile.class);
                    upload.setKey(singleSnapshot.b());
                    if (FirebaseAuth.getInstance().a() != null) {
                        if (upload.getKey().equals(FirebaseAuth.getInstance().a().v()) && !upload.getStatus().equals("Active")) {
                            FirebaseAuth.getInstance().b();
                        }
                        if (upload.getKey().equals(FirebaseAuth.getInstance().a().v())) {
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
        // A cancelled pick or an empty result leaves the previous Uri and preview unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            mImageUri = data.getData();
            mImageView.setImageBitmap(null);

            ((l) ((l) ((l) com.bumptech.glide.b_2.a(UploadVideoActivity.this)
                    .a(UploadVideoActivity.mImageUri)
                    .a(false))
                    .c())
                    .b())
                    .a(mImageView);
            timeView.setText(getTotalTime());

        }
    }

    /**
     * Plays the last picked Uri from any caller.
     */
    public static void playVideo(VideoView videoView){
        videoView.setVideoURI(mImageUri);
        videoView.getDuration();
    }

    private void startActivityForResult1(Intent intent, int PICK_IMAGE_INTENT) {
        // The parameter shadows the field of the same name, so the field is read through this.
        // Only request code 20 takes the Uri from EXTRA_STREAM.
        if(PICK_IMAGE_INTENT == this.PICK_IMAGE_INTENT){
            UploadVideoActivity.mImageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            mImageView.setImageBitmap(null);

            // Shared videos are previewed at 640 by 360.
            final int getTargetSize = 360;
            ((l) ((l) com.bumptech.glide.b_2.a(UploadVideoActivity.this)
                    .a(UploadVideoActivity.mImageUri)
                    .a(false))
                    .a(640,getTargetSize))
                    .a(mImageView);

            timeView.setText(getTotalTime());

        }
    }
    private void uploadFile() {
        // Any selected entry whose text contains "Choose" counts as no category chosen.
        if(categories.getSelectedItem().toString().contains("Choose")){
            Toast.makeText(this, "Please Select The Category", Toast.LENGTH_LONG).show();

        }
        else if (UploadVideoActivity.mImageUri != null) {

            findViewById(R.id.progress2).setVisibility(View.VISIBLE);

            // Names the upload "<millis>.<ext>", with the extension taken from the content type,
            // for example video/mp4 gives mp4.
            j fileReference = this.mStorageRef.a(System.currentTimeMillis() + "." + getFileExtension(UploadVideoActivity.mImageUri));
            B uploadTask = fileReference.a(UploadVideoActivity.mImageUri);
            uploadTask.a_10(new g<J.a_2>() {
                public void onSuccess(J.a_2 taskSnapshot) {
                    // Clears the bar half a second after the video upload succeeds.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            UploadVideoActivity.this.mProgressBar.setProgress(0);
                        }
                    }, 500);

                    // The thumbnail upload starts only after the video upload succeeds, and the
                    // Posts record is written only after the thumbnail succeeds. A failure at
                    // either step writes no record.
                    UploadVideoActivity.this.uploadThumNail("");

                    if (UploadVideoActivity.this.mUploadTask.e()) {
                        Toast.makeText(UploadVideoActivity.this, "UploadVideo successful", Toast.LENGTH_LONG).show();

                    }

                }
            });

            uploadTask.a_9(new f() {
                        public void onFailure(Exception e) {
                            Toast.makeText(UploadVideoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
            uploadTask.a(new com.google.firebase.storage.f<J.a_2>() {
                public void onProgress(J.a_2 taskSnapshot) {
                    // Ratio of b() to c() scaled to 0–100 and truncated, so 1 of 3 shows "33 %".
                    double progress = (100.0d * ((double) taskSnapshot.b())) / ((double) taskSnapshot.c());
                    UploadVideoActivity.this.mTextViewShowUploads.setText(((int) progress)+" %");

                    UploadVideoActivity.this.mProgressBar.setProgress((int) progress);
                    findViewById(R.id.progress).setVisibility(View.VISIBLE);
                }
            });
            // Stored after the listeners are attached. The in-progress checks in the menu and
            // button handlers read it.
            this.mUploadTask = uploadTask;
            return;


        } else {
            Toast.makeText(this, "No file selected", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Encodes whatever mImageView currently draws as a JPEG at quality 100 and stores it as
     * "<millis>.jpg". vURL becomes the record's url field.
     */
    private void uploadThumNail(final String vURL) {
        mImageView = findViewById(R.id.image_view);
        // Get the data from an ImageView as bytes
        mImageView.setDrawingCacheEnabled(true);
        mImageView.buildDrawingCache();
        Bitmap bitmap = mImageView.getDrawingCache();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();



        j fileReference = this.mStorageRef.a(System.currentTimeMillis() + ".jpg");
        B uploadTask = fileReference.a(data);
        uploadTask.a_9(new f() {
            public void onFailure(Exception exception) {
            }
        });

        uploadTask.a_10(new g<J.a_2>() {
            public void onSuccess(J.a_2 taskSnapshot) {
                String str = vURL;

                getTotalTime();


                File file = new File(String.valueOf(UploadVideoActivity.mImageUri));

                // The same uploadId is used as the record's uid and as its child key, so the two
                // match.
                String uploadId = UploadVideoActivity.this.mDatabaseRef.e().c();
                UploadPost upload = new UploadPost();

                upload.setUrl(str);
                upload.setFileName(file.getName());
                upload.setUploaderName(UploadVideoActivity.this.user.r());
                upload.setUploaderEmail(UploadVideoActivity.this.user.s());
                upload.setTotalTime(getTotalTime());
                // New posts start with "0" counters and "<None>" uid lists.
                upload.setLikes("0");
                upload.setComments("0");
                upload.setDownloads("0");
                upload.setUid(uploadId);
                upload.setLikerUid("None");
                upload.setDescription(UploadVideoActivity.this.mDescription.getText().toString());
                upload.setThumbnail("");
                upload.setRating("0");
                upload.setPrivacy("Public");
                upload.setStatus("Visible To All Users");
                upload.setUploadedDate("date");

                upload.setViews("0");
                upload.setDeletes("0");

                upload.setDeleterUid("<None>");
                upload.setLove("0");
                upload.setLoveUid("<None>");
                upload.setNotificationUid("<None>");

                upload.setCategory(categories.getSelectedItem().toString());
                upload.setUploaderUid(FirebaseAuth.getInstance().a().v());
                upload.setCheckedBy("<None>");
                upload.setNudityReports("0");
                upload.setNudityReporter("<None>");
                upload.setHarassmentReports("0");
                upload.setHarassmentReporter("<None>");
                upload.setViolenceReports("0");
                upload.setViolenceReporter("<None>");
                // country is filled in asynchronously by the UserAccounts listener in onCreate.
                upload.setVisibleIn("<" + country + ">");
                upload.setMediaType("Video");
                upload.setUploadedTime("");

                UploadVideoActivity.this.mDatabaseRef.a(uploadId).a(upload);

                findViewById(R.id.progress2).setVisibility(View.INVISIBLE);
            }
        });


    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_upload) {
            // A new upload starts only when no task exists or j() is false. Otherwise a toast is
            // shown.
            if (this.mUploadTask == null || !this.mUploadTask.j()) {

                // The storage and database references are assigned here, just before uploadFile,
                // because both upload methods read them. The menu path stores under
                // Videos/<category>.
                this.mStorageRef = com.google.firebase.storage.c_2.c().a("Videos").a(categories.getSelectedItem().toString());
                this.mDatabaseRef = com.google.firebase.database.j.a().a("Posts");
                uploadFile();
            } else {
                Toast.makeText(this, "UploadVideo in progress", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    public void sendVideo(View view) {
        if (this.mUploadTask == null || !this.mUploadTask.j()) {

            // The button path stores under Posts/<category>. Both paths write the record to Posts.
            this.mStorageRef = com.google.firebase.storage.c_2.c().a("Posts").a(categories.getSelectedItem().toString());
            this.mDatabaseRef = com.google.firebase.database.j.a().a("Posts");
            uploadFile();
        } else {
            Toast.makeText(this, "UploadVideo in progress", Toast.LENGTH_SHORT).show();
        }

    }
}
