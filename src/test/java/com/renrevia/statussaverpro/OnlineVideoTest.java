/*
 * Robolectric test of the online video player against the Firebase Realtime Database. A post
 * record is written under Posts, and the player is opened with the extras a list click sends. Each
 * tap is then checked by reading the record back through LinksTest.read. idle() follows every
 * action so that database writes and listeners finish before the read. The single test is one
 * ordered story: each step starts from the record the previous step left. Reordering the steps
 * would change every expected count, list and rating.
 */
package com.renrevia.statussaverpro;

import static com.renrevia.statussaverpro.LinksTest.idle;
import static com.renrevia.statussaverpro.LinksTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrevia.statussaverpro.upload.UploadPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OnlineVideoTest {
    /**
     * The same URL is stored in the post, passed in the intent, registered with ShadowMediaPlayer
     * and expected on the download request.
     */
    static final String URL = "https://videos.example/clip.mp4";

    /** A Posts record as UploadVideoActivity writes it, since seen three times and reported nine times for nudity. */
    private static UploadPost posted(String key) {
        // Counters are held as strings. Each uid list starts as "<None>", and the app appends
        // "<uid>" for each user, as the later likerUid asserts show.
        UploadPost post = new UploadPost();
        post.setUid(key);
        post.setUrl(URL);
        post.setUploaderUid("uploader1");
        post.setUploaderName("Dee");
        post.setDescription("Sunset");
        post.setViews("3");
        post.setLikerUid("<None>");
        post.setLoveUid("<None>");
        post.setDeleterUid("<None>");
        post.setNotificationUid("<None>");
        post.setNudityReporter("<None>");
        post.setViolenceReporter("<None>");
        post.setHarassmentReporter("<None>");
        post.setLikes("0");
        post.setLove("0");
        post.setDeletes("0");
        post.setDownloads("0");
        // Nine nudity reports leave the post one short of the tenth report, which the test expects
        // to remove the uploader.
        post.setNudityReports("9");
        post.setViolenceReports("0");
        post.setHarassmentReports("0");
        return post;
    }

    /** The extras of VideosFragment.OnVideoClick for a post. */
    static Intent watch(UploadPost p) {
        // Every extra is a string taken from the post. data_ref names the database node the player
        // updates, here Posts, and video_uid gives the record's key under it.
        return new Intent(RuntimeEnvironment.getApplication(), OnlineVideoPlayerActivity.class)
                .putExtra("author", p.getUploaderName()).putExtra("link", p.getUrl()).putExtra("title", "")
                .putExtra("description", p.getDescription()).putExtra("channel_title", p.getUploaderName())
                .putExtra("video_views", p.getViews()).putExtra("video_uid", p.getUid())
                .putExtra("data_ref", "Posts").putExtra("likes", p.getLikes())
                .putExtra("liker_uid", p.getLikerUid()).putExtra("love", p.getLove())
                .putExtra("lover_uid", p.getLoveUid()).putExtra("deletes", p.getDeletes())
                .putExtra("delete_uid", p.getDeleterUid()).putExtra("notification_uid", p.getNotificationUid())
                .putExtra("downloads", p.getDownloads())
                .putExtra("nudity_uid", p.getNudityReporter()).putExtra("nudity_report", p.getNudityReports())
                .putExtra("violence_uid", p.getViolenceReporter()).putExtra("violence_report", p.getViolenceReports())
                .putExtra("harassment_uid", p.getHarassmentReporter())
                .putExtra("harassment_report", p.getHarassmentReports())
                .putExtra("uploader_uid", p.getUploaderUid());
    }

    private static String field(DataSnapshot post, String name) {
        // Returns null when the child is absent, which the privacy assertion relies on.
        return post.child(name).getValue(String.class);
    }

    @Test
    public void watchReactReportAndDownload() {
        // signIn returns the signed-in uid. That uid appears in the uid lists as "<uid>" after
        // "<None>".
        String me = LinksTest.signIn("Cy");
        LinksTest.phone();
        DatabaseReference posts = FirebaseDatabase.getInstance().getReference("Posts");
        // push() makes a unique child key. The same key becomes the record's uid and the intent's
        // video_uid, which ties the player to this record.
        String key = posts.push().getKey();
        posts.child(key).setValue(posted(key));
        // posted(key) is built again for the intent, so the extras match exactly what was written.
        OnlineVideoPlayerActivity activity = Robolectric.buildActivity(
                OnlineVideoPlayerActivity.class, watch(posted(key))).setup().get();
        idle();

        VideoView video = activity.findViewById(R.id.online_videoView);
        // The VideoView shadow records the URI given to it instead of streaming it.
        assertEquals(URL, shadowOf(video).getVideoURIString());
        // The label already reads 4 views from the stored 3. The stored count is only checked
        // after the player reports it is prepared.
        assertEquals("4 Views", ((TextView) activity.findViewById(R.id.playViews)).getText().toString());
        assertEquals("Sunset", ((TextView) activity.findViewById(R.id.playTitle)).getText().toString());
        assertEquals("Dee", ((TextView) activity.findViewById(R.id.playAuthor)).getText().toString());
        // Registering 60 s of media for the URL lets MediaPlayer.create succeed without a real
        // stream. The prepared listener is then invoked by hand, and after that views in the
        // database reads "4".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(60_000, 0));
        shadowOf(video).getOnPreparedListener().onPrepared(MediaPlayer.create(activity, Uri.parse(URL)));
        idle();
        assertEquals("4", field(read("Posts/" + key), "views"));

        TextView likes = activity.findViewById(R.id.likesView);
        // Per the asserts, medium, good and bad act as like, love and dislike. Here a like takes
        // likes from 0 to 1, appends "<uid>" to likerUid and sets rating to 50.
        activity.findViewById(R.id.medium).performClick();
        idle();
        DataSnapshot post = read("Posts/" + key);
        assertEquals("1", field(post, "likes"));
        assertEquals("<None><" + me + ">", field(post, "likerUid"));
        assertEquals("50", field(post, "rating"));
        assertEquals("1 Likes", likes.getText().toString().trim());

        activity.findViewById(R.id.good).performClick();   // love takes the like back
        idle();
        post = read("Posts/" + key);
        assertEquals("0", field(post, "likes"));
        assertEquals("<None>", field(post, "likerUid"));
        assertEquals("1", field(post, "love"));
        assertEquals("<None><" + me + ">", field(post, "loveUid"));
        // After a love, rating is 100 and privacy is still absent, so field() returns null.
        assertEquals("100", field(post, "rating"));
        assertNull(field(post, "privacy"));

        activity.findViewById(R.id.bad).performClick();    // dislike takes the love back
        idle();
        post = read("Posts/" + key);
        assertEquals("0", field(post, "love"));
        assertEquals("1", field(post, "deletes"));
        assertEquals("<None><" + me + ">", field(post, "deleterUid"));
        // After a dislike, rating drops to 0 and the post is marked Private. The likes label reads
        // 0 again.
        assertEquals("0", field(post, "rating"));
        assertEquals("Private", field(post, "privacy"));
        assertEquals("0 Likes", likes.getText().toString().trim());

        activity.findViewById(R.id.bad).performClick();    // a second dislike undoes it
        idle();
        post = read("Posts/" + key);
        // Undoing the dislike puts deletes back to "0" and the deleter list back to "<None>".
        assertEquals("0", field(post, "deletes"));
        assertEquals("<None>", field(post, "deleterUid"));

        // The delete button opens a report dialog whose items are picked by position. Per the
        // asserts, 1 files a violence report and 0 a nudity report.
        activity.findViewById(R.id.delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        post = read("Posts/" + key);
        assertEquals("1", field(post, "violenceReports"));
        assertEquals("<None><" + me + ">", field(post, "violenceReporter"));
        // The nudity count is untouched by the violence report and stays at the 9 set in posted().
        assertEquals("9", field(post, "nudityReports"));

        activity.findViewById(R.id.delete).performClick();   // the tenth nudity report removes the uploader
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        // The count goes from 9 to 10 and stays on the post. The uploader's status under
        // UserAccounts is set at the same time.
        assertEquals("10", field(read("Posts/" + key), "nudityReports"));
        assertEquals("Removed For Uploading Nudity Content",
                read("UserAccounts/uploader1/status").getValue(String.class));

        // storage not yet granted: Download asks, and downloads once the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, the click only asks for it, so no download request is made
        // yet.
        activity.findViewById(R.id.btn_download).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // The shadow records the permission request instead of showing a dialog. The test grants
        // those permissions and delivers the result itself with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // Only after the grant is the download enqueued, exactly once and for the post URL. The
        // downloads counter goes from "0" to "1".
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(URL, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("1", field(read("Posts/" + key), "downloads"));
    }
}
