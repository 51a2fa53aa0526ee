/*
 * Lists WhatsApp status images from the hidden statuses folder on external storage and lets the
 * user save, share, view or delete them. onCreateView fixes the source and save folders, loads the
 * list, asks for the storage write permission and wires reload triggers: pull-to-refresh, the
 * permission result and any change in the shared preference file. populateView rebuilds mUploads
 * newest first and hands it to a fresh StatusAdapter, whose clicks come back through
 * OnStatusClick. Saving copies a file into the save folder, scans it into the media store and
 * writes a timestamp preference, which fires the registered preference listeners and so reloads
 * the list.
 */
package com.renrevia.statussaverpro.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
 * Implements StatusAdapter.OnItemListener so the adapter passes each row click, with its position
 * and the clicked view, back here.
 */
public class WaImagesFragment extends Fragment implements StatusAdapter.OnItemListener {

    private RecyclerView mRecyclerView;
    private StatusAdapter mAdapter;
    /**
     * Rows currently shown; populateView clears and refills this one instance and passes it to
     * each new adapter, and click positions index into it.
     */
    private List<UploadStatus> mUploads;
    private ArrayList<UploadStatus> timeTableUploads;
    private static final String TAG = "WaImagesFragment";
    private AdView mAdView;
    /**
     * Name of the preference file shared by the change listener, getPreferenceValue and
     * writeToPreference, so a write through writeToPreference reaches the listener.
     */
    public static final String myPref = "preferenceName";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String fileDestination;
    private String action;
    String path;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int PERMISION_REQUEST_CODE=1000;//we can set any value
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST = 1;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a local
     * variable could be collected and the reloads would stop.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener ;


    public WaImagesFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the save folder if it is missing; mkdir makes only the last level, which is enough
     * because fileDestination sits directly under the external storage root.
     */
    private void generateStorage() {
        File root = new File(fileDestination);

        if (!root.exists()) {
            root.mkdir();
        }
    }

    /**
     * Maps the content type the resolver reports for the URI to an extension, for example
     * image/jpeg to jpg; either lookup can return null for an unknown type.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = getContext().getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    public static WaImagesFragment newInstance() {
        return new WaImagesFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wa_images, container, false);

        // Source folder of status files; the share action and the image viewer also resolve files
        // against it.
        path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
        // Save folder; saveImage creates it and copyFile copies into it.
        fileDestination = Environment.getExternalStorageDirectory() + File.separator + "WhatsApp Statuses";

        mRecyclerView = v.findViewById(R.id.images_recycler_view);
        mUploads = new ArrayList<>();
        timeTableUploads = new ArrayList<>();

        // This runs before the permission check, so on first launch the list may stay empty until
        // the permission is granted, a refresh or a preference change reloads it.
        populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses","statuses");


        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted; it is requested either way
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST);
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST);

                // MY_PERMISSION_REQUEST is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }

        }


         // Reloads on a change to any key in the file, not only "saved", so a view_style change
         // also rebuilds the list with the new column count.
         listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String sharedPreferenceName) {


                populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses","statuses");

            }
        };


        sp = getActivity().getSharedPreferences(myPref, Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(listener);

        swipeRefreshLayout = v.findViewById(R.id.refresh);
        // Pull-to-refresh reloads the same folder; populateView stops the spinner in its finally
        // block.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses","statuses");
                    }
                }
        );


        return v;
    }

    // populate view
    private  void populateView(String path, String from){

        // populateView rebuilds the list from the folder at path: "statuses" keeps only .jpg,
        // .jpeg and .png files tagged Save, "saved" keeps every file tagged Delete, and any other
        // value leaves the list untouched. The spinner is turned on first so every kind of reload
        // shows it.
        if (swipeRefreshLayout != null){

            swipeRefreshLayout.setRefreshing(true);
        }
        try {
            if (from == "statuses" || from == "saved") {

                // Cleared before listing so a reload never duplicates rows; if listing then fails,
                // the catch shows this empty list.
                mUploads.clear();

                Log.d("Files", "path " + path);
                File f = new File(path);

                // listFiles returns null when the folder is missing or unreadable. The loop then
                // throws, the catch tells the adapter of the cleared list, and finally still stops
                // the spinner.
                File file[] = f.listFiles();
                for (int i = 0; i < file.length; i++) {
                    Log.d("Files", "FileNames " + file[i].getName());
                    String filePath = path + "/" + file[i].getName();

                    Uri fileUri = Uri.fromFile(new File(path, file[i].getName()));

                    File newFile = new File(fileDestination + "/" + file[i]);

                    Date modifDate = new Date(file[i].lastModified());

                    // Suffix checks are case-sensitive: photo.JPG or clip.MP4 match none of them
                    // and are skipped.
                    if (from == "statuses") {

                        if (file[i].getName().endsWith(".mp4")) {

                            // videos are left out of the image list

                        } else if (file[i].getName().endsWith(".jpg") || file[i].getName().endsWith(".jpeg") || file[i].getName().endsWith(".png")) {

                            // Each row keeps the file name, full path, the action label shown on
                            // its button and the modification date used for sorting.
                            UploadStatus status = new UploadStatus(file[i].getName(), file[i].getPath(), "Save", modifDate);

                            mUploads.add(status);
                        }
                    }else{
                        UploadStatus status = new UploadStatus(file[i].getName(), file[i].getPath(), "Delete", modifDate);

                        mUploads.add(status);
                    }



                    if(swipeRefreshLayout != null){

                        swipeRefreshLayout.setRefreshing(false);

                    }

                    Log.d("Files", "File Path " + file[i].getPath());
                    Log.d("Files", "File Path " + file[i].getParentFile());
                    Log.d("Files", "File Path " + file[i].getAbsolutePath());
                    Log.d("Files", "date " + modifDate);


                }
                // Sort the items based on their last modified date;

                Collections.sort(mUploads, new Comparator<UploadStatus>() {
                    @Override
                    public int compare(UploadStatus  m1, UploadStatus m2) {
                        // Ascending by modification date; the reverse below puts the newest first,
                        // e.g. files dated 10:00, 12:00 and 11:00 sort to 10, 11, 12 and end as
                        // 12, 11, 10. Files with equal dates also swap their relative order.
                        return   m1.getModifDate().compareTo(m2.getModifDate());
                    }
                });

                // Reverse the array items
                Collections.reverse(mUploads);

                mRecyclerView.setHasFixedSize(true);

                // view_style falls back to "list" when unset, giving one column; any other stored
                // value gives a two-column grid.
                if(getPreferenceValue("view_style").equals("list")) {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
                }else{
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
                }

                // A new adapter is built on each reload with this fragment as its click listener,
                // so click positions refer to the freshly sorted mUploads.
                mAdapter = new StatusAdapter(mUploads, this, getContext());

                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            }
        }catch (Exception e){
            // a folder that is missing or can't be read lists nothing: show the cleared list
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } finally {
            // stop the refresh indicator also when no file was found
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

    }


    /**
     * An IOException from the copy is only printed; the Saved toast and the preference write in
     * copyFile run only after the copy succeeds.
     */
    private void saveImage(String path, String fileName) {
        generateStorage();

        try {
            copyFile(path, fileDestination, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the copied file so gallery apps can find it; the callback
     * only logs the scanned path and the content URI it was given.
     */
    private void scanFile(String path) {

        MediaScannerConnection.scanFile(getContext(),
                new String[] { path.toString() },
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }

    /**
     * Shares the file named fileName from the statuses folder through a FileProvider content URI,
     * since a plain file URI can't be handed to another app on recent Android versions; the
     * authority is the package name plus .fileprovider and has to match the declared provider.
     */
    private void shareImage(String path, String fileName) {


        Uri myUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", new File(this.path, fileName));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if(fileName.toLowerCase().endsWith(".mp4") || fileName.toLowerCase().endsWith(".mpg")){
            shareIntent.setType("video/*");
        }else {
            shareIntent.setType("image/*");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        // Lets the receiving app read the content URI without a storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // An exception from starting the chooser, such as no activity able to handle it, ends
            // in a toast instead of a crash.
            startActivity(Intent.createChooser(shareIntent, "Share With"));
        } catch (Exception e) {
            Toast.makeText(getContext(), "No Sharing App Found !", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void OnStatusClick(int position, View mView) {

        // Dispatches on which view of the row was tapped; other view ids do nothing.
        switch (mView.getId()) {
            case R.id.btn_download_image:
                // The row's action label decides what the button does: "Delete" in any case asks
                // for confirmation and removes the file, and every other label saves a copy.
                if (mUploads.get(position).getAction().toLowerCase().equals("delete")) {

                    File sourceF = new File(mUploads.get(position).getImageUrl());

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                    builder1.setMessage("Are You Sure You Want To Delete This File?");
                    builder1.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    builder1.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                // Deletes the file first, then drops the row and animates its
                                // removal; if forceDelete throws, the list and adapter are left as
                                // they were.
                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                        FileUtils.forceDelete(sourceF);
                                        mUploads.remove(position);
                                        mAdapter.notifyItemRemoved(position);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                    builder1.create();

                    builder1.show();
                } else {
                    saveImage(mUploads.get(position).getImageUrl(), mUploads.get(position).getName());
                }
                break;
            case R.id.btn_share_image:
                // Only the name is passed; shareImage resolves it against the statuses folder.
                shareImage(path, mUploads.get(position).getName());
                break;
            case R.id.image_view_upload:

                Intent intent = new Intent();
                Uri fileUri = Uri.fromFile(new File(mUploads.get(position).getImageUrl()));
                String ext = mUploads.get(position).getImageUrl().toLowerCase();

                // Opens the full-screen viewer with the whole list, the source folder and the
                // tapped position so it can page through the other statuses; the list is passed as
                // Serializable, which the ArrayList created in onCreateView is.
                Intent i = new Intent(getActivity(), ImageViewActivity.class);
                i.putExtra("list", (Serializable) mUploads);
                i.putExtra("path", path);
                i.putExtra("position", position);
                i.putExtra("action", "save");

                startActivity(i);
                break;


        }

    }

    /**
     * Copies the file at inputPath into the folder outputPath under its own name, replacing any
     * earlier file with that name, then scans the copy and reports success.
     */
    public void copyFile(String inputPath, String outputPath, String fileName) throws IOException {
        File oldFile = new File(inputPath);
        // File drops the trailing separator, so newFile names the folder itself.
        File newFile = new File(outputPath + File.separator);
        if (!newFile.getParentFile().exists()) {
            newFile.mkdirs();
        }
        if (!newFile.exists()) {
            newFile.createNewFile();
        }
        FileUtils.copyFileToDirectory(oldFile, newFile);
        scanFile(outputPath + "/" + oldFile.getName());
        Toast.makeText(getContext(), "Saved", Toast.LENGTH_LONG).show();
        // The time of the save differs from the value before, so the preference listener
        // registered in onCreateView, and the Saved tab's, reload their lists.
        writeToPreference("saved", String.valueOf(System.currentTimeMillis()));

    }

    /**
     * Reads a string preference, falling back to "list" for a missing key, which is what gives the
     * one-column layout by default.
     */
    public String getPreferenceValue(String value) {
        sp = this.getActivity().getSharedPreferences(myPref, Context.MODE_PRIVATE);
        return sp.getString(value, "list");
    }

    /**
     * commit writes synchronously and notifies registered change listeners; when called on the
     * main thread, as from a click, the list reload runs before commit returns.
     */
    public void writeToPreference(String key, String value) {
        editor = getActivity().getSharedPreferences(myPref, 0).edit();
        editor.putString(key, value);
        editor.commit();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only MY_PERMISSION_REQUEST is handled; other request codes are ignored.
        switch (requestCode) {
             case MY_PERMISSION_REQUEST: {

                 // If request is cancelled, the result arrays are empty.
                 if (grantResults.length > 0
                         && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                     // permission was granted
                     int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getContext(),
                             Manifest.permission.WRITE_EXTERNAL_STORAGE);
                     // Reloads once write access is granted, since the first load in onCreateView
                     // may have run without it.
                     populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses","statuses");
                  } else {

                     Toast.makeText(getContext(), "Permissin Not Granted", Toast.LENGTH_SHORT).show();

                 }
                 return;
             }//end case

        }//end switch

    }
}
