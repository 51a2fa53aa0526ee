/*
 * Lists status files from the hidden WhatsApp/Media/.Statuses folder, keeping only names that end
 * in .mp4, .gif, .3gp or .mpg, newest first, each marked "Save". Tapping the download button
 * copies the file into the WhatsApp Statuses folder, asks the media scanner to index it, and
 * stores the current time under the "saved" key of the shared "preferenceName" file.
 * WaSavedFragment listens for that write and refreshes its list. populateView rebuilds mUploads
 * and a fresh StatusAdapter on creation, on pull-to-refresh, when permission is granted, and on
 * any preference change other than "saved". The share button and the viewer both read the hidden
 * folder through path.
 */
package com.renrevia.statussaverpro.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.renrevia.statussaverpro.ImageViewActivity;
import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.adapter.StatusAdapter;
import com.renrevia.statussaverpro.upload.UploadStatus;
import com.google.android.gms.ads.AdView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener handed to each StatusAdapter that populateView builds.
 */
public class WaVideosFragment extends Fragment implements StatusAdapter.OnItemListener {
    private static final int MY_PERMISSION_REQUEST = 1;
    private static final String TAG = "WaVideosFragment";
    /**
     * Same file name as in WaSavedFragment, which is how a save made here reaches that fragment's
     * listener.
     */
    public static final String myPref = "preferenceName";
    private String action;
    private SharedPreferences.Editor editor;
    /**
     * Save folder, which differs from path: copies go from the hidden statuses folder into
     * WhatsApp Statuses.
     */
    private String fileDestination;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private AdView mAdView;
    private StatusAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with the adapter; positions reported to OnStatusClick index it directly.
     */
    private List<UploadStatus> mUploads;
    /**
     * The hidden statuses folder, used for listing, sharing and the viewer.
     */
    String path;
    private SharedPreferences sp;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<UploadStatus> timeTableUploads;
    private int PERMISION_REQUEST_CODE = 1000;

    /**
     * Creates fileDestination if it is absent. mkdir makes one level only, so the external storage
     * root must exist; its result is not checked.
     */
    private void generateStorage() {
        File file = new File(this.fileDestination);
        if (file.exists()) {
            return;
        }
        file.mkdir();
    }

    /**
     * Maps the content type the resolver reports for uri to a file extension through the platform
     * MIME table.
     */
    private String getFileExtension(Uri uri) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(getContext().getContentResolver().getType(uri));
    }

    public static WaVideosFragment newInstance() {
        return new WaVideosFragment();
    }

    /**
     * Rebuilds mUploads from folderPath and installs a new adapter. Only the literals "statuses"
     * and "saved" do anything. An exception after the list has been cleared, such as the one from
     * listFiles returning null for a missing folder, leaves the list empty and the adapter told so.
     */
    private void populateView(String folderPath, String mode) {
        // swipeRefreshLayout is still null during both calls from onCreateView, which is why it is
        // checked.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        try {
            // Reference comparison: a mode matches only when it is the same interned literal, as
            // it is for every caller in this class.
            if (mode == "statuses" || mode == "saved") {
                this.mUploads.clear();
                Log.d("Files", "path " + folderPath);
                File[] files = new File(folderPath).listFiles();
                // files is null for a missing or unreadable folder, so .length throws into the
                // catch and the list stays cleared.
                for (int i = 0; i < files.length; i++) {
                    Log.d("Files", "FileNames " + files[i].getName());
                    Uri fileUri = Uri.fromFile(new File(folderPath, files[i].getName()));
                    File destinationFile = new File(this.fileDestination + "/" + files[i]);
                    Date date = new Date(files[i].lastModified());
                    // The filter is case-sensitive: "b.mp4" is listed, while "B.MP4" and "a.jpg"
                    // are skipped and add nothing.
                    if (mode == "statuses") {
                        // only video and animation files are listed here
                        if (files[i].getName().endsWith(".mp4") || files[i].getName().endsWith(".gif") || files[i].getName().endsWith(".3gp") || files[i].getName().endsWith(".mpg")) {
                            this.mUploads.add(new UploadStatus(files[i].getName(), files[i].getPath(), "Save", date));
                        }
                    } else {
                        // Every call in this class passes "statuses", so this "Delete" branch is
                        // not reached from here.
                        this.mUploads.add(new UploadStatus(files[i].getName(), files[i].getPath(), "Delete", date));
                    }
                    Log.d("Files", "File Path " + files[i].getPath());
                    Log.d("Files", "File Path " + files[i].getParentFile());
                    Log.d("Files", "File Path " + files[i].getAbsolutePath());
                    Log.d("Files", "date " + date);
                    SwipeRefreshLayout refreshLayout = this.swipeRefreshLayout;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                // Sorts oldest to newest by last-modified time, and the reverse below gives newest
                // first: dates 10, 30, 20 become 10, 20, 30, then 30, 20, 10.
                Collections.sort(this.mUploads, new Comparator<UploadStatus>() {
                    @Override
                    public int compare(UploadStatus first, UploadStatus second) {
                        return first.getModifDate().compareTo(second.getModifDate());
                    }
                });
                // newest first
                Collections.reverse(this.mUploads);
                this.mRecyclerView.setHasFixedSize(true);
                // getPreferenceValue reads the sp field, which onCreateView assigns only after its
                // first populateView call; that earlier call ends in the catch here, and the later
                // call made after sp is set builds the view. One column for "list", two otherwise.
                if (getPreferenceValue("view_style").equals("list")) {
                    this.mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
                } else {
                    this.mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                }
                // Each rebuild installs a new adapter over the same mUploads list.
                this.mAdapter = new StatusAdapter(this.mUploads, this, getContext());
                this.mRecyclerView.setAdapter(this.mAdapter);
                this.mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // a folder that is missing or can't be read lists nothing: show the cleared list
            if (this.mAdapter != null) {
                this.mAdapter.notifyDataSetChanged();
            }
        } finally {
            // stop the refresh indicator also when no file was found
            if (this.swipeRefreshLayout != null) {
                this.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Makes sure the save folder exists, then copies; an IOException is only logged.
     */
    private void saveImage(String sourcePath, String fileName) {
        generateStorage();
        try {
            copyFile(sourcePath, this.fileDestination, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the copied file so gallery apps can see it; the callback
     * only logs the path and URI.
     */
    private void scanFile(String filePath) {
        MediaScannerConnection.scanFile(getContext(), new String[]{filePath.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + scannedPath + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    private void shareImage(String folder, String fileName) {
        // Content URI for fileName inside the hidden statuses folder, using the package name plus
        // ".fileprovider" as the FileProvider authority.
        Uri uriForFile = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", new File(this.path, fileName));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType((fileName.toLowerCase().endsWith(".mp4") || fileName.toLowerCase().endsWith(".mpg") || fileName.toLowerCase().endsWith(".3gp")) ? "video/*" : "image/*");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        intent.putExtra("android.intent.extra.TEXT", "");
        intent.putExtra("android.intent.extra.STREAM", uriForFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If starting the chooser throws, the user gets a toast instead.
            startActivity(Intent.createChooser(intent, "Share With"));
        } catch (Exception e) {
            Toast.makeText(getContext(), "No Sharing App Found !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnStatusClick(final int position, View view) {
        // Dispatches on the tapped child view: the download button deletes or saves depending on
        // the row's action, the share button shares, the thumbnail opens the viewer, and other ids
        // are ignored.
        int id = view.getId();
        if (id == R.id.btn_download_image) {
            // Rows built in "statuses" mode carry "Save", so the download button copies them; the
            // delete dialog applies only to rows marked "Delete", compared ignoring case.
            if (this.mUploads.get(position).getAction().toLowerCase().equals("delete")) {
                final File file = new File(this.mUploads.get(position).getImageUrl());
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are You Sure You Want To Delete This File?");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The file is removed before the row, so if forceDelete throws, the
                            // list and adapter stay as they were and the error is only logged.
                            FileUtils.forceDelete(file);
                            WaVideosFragment.this.mUploads.remove(position);
                            WaVideosFragment.this.mAdapter.notifyItemRemoved(position);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.create();
                builder.show();
                return;
            }
            // Copies the status out of the hidden folder; the row stays because its source file is
            // left in place.
            saveImage(this.mUploads.get(position).getImageUrl(), this.mUploads.get(position).getName());
        } else if (id != R.id.btn_share_image) {
            if (id != R.id.image_view_upload) {
                return;
            }
            Uri uriFromFile = Uri.fromFile(new File(this.mUploads.get(position).getImageUrl()));
            String imageUrl = this.mUploads.get(position).getImageUrl().toLowerCase();
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            // Sends the whole list with path and the tapped position so the viewer can move among
            // items; the action extra here is "save".
            intent.putExtra("list", (Serializable) this.mUploads);
            intent.putExtra("path", this.path);
            intent.putExtra("position", position);
            intent.putExtra("action", "save");
            startActivity(intent);
        } else {
            shareImage(this.path, this.mUploads.get(position).getName());
        }
    }

    /**
     * Copies sourcePath into destinationPath under the source file's own name, scans the copy,
     * reports it, and records the time; an IOException from the copy skips the last three steps
     * and reaches the caller.
     */
    public void copyFile(String sourcePath, String destinationPath, String fileName) throws IOException {
        File sourceFile = new File(sourcePath);
        File destinationDir = new File(destinationPath);
        // When the parent of the destination is absent, creates the folder together with any
        // missing parents.
        if (!destinationDir.getParentFile().exists()) {
            destinationDir.mkdirs();
        }
        if (!destinationDir.exists()) {
            destinationDir.createNewFile();
        }
        FileUtils.copyFileToDirectory(sourceFile, destinationDir);
        scanFile(destinationPath + "/" + sourceFile.getName());
        // The toast comes after the copy and the scan request, so it appears only when the copy
        // did not throw.
        Toast.makeText(getContext(), "Saved", Toast.LENGTH_LONG).show();
        // A fresh millisecond timestamp makes each save a changed value, so listeners on the file
        // are notified: WaSavedFragment rebuilds its list, while this fragment's own listener
        // ignores the key.
        writeToPreference("saved", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Unlike WaSavedFragment's version, this reads the sp field, so onCreateView must have
     * assigned sp first; an absent key gives "list".
     */
    public String getPreferenceValue(String key) {
        return this.sp.getString(key, "list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wa_videos, container, false);
        this.path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
        this.fileDestination = Environment.getExternalStorageDirectory() + File.separator + "WhatsApp Statuses";
        this.mRecyclerView = view.findViewById(R.id.videos_recycler_view);
        this.mUploads = new ArrayList<>();
        this.timeTableUploads = new ArrayList<>();
        // This first fill runs before sp is assigned below, so populateView ends in its catch when
        // it reaches getPreferenceValue, with no adapter yet.
        populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses", "statuses");
        // Both branches make the same request, and its result comes back to
        // onRequestPermissionsResult under MY_PERMISSION_REQUEST.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSION_REQUEST);
            }
        }
        this.listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Skips the key that copyFile writes, so a save here does not rebuild this list;
                // other keys such as view_style do.
                if (key.equals("saved")) {
                    return;
                }
                WaVideosFragment.this.populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses", "statuses");
            }
        };
        this.sp = getActivity().getSharedPreferences(myPref, 0);
        // The listener is kept in a field because SharedPreferences holds listeners weakly, and a
        // listener held only in a local could be collected and stop firing.
        this.sp.registerOnSharedPreferenceChangeListener(this.listener);
        // Now that sp is set, this call gets through getPreferenceValue and installs the adapter.
        populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses", "statuses");
        this.swipeRefreshLayout = view.findViewById(R.id.refresh);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WaVideosFragment.this.populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses", "statuses");
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST) {
            // An empty result array, as when the request is cancelled, counts as a refusal.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "Permission Not Granted", Toast.LENGTH_SHORT).show();
            } else {
                ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                // With the permission granted, the hidden folder can be read, so the list is
                // rebuilt.
                populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses", "statuses");
            }
        }
    }

    public void writeToPreference(String key, String value) {
        // The literal is the same file name as myPref; commit writes synchronously and notifies
        // the file's listeners of a changed value.
        this.editor = getActivity().getSharedPreferences("preferenceName", 0).edit();
        this.editor.putString(key, value);
        this.editor.commit();
    }
}
