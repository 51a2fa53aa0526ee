/*
 * Drives UploadVideoActivity under Robolectric from choosing a video to a stored post, checking
 * the duration label, the category rule and what lands in the Firebase database and Storage. A
 * clip reaches the activity either through the picker it opens when started from the main menu, or
 * through an ACTION_SEND share intent. The video helper writes a small file and registers its
 * duration with ShadowMediaPlayer, so the activity can read a length from it. After an upload,
 * checkUploaded reads the single Posts record and the files held by FirebaseStorage and checks
 * that they match.
 */
package com.renrevia.statussaverpro;

import static com.renrevia.statussaverpro.LinksTest.idle;
import static com.renrevia.statussaverpro.LinksTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.renrevia.statussaverpro.upload.UploadPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {
    /**
     * Content written into every test clip; checkUploaded compares the uploaded video file against
     * it byte for byte.
     */
    private static final byte[] BYTES = "clip bytes".getBytes();

    /** A video in the camera folder that plays for millis. */
    private static Uri video(int millis) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), BYTES);
        Uri uri = Uri.fromFile(file);
        // Without this registration the shadow player cannot open the file, which is what the
        // third test relies on; MediaInfo's second argument is the preparation delay, so the
        // duration is known at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return uri;
    }

    /** Picks the category (none when null), presses Upload and lets the uploads run. */
    private static void upload(UploadVideoActivity activity, String category) {
        Spinner spinner = activity.findViewById(R.id.video_categories_spinner);
        if (category != null) {
            // The position comes from the same string array the spinner shows, so the test follows
            // that array's order.
            spinner.setSelection(Arrays.asList(activity.getResources()
                    .getStringArray(R.array.video_categories)).indexOf(category));
        }
        activity.findViewById(R.id.button_upload).performClick();
        // Runs the work the click started, so the caller's assertions see the finished upload.
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The one Posts record, and the files that Storage keeps (the stand-in's store, read as is). */
    @SuppressWarnings("unchecked")
    private static DataSnapshot checkUploaded(String uid, String name, String category, String time)
            throws Exception {
        // Takes the first child, so the checks assume the upload wrote exactly one post.
        DataSnapshot post = read("Posts").getChildren().iterator().next();
        // The post is stored under a key equal to its own uid field.
        assertEquals(post.getKey(), post.child("uid").getValue(String.class));
        for (String[] field : new String[][] {{"category", category}, {"totalTime", time},
                {"uploaderUid", uid}, {"uploaderName", name}, {"mediaType", "Video"},
                {"privacy", "Public"}, {"likes", "0"}, {"loveUid", "<None>"}}) {
            // The field name is passed as the assertion message, so a failure names the field that
            // differs.
            assertEquals(field[0], field[1], post.child(field[0]).getValue(String.class));
        }
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                post.child("uploadedDate").getValue(String.class));
        // Only the shape of the time is checked, two digits for each part, since the exact second
        // cannot be predicted.
        assertTrue(post.child("uploadedTime").getValue(String.class).matches("\\d\\d:\\d\\d:\\d\\d"));
        // FirebaseStorage keeps uploaded content in a private map from path to bytes, and
        // reflection reads it directly.
        Field files = FirebaseStorage.class.getDeclaredField("files");
        files.setAccessible(true);
        Map<String, byte[]> stored = (Map<String, byte[]>) files.get(FirebaseStorage.getInstance());
        // Two files are expected: the video itself and its thumbnail.
        assertEquals(2, stored.size());
        for (Map.Entry<String, byte[]> file : stored.entrySet()) {
            // Each path must be /Posts/<category>/<digits>.<extension>, for example
            // /Posts/Comedy/123.mp4.
            assertTrue(file.getKey(), file.getKey().matches("/Posts/" + category + "/\\d+\\.\\w+"));
            boolean thumbnail = file.getKey().endsWith(".jpg");
            // Only the video's bytes are known in advance, because the thumbnail is generated from
            // the clip.
            if (!thumbnail) {
                assertArrayEquals(BYTES, file.getValue());
            }
            Task<Uri> url = FirebaseStorage.getInstance().getReference(file.getKey()).getDownloadUrl();
            // getDownloadUrl completes asynchronously, and getResult on an unfinished Task throws,
            // so the test idles before reading it.
            idle();
            assertEquals(url.getResult().toString(), post.child(thumbnail ? "thumbnail" : "url").getValue(String.class));
        }
        return post;
    }

    @Test
    public void requestVideoPicksAndUploadsWithACategory() throws Exception {
        // signIn returns the uid that the post's uploaderUid must equal.
        String uid = LinksTest.signIn("Eve");
        Uri clip = video(125_000);
        Main2Activity main = LinksTest.start();
        shadowOf(main).clickMenuItem(R.id.menu_request_video);
        // The activity is built from the intent the menu click started, so it receives the same
        // extras the app passes.
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();

        // When started without a shared video, the activity opens a content picker for videos by
        // itself.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(clip));
        idle();
        // 125_000 ms is 125 s, which is 2 min 5 s and shows as "02:05"; under an hour there is no
        // hours field.
        assertEquals("02:05", text(activity, R.id.video_time_view1));
        // Tapping the preview opens the fullscreen player on the same URI that was picked.
        activity.findViewById(R.id.image_view).performClick();
        Video2FullscreenActivity player = Robolectric.buildActivity(Video2FullscreenActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(clip.toString(),
                shadowOf((VideoView) player.findViewById(R.id.fullscreen_video)).getVideoURIString());

        upload(activity, null);
        // With no category chosen, the upload is refused with a toast and nothing is written to
        // Posts.
        assertEquals("Please Select The Category", ShadowToast.getTextOfLatestToast());
        assertNull(read("Posts").getValue(Object.class));

        upload(activity, "Comedy");
        // The progress label reads "100 %" once the upload has finished.
        assertEquals("100 %", text(activity, R.id.text_view_show_uploads));
        UploadPost post = checkUploaded(uid, "Eve", "Comedy", "02:05").getValue(UploadPost.class);

        // Watched from that record: the player plays the URL, and Download enqueues it.
        OnlineVideoPlayerActivity watch = Robolectric.buildActivity(OnlineVideoPlayerActivity.class,
                OnlineVideoTest.watch(post)).setup().get();
        idle();
        assertEquals(post.getUrl(),
                shadowOf((VideoView) watch.findViewById(R.id.online_videoView)).getVideoURIString());
        watch.findViewById(R.id.btn_download).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) watch.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download enqueued, which should be the post's video URL.
        assertEquals(post.getUrl(), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void sharedVideoUploadsTheSameWay() throws Exception {
        String uid = LinksTest.signIn("Fay");
        LinksTest.phone();
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, video(3_725_400));
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class, share).setup().get();
        idle();
        // 3_725_400 ms is 3725.4 s: 3600 s gives one hour and the remaining 125.4 s give 2 min 5
        // s, so the label reads "01:02:05" and the fraction of a second is dropped.
        assertEquals("01:02:05", text(activity, R.id.video_time_view1));
        // A shared video already has its URI, so no picker is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());

        upload(activity, "Music");
        checkUploaded(uid, "Fay", "Music", "01:02:05");
    }

    @Test
    public void sharedVideoThePlayerCannotOpenShowsNoTime() throws Exception {
        LinksTest.signIn("Gil");
        // This file is never registered with ShadowMediaPlayer, so the player cannot read a
        // duration from it.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/broken.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), BYTES);
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class, share).setup().get();
        idle();
        // When the duration cannot be read, the label is left empty rather than showing a time.
        assertEquals("", text(activity, R.id.video_time_view1));
    }
}
