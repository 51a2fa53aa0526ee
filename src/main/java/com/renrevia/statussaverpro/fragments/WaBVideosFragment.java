/*
 * Lists the video and GIF files (.mp4, .gif, .3gp, .mpg) found in the hidden .Statuses media
 * folder under external storage, newest first in one or two columns, and lets the user copy,
 * share, open or delete them. populateView fills mUploads and attaches a new StatusAdapter. The
 * adapter's clicks come back to OnStatusClick, which dispatches by view id to copyFile,
 * shareImage, ImageViewActivity or a delete confirmation. The folder is rescanned on
 * pull-to-refresh, after the storage permission is granted, and on any change in the myPref file
 * other than "saved", the key copyFile writes after a copy. Copies go to the same fileDestination
 * folder that WaBImagesFragment uses.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class WaBVideosFragment extends Fragment implements StatusAdapter.OnItemListener{


    private static final String TAG = "WaBVideosFragment";
    /**
     * Folder that copies are written into, at the root of external storage; generateStorage makes
     * sure it exists before each copy.
     */
    private String fileDestination;
    /**
     * Request code shared by the permission request and onRequestPermissionsResult; both must use
     * the same value for a grant to cause a relist.
     */
    private static final int MY_PERMISSION_REQUEST = 1;
    private int PERMISION_REQUEST_CODE = 1000;
    /**
     * Status folder used when sharing and passed to ImageViewActivity. populateView gets the same
     * location as an argument.
     */
    String path;
    /**
     * Swapped for a new adapter on each successful listing; the delete dialog relies on it being
     * the adapter currently attached.
     */
    private StatusAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView mRecyclerView;
    /**
     * List shown by the adapter. It is cleared and refilled in place by populateView and shortened
     * by position when a file is deleted.
     */
    private List<UploadStatus> mUploads;
    private ArrayList<UploadStatus> timeTableUploads;
    private SharedPreferences sp;
    private AdView mAdView;

    public static WaBVideosFragment newInstance(){
        return new WaBVideosFragment();
    }

    /**
     * mkdir makes only the final folder level, whose parent is the external storage root. Its
     * boolean result is not checked.
     */
    private void generateStorage() {

        File file = new File(fileDestination);
        if (!file.exists()){
            file.mkdir();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wa_bvideos,container,false);
        // Both locations are derived from the external storage root. populateView is called below
        // with the status folder written out again as a literal.
        path = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses";
        fileDestination = Environment.getExternalStorageDirectory() + File.separator +"WhatsApp Statuses";


        mRecyclerView = v.findViewById(R.id.bvideo_recycler_view);

        mUploads = new ArrayList<>();
        timeTableUploads = new ArrayList<>();

        // sp is assigned before the first populateView, so getPreferenceValue can read
        // "view_style" during that first listing.
        sp = getActivity().getSharedPreferences(myPref, Context.MODE_PRIVATE);

        // Runs before the permission request below. A listing made without storage access is
        // redone on refresh, after a preference change or when the permission is granted.
        populateView(Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses", "statuses");

        // Requests write access to external storage when it is missing. Both branches make the
        // identical request, so no rationale is shown first.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST);

            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST);
            }
        }


        // Any key other than "saved" triggers a rescan; a change to "view_style", for instance,
        // rebuilds the list so that the column count is read again.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener(){
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key){
                if (!key.equals("saved")){
                    populateView(Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses", "statuses");
                }
            }
        };
        // The listener lives in a field because SharedPreferences keeps only weak references to
        // registered listeners, and a listener held by nothing else could be collected.
        sp.registerOnSharedPreferenceChangeListener(listener);

        //SwipeRefresh Layout
        swipeRefreshLayout = v.findViewById(R.id.refresh);
        // Pull-to-refresh rescans the folder; the indicator is switched off in populateView's
        // finally block.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                populateView(Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses", "statuses");
            }
        });


        return v;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled; results for other codes are ignored.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {

                // An empty grantResults array, or a first result other than PERMISSION_GRANTED, is
                // treated as denied and shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Once access is granted, the folder is scanned again so that files unreadable
                    // before can now appear.
                    populateView(Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses", "statuses");


                } else {

                    Toast.makeText(getContext(), "Permissin Not Granted", Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
    }




    // Main Preference //
    public static final String myPref = "preferenceName";
    private String action;

    SharedPreferences.OnSharedPreferenceChangeListener listener;
    private SharedPreferences.Editor editor;


    /**
     * Opens the preference file on every call rather than reusing sp; commit() completes the write
     * before returning.
     */
    public void writeToPreference(String key, String value) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(myPref, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "list" when the key has never been written, so the default layout is a single
     * column.
     */
    public String getPreferenceValue(String key) {
        String value = sp.getString(key, "list");
        return value;
    }


    /**
     * Maps the MIME type that the content resolver reports for uri to a file extension through
     * MimeTypeMap, for example video/mp4 to mp4.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        return mime.getExtensionFromMimeType(cr.getType(uri));
    }



    /**
     * Rebuilds mUploads from the listing of path. For "statuses" only the video and GIF extensions
     * are kept, each with the action "Save"; for "saved" every file is kept with "Delete"; any
     * other type leaves the list as it was. The entries are then sorted newest first and attached
     * through a new StatusAdapter.
     */
    private void populateView(String path, String type){
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        try {
            if (type == "statuses" || type == "saved") {
                // Cleared in place, so the list object the current adapter holds is the one that
                // gets refilled.
                mUploads.clear();

                Log.d("Files", "path " + path);

                File dir = new File(path);                             // directory
                // A missing or unreadable folder makes listFiles return null; reading files.length
                // then throws, and control moves to the catch.
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {

                    Log.d("Files", "FileNames " + files[i].getName());
                    String sourcePath = path + "/" + files[i].getName();                      //source of the file
                    Uri sourceUri = Uri.fromFile(new File(path, files[i].getName()));

                    File destFile =  new File(fileDestination + "/" + files[i]);
                    // lastModified gives milliseconds since the epoch, or 0 when unknown; the sort
                    // below orders by this Date.
                    Date date = new Date(files[i].lastModified());


                        if (type == "statuses") {
                            // Matching is case-sensitive, so clip.mp4 is listed and clip.MP4 is
                            // not. Image files never match here.
                            if (files[i].getName().endsWith(".mp4")
                                    || files[i].getName().endsWith(".gif")
                                    || files[i].getName().endsWith(".3gp")
                                    || files[i].getName().endsWith(".mpg")) {
                                mUploads.add(new UploadStatus(files[i].getName(), files[i].getPath(), "Save", date));
                            }

                        } else {
                            // Reached for the "saved" type. Every populateView call in this class
                            // passes "statuses", so all items here carry "Save".
                            mUploads.add(new UploadStatus(files[i].getName(), files[i].getPath(), "Delete", date));
                        }

                    if(swipeRefreshLayout!=null)
                        swipeRefreshLayout.setRefreshing(false);

                    Log.d("Files", "File Path " + files[i].getPath());
                    Log.d("Files", "File Path " + files[i].getParentFile());
                    Log.d("Files", "File Path " + files[i].getAbsolutePath());
                    Log.d("Files", "date " + date);
                }

                // Ascending sort by modification date followed by a reverse, so the newest file
                // comes first: dates 9:00, 11:00 and 10:00 become 11:00, 10:00, 9:00.
                Collections.sort(mUploads, new Comparator<UploadStatus>() {
                    @Override
                    public int compare(UploadStatus lhs, UploadStatus rhs) {
                        return lhs.getModifDate().compareTo(rhs.getModifDate());
                    }
                });
                Collections.reverse(mUploads);


                // Declares that content changes don't resize the RecyclerView itself, which lets
                // it skip a full relayout.
                mRecyclerView.setHasFixedSize(true);
                // A stored value of "list", or no stored value at all, gives one column; anything
                // else gives two.
                if (getPreferenceValue("view_style").equals("list")) {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
                } else {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                }

                // A new adapter is built on each listing. mAdapter must refer to it because the
                // delete dialog calls notifyItemRemoved on mAdapter.
                mAdapter = new StatusAdapter(mUploads, this,getContext());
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
     * Creates the destination folder if needed, then copies the file. An IOException is only
     * printed, and the "Saved" toast is not shown.
     */
    private void saveImage(final String path, final String fileName){
        generateStorage();
        try {
            copyFile(path, fileDestination, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Has the media scanner index the new copy so that media apps can see it; the completion
     * callback only logs the path and URI.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext(), new String[] { path.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);

                    }
                });
    }

    /**
     * Opens a share chooser for one file. The content URI is issued by the FileProvider whose
     * authority is the package name plus ".fileprovider", for fileName inside the path field
     * rather than the parameter; the caller passes that field, so they match.
     */
    private void shareImage(final String path, final String fileName){

        Uri imageUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider",new File(this.path, fileName));


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Only .mp4, .mpg and .3gp go out as video, so .gif items are shared with an image
        // type.
        if (fileName.toLowerCase().endsWith(".mp4")||fileName.toLowerCase().endsWith(".mpg")||fileName.toLowerCase().endsWith(".3gp")){
            shareIntent.setType("video/*");
        }else {
            shareIntent.setType("image/*");
        }

        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"");
        shareIntent.putExtra(Intent.EXTRA_TEXT,"");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the receiving app read the content URI; without this flag it could not open the
        // file.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // ActivityNotFoundException, thrown when no app accepts the intent, is caught here and
            // shown as a toast.
            startActivity(Intent.createChooser(shareIntent, "Share With"));
        }catch (Exception e){
            Toast.makeText(getContext(), "No Sharing App Found !", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Handles adapter clicks by the id of the tapped view. position is an index into mUploads, the
     * list the current adapter was built from.
     */
    @Override
    public void OnStatusClick(int position, View v) {
        switch (v.getId()){
            case R.id.btn_download_image:
                // An action of "delete", in any letter case, asks for confirmation and deletes the
                // file; any other action copies the file into fileDestination.
                if (mUploads.get(position).getAction().toLowerCase().equals("delete")) {

                    File sourceF = new File(mUploads.get(position).getImageUrl());
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                    alert.setMessage("Are You Sure You Want To Delete This File?");
                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    // The file is deleted from disk first. Only if forceDelete succeeds is the
                    // entry removed from mUploads and the adapter notified, so a failed delete
                    // keeps the item visible.
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                FileUtils.forceDelete(sourceF);
                                mUploads.remove(position);
                                mAdapter.notifyItemRemoved(position);

                            } catch (IOException e) {
                                e.printStackTrace();

                            }

                        }
                    });
                    alert.create();
                    alert.show();
                }else{
                    // Copies from the item's full path; the copy keeps the source file's name.
                    saveImage(mUploads.get(position).getImageUrl(),mUploads.get(position).getName());
                }
                break;

            case R.id.image_view_upload:{
                Intent fullImage = new Intent();
                File localFile = new File(mUploads.get(position).getImageUrl());
                Uri localUri = Uri.fromFile(localFile);
                String test = mUploads.get(position).getImageUrl().toLowerCase();
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Valid as a Serializable because mUploads is created as an ArrayList in
                // onCreateView.
                intent.putExtra("list", (Serializable) mUploads);
                intent.putExtra("path",path);
                intent.putExtra("position",position);
                intent.putExtra("action","save");
                startActivity(intent);
            }
            break;

            case R.id.btn_share_image:
                // Shares using the path field and the item's name.
                shareImage(path,mUploads.get(position).getName());
                break;
        }
    }

    /**
     * Copies source into the directory desti, keeping its name, then scans the copy, shows "Saved"
     * and records the time under "saved". Both fragments' listeners skip that key, so no rescan
     * follows. An IOException propagates before the toast and the preference write.
     */
    public void copyFile(String source, String desti, String fileName) throws IOException{
        File sourceF = new File(source);
        File destination =  new File(desti);
        // If the parent of desti is missing, mkdirs creates that parent together with desti.
        if (!destination.getParentFile().exists()){
            destination.mkdirs();
        }
        if (!destination.exists()){
            destination.createNewFile();
        }
        // A file with the same name in desti is overwritten, so saving one status twice leaves a
        // single copy.
        FileUtils.copyFileToDirectory(sourceF,destination);
        // The scan target is desti plus the source name: clip.mp4 copied into desti is scanned as
        // desti/clip.mp4.
        scanFile(desti + "/" + sourceF.getName());
        Toast.makeText(getContext(), "Saved", Toast.LENGTH_LONG).show();
        // The stored value is a time in milliseconds, so each save normally changes it and
        // notifies the preference listeners, which skip this key.
        writeToPreference("saved", String.valueOf(System.currentTimeMillis()));
    }

}
