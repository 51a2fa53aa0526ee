/*
 * Lists every file in the WhatsApp Statuses folder under external storage, newest first, each
 * marked with the action "Delete", and lets the user delete, share or open them. populateView
 * rebuilds mUploads and a fresh SavedStatusAdapter. onCreateView calls it once, and it runs again
 * on pull-to-refresh, when storage permission is granted, and on any change to the
 * "preferenceName" preferences. That last trigger ties it to WaVideosFragment, whose copyFile
 * writes the "saved" key after copying a status into this same folder, so a save there refreshes
 * this list. OnStatusClick reads mUploads by adapter position, so the list and adapter must stay
 * in step.
 */
package com.renrevia.statussaverpro.fragments;

import android.app.AlertDialog;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.renrevia.statussaverpro.ImageViewActivity;
import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.adapter.SavedStatusAdapter;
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
 * Serves as the click listener passed to each SavedStatusAdapter that populateView builds.
 */
public class WaSavedFragment extends Fragment implements StatusAdapter.OnItemListener, SavedStatusAdapter.OnItemListener {
    private static final int MY_PERMISSION_REQUEST = 1;
    private static final String TAG = "WaSavedFragment";
    /**
     * Name of the preferences file this fragment shares with WaVideosFragment; a write under any
     * key in it fires the listener registered in onCreateView.
     */
    public static final String myPref = "preferenceName";
    private String action;
    private SharedPreferences.Editor editor;
    /**
     * Folder that saveImage copies into; onCreateView sets it to the same folder as path, so here
     * a saved copy lands in the folder being listed.
     */
    private String fileDestination;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private AdView mAdView;
    private SavedStatusAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backing list of the adapter; populateView rebuilds it in place and the delete dialog trims
     * it, so positions passed to OnStatusClick index it directly.
     */
    private List<UploadStatus> mUploads;
    /**
     * Folder whose files are shared and handed to ImageViewActivity; set in onCreateView.
     */
    String path;
    private SharedPreferences sp;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<UploadStatus> timeTableUploads;
    private int PERMISION_REQUEST_CODE = 1000;

    /**
     * Creates fileDestination if it is absent. mkdir makes one level only, so the external storage
     * root must already exist; its result is not checked.
     */
    private void generateStorage() {
        File file = new File(this.fileDestination);
        if (file.exists()) {
            return;
        }
        file.mkdir();
    }

    /**
     * Asks the content resolver for the content type of uri and maps it to a file extension
     * through the platform MIME table.
     */
    private String getFileExtension(Uri uri) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(getContext().getContentResolver().getType(uri));
    }

    public static WaSavedFragment newInstance() {
        return new WaSavedFragment();
    }

    /**
     * Rebuilds mUploads from folderPath and installs a new adapter. Only the literals "statuses"
     * and "saved" do anything; any other mode leaves the list and view as they were. An exception
     * after the list has been cleared, such as the one raised when listFiles returns null for a
     * missing or unreadable folder, leaves the list empty and the adapter told so.
     */
    private void populateView(String folderPath, String mode) {
        // Shows the spinner while the folder is read; during the first call from onCreateView the
        // refresh layout is not yet looked up, hence the null check.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        try {
            // == compares references, so a mode matches only when the caller passes the same
            // interned literal, as every call in this class does.
            if (mode == "statuses" || mode == "saved") {
                // The list object is cleared in place rather than replaced, so it stays the same
                // instance the adapters wrap; if the listing below fails, it stays empty.
                this.mUploads.clear();
                Log.d("Files", "path " + folderPath);
                // listFiles gives null for a folder that is missing or unreadable, and
                // files.length then throws into the catch below.
                File[] files = new File(folderPath).listFiles();
                for (int i = 0; i < files.length; i++) {
                    Log.d("Files", "FileNames " + files[i].getName());
                    Uri fileUri = Uri.fromFile(new File(folderPath, files[i].getName()));
                    File destinationFile = new File(this.fileDestination + "/" + files[i]);
                    Date date = new Date(files[i].lastModified());
                    if (mode == "statuses") {
                        this.mUploads.add(new UploadStatus(files[i].getName(), files[i].getPath(), "Save", date));
                    } else {
                        // The "Delete" action makes the download button in OnStatusClick delete
                        // this file instead of copying it.
                        this.mUploads.add(new UploadStatus(files[i].getName(), files[i].getPath(), "Delete", date));
                    }
                    SwipeRefreshLayout refreshLayout = this.swipeRefreshLayout;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    Log.d("Files", "File Path " + files[i].getPath());
                    Log.d("Files", "File Path " + files[i].getParentFile());
                    Log.d("Files", "File Path " + files[i].getAbsolutePath());
                    Log.d("Files", "date " + date);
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
                // An absent view_style also reads as "list" through getPreferenceValue's default,
                // giving one column; any other stored value gives a two-column grid.
                if (getPreferenceValue("view_style").equals("list")) {
                    this.mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
                } else {
                    this.mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                }
                // Each rebuild installs a new adapter over the same mUploads list.
                this.mAdapter = new SavedStatusAdapter(this.mUploads, this, getContext());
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
     * Makes sure the destination folder exists, then copies; an IOException is only logged, so the
     * caller gets no sign of failure.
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
     * only logs the scanned path and the content URI it received.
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
        // Builds a content URI for the file named fileName inside path, using the app's
        // FileProvider authority, which is the package name plus ".fileprovider".
        Uri uriForFile = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", new File(this.path, fileName));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType((fileName.toLowerCase().endsWith(".mp4") || fileName.toLowerCase().endsWith(".mpg") || fileName.toLowerCase().endsWith(".3gp")) ? "video/*" : "image/*");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        intent.putExtra("android.intent.extra.TEXT", "");
        intent.putExtra("android.intent.extra.STREAM", uriForFile);
        // Lets the receiving app read the content URI without holding a storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If starting the chooser throws, the user sees a toast and the fragment keeps
            // running.
            startActivity(Intent.createChooser(intent, "Share With"));
        } catch (Exception e) {
            Toast.makeText(getContext(), "No Sharing App Found !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnStatusClick(final int position, View view) {
        // Dispatches on the tapped child view: the download button deletes or saves depending on
        // the row's action, the share button shares, the thumbnail opens the viewer, and any other
        // id is ignored.
        int id = view.getId();
        if (id == R.id.btn_download_image) {
            // Rows built in this fragment always carry "Delete", so this branch is the one taken
            // here; the comparison ignores case.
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
                            // list and adapter are left untouched and the error is only logged.
                            FileUtils.forceDelete(file);
                            WaSavedFragment.this.mUploads.remove(position);
                            // Removes just the one row so RecyclerView can animate it; position is
                            // the value captured when the dialog opened.
                            WaSavedFragment.this.mAdapter.notifyItemRemoved(position);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.create();
                builder.show();
                return;
            }
            saveImage(this.mUploads.get(position).getImageUrl(), this.mUploads.get(position).getName());
        } else if (id != R.id.btn_share_image) {
            if (id != R.id.image_view_upload) {
                return;
            }
            Uri uriFromFile = Uri.fromFile(new File(this.mUploads.get(position).getImageUrl()));
            String imageUrl = this.mUploads.get(position).getImageUrl().toLowerCase();
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            // Sends the whole list with path and the tapped position so the viewer can move among
            // the items; the action extra is "delete" here and "save" in WaVideosFragment.
            intent.putExtra("list", (Serializable) this.mUploads);
            intent.putExtra("path", this.path);
            intent.putExtra("position", position);
            intent.putExtra("action", "delete");
            startActivity(intent);
        } else {
            shareImage(this.path, this.mUploads.get(position).getName());
        }
    }

    /**
     * Copies sourcePath into destinationPath under the source file's own name, then queues a media
     * scan; an IOException from the copy reaches the caller.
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
        // The scanned path is built from the source name, which is the name copyFileToDirectory
        // gives the copy.
        scanFile(destinationPath + "/" + sourceFile.getName());
    }

    /**
     * Reads the preferences file again on each call, so it works before onCreateView assigns sp;
     * an absent key returns "list".
     */
    public String getPreferenceValue(String key) {
        this.sp = getActivity().getSharedPreferences(myPref, 0);
        return this.sp.getString(key, "list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wa_saved, container, false);
        // Here the listed folder and the save folder are both the WhatsApp Statuses folder under
        // external storage.
        this.path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses";
        this.fileDestination = Environment.getExternalStorageDirectory() + File.separator + "WhatsApp Statuses";
        this.mRecyclerView = view.findViewById(R.id.saved_recycler_view);
        this.mUploads = new ArrayList<>();
        this.timeTableUploads = new ArrayList<>();
        this.sp = getActivity().getSharedPreferences(myPref, 0);
        // This first fill runs before swipeRefreshLayout is looked up below; the null checks in
        // populateView cover that.
        populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses", "saved");
        // Both branches make the same request, and its result comes back to
        // onRequestPermissionsResult under MY_PERMISSION_REQUEST.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, MY_PERMISSION_REQUEST);
            }
        }
        // A change to any key in the shared preferences file rebuilds the list, including
        // view_style and the "saved" timestamp that WaVideosFragment writes after a copy.
        this.listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                WaSavedFragment.this.populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses", "saved");
            }
        };
        // The listener is kept in a field because SharedPreferences holds its listeners weakly,
        // and a listener held only in a local could be collected and stop firing.
        this.sp.registerOnSharedPreferenceChangeListener(this.listener);
        this.swipeRefreshLayout = view.findViewById(R.id.refresh);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WaSavedFragment.this.populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses", "saved");
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST) {
            // An empty result array, as when the request is cancelled, counts as a refusal.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "Permissin Not Granted", Toast.LENGTH_SHORT).show();
            } else {
                ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                // With the permission granted, the folder can now be read, so the list is rebuilt.
                populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses", "saved");
            }
        }
    }

    /**
     * commit writes synchronously, and a changed value fires every registered listener on the
     * file, including this fragment's own.
     */
    public void writeToPreference(String key, String value) {
        this.editor = getActivity().getSharedPreferences(myPref, 0).edit();
        this.editor.putString(key, value);
        this.editor.commit();
    }
}
