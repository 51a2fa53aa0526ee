/*
 * Lists the files in one folder on external storage as cards, newest first, and lets the user
 * open, share, save or delete each one. onCreateView sets the folder paths and builds the first
 * list. The list is rebuilt through populateView on pull-to-refresh, on any change to the
 * "preferenceName" preferences and from the permission result callback. populateView clears and
 * refills mUploads and binds a new mAdapter each time. OnStatusClick reads that same list by
 * position, so an index must match what the adapter last showed. An item tagged "Delete" is
 * removed from disk after a confirmation dialog, and any other item is copied into
 * fileDestination.
 */
package com.renrevia.statussaverpro.fragments;

import android.Manifest;
import android.app.AlertDialog;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class SavedBFragment extends Fragment implements StatusAdapter.OnItemListener, SavedStatusAdapter.OnItemListener {

    public SavedBFragment() {

    }

    private static final String TAG = "SavedBFragment";
    private ArrayList<UploadStatus> timeTableUploads;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST = 1;
    private int PERMISION_REQUEST_CODE = 1000;
    /**
     * Holds the same file name as the literal passed to every getSharedPreferences call in this
     * class.
     */
    public static final String myPref = "preferenceName" ;
    /**
     * Folder whose direct children are listed. It is also the base folder for shareImage and is
     * passed to ImageViewActivity.
     */
    String path;
    private String action;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;


    private SavedStatusAdapter mAdapter;
    /**
     * Backing list for the adapter. populateView clears and refills it in place, so the adapter
     * and click handlers keep working on the same instance.
     */
    private List<UploadStatus> mUploads;
    private RecyclerView mRecyclerView;
    private AdView mAdView;
    private String fileDestination;


    public static SavedBFragment newInstance() {

        return new SavedBFragment();

    }

    /**
     * mkdir creates only the last folder level, so this step needs the parent to exist already;
     * its boolean result is ignored.
     */
    private void generateStorage() {


        File directory = new File(fileDestination);
        if (!directory.exists()) {
            directory.mkdir();
        }
    }

    /**
     * Looks up the MIME type of the uri through the ContentResolver and converts it to a file
     * extension with MimeTypeMap.
     */
    private String getFileExtension(Uri mUri) {

        ContentResolver cr = getContext().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cr.getType(mUri));
    }

    /**
     * Rebuilds mUploads from the files directly inside path and binds a new adapter to it. The
     * action argument sets each item's label: "statuses" tags items "Save" and "saved" tags them
     * "Delete". Every call in this class passes "saved".
     */
    private void populateView(String path, String action) {
        // The spinner is shown before the scan. On the first call from onCreateView,
        // swipeRefreshLayout is still null because it is looked up after that call.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }


        try {
            if (action == "statuses" || action == "saved") {

                // The list is cleared first, so a refresh replaces the items instead of adding to
                // them. If listing then throws, the catch shows this empty list.
                mUploads.clear();
                Log.d("Files", "path " + path);
                File f = new File(path);
                // listFiles returns folder entries as well as files, and it does not descend into
                // subfolders.
                File file[] = f.listFiles();
                for (int i = 0; i < file.length; i++) {
                    Log.d("Files", "FileNames " + file[i].getName());

                    String sourcePath = path + "/" + file[i].getName();
                    Uri imageUri = Uri.fromFile(new File(path, file[i].getName()));
                    File destinationFile = new File(fileDestination + "/" + file[i]);
                    // lastModified is in epoch milliseconds and is the only key for the sort
                    // below.
                    Date lastModDate = new Date(file[i].lastModified());


                    if (action == "statuses") {
                        mUploads.add(new UploadStatus(file[i].getName(), file[i].getPath(), "Save",
                                lastModDate));
                    } else {

                        mUploads.add(new UploadStatus(file[i].getName(), file[i].getPath(), "Delete",
                                lastModDate));

                    }
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    Log.d("Files", "File Path " + file[i].getPath());
                    Log.d("Files", "File Path " + file[i].getParentFile());
                    Log.d("Files", "File Path " + file[i].getAbsolutePath());
                    Log.d("Files", "date " + lastModDate);


                }
                // An ascending sort followed by a reverse gives newest first. For example, items
                // dated 10:00, 12:00 and 11:00 sort to 10, 11, 12 and reverse to 12, 11, 10. Items
                // with equal dates keep their listing order in the stable sort, and the reverse
                // then flips them.
                Collections.sort(mUploads, new Comparator<UploadStatus>() {
                    @Override
                    public int compare(final UploadStatus object1, final UploadStatus object2) {
                        return object1.getModifDate().compareTo(object2.getModifDate());
                    }
                });
                Collections.reverse(mUploads);

                // Fixed size tells RecyclerView that content changes will not change its own
                // dimensions, so it can skip a layout pass.
                mRecyclerView.setHasFixedSize(true);
                // getPreferenceValue returns "list" when no view_style is stored, which gives one
                // column. Any other stored value gives two columns.
                if (getPreferenceValue("view_style").equals("list")) {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
                } else {

                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                }

                // A fresh adapter wraps the same mUploads instance and uses this fragment as its
                // click listener.
                mAdapter = new SavedStatusAdapter(mUploads, this, getContext());
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            }

        } catch (Exception e) {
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
     * Makes sure the destination folder exists, then copies. An IOException is only printed with
     * printStackTrace and is not passed on to the caller.
     */
    private void saveImage(String filePath, final String name) {

        generateStorage();
        try {

            copyFile(filePath, fileDestination, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the given path so other apps can find the file. The
     * completion callback only logs the path and the resulting uri.
     */
    private void scanFile(String imagePath) {

        MediaScannerConnection.scanFile(getContext(), new String[]{imagePath.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }
    /**
     * The uri is built from the path field and name, and the filePath argument is not read.
     * FileProvider.getUriForFile needs a provider registered under the package name plus
     * ".fileprovider" whose paths cover that folder, and it throws before the try block otherwise.
     */
    private void shareImage(String filePath, final String name) {
        Uri  imageUri = FileProvider.getUriForFile(
                getContext(),
                getContext().getApplicationContext().getPackageName() + ".fileprovider",
                new File(path, name));
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // This grant lets the receiving app read the content uri without holding a storage
        // permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The suffix check is case-insensitive: .mp4, .mpg and .3gp are shared as video, everything
        // else as an image.
        if (name.toLowerCase().endsWith(".mp4") || name.toLowerCase().endsWith(".mpg") || name.toLowerCase().endsWith(".3gp")){
            share.setType("video/*");
        }else{
            share.setType("image/*");
        }

        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);

        try {
            // Starting the chooser inside try means a failure to start shows a toast instead of
            // propagating.
            startActivity(Intent.createChooser(share, "Share With"));
        } catch (Exception e) {
            Toast.makeText(getContext(), "No Sharing App Found !", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Dispatches on the id of the clicked child view. position indexes mUploads, which must still
     * be the list the adapter was bound to.
     */
    @Override
    public void OnStatusClick(final int position, View view) {


        switch (view.getId()) {
            case R.id.image_view_upload:
                Intent intent = new Intent();
                Uri imageUri =   Uri.fromFile(new File(mUploads.get(position).getImageUrl()));
                String imageUrl = mUploads.get(position).getImageUrl();
                imageUrl = imageUrl.toLowerCase();


                    // The viewer receives the whole list through the Serializable overload of
                    // putExtra, which needs every element to be serializable. It also gets the
                    // tapped position and the "delete" action.
                    Intent imageIntent = new Intent(getActivity(), ImageViewActivity.class);
                    imageIntent.putExtra("list", (Serializable) mUploads);
                    imageIntent.putExtra("path", path);
                    imageIntent.putExtra("position", position);
                    imageIntent.putExtra("action", "delete");
                    startActivity(imageIntent);


                break;
            case R.id.btn_share_image:

                // Shares by file name inside path, not by the item's stored full path.
                shareImage(path, mUploads.get(position).getName());


                break;
            case R.id.btn_download_image:

                // The item's label decides the action. "delete", in any case, asks before deleting
                // the file, and any other label copies the file into fileDestination.
                if (mUploads.get(position).getAction().toLowerCase().equals("delete")) {

                    final File sourceF = new File(mUploads.get(position).getImageUrl());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getContext());


                    // set message
                    alertDialogBuilder.setMessage("Are You Sure You Want To Delete This File?");
                    alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }

                    });
                    // The delete happens first, and the list and adapter are updated only if it
                    // succeeds. position was captured when the dialog opened, so the list must not
                    // change while the dialog is shown.
                    alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            try {
                                FileUtils.forceDelete(sourceF);
                                mUploads.remove(position);
                                // Only the removed row is animated out, instead of rebinding every
                                // row.
                                mAdapter.notifyItemRemoved(position);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialogBuilder.show();
                } else {
                    // Copies from the item's full path into fileDestination.
                    saveImage(mUploads.get(position).getImageUrl(), mUploads.get(position).getName());

                }
                break;

        }


    }

    /**
     * If the destination's parent folder is missing, mkdirs creates destinationPath as a folder.
     * If destinationPath still does not exist, it is created as an empty file. Commons IO then
     * copies sourceFile onto it.
     */
    public void copyFile(String sourcePath, String destinationPath, String filName) throws IOException {
        File sourceFile = new File(sourcePath);
        File destinationFile = new File(destinationPath);

        if (!destinationFile.getParentFile().exists())
            destinationFile.mkdirs();

        if (!destinationFile.exists()) {
            destinationFile.createNewFile();
        }
        FileUtils.copyFile(sourceFile, destinationFile);
        // The path sent to the media scanner is destinationPath plus the source file's name.
        scanFile(destinationPath + "/" + sourceFile.getName());
    }

    /**
     * Reassigns sp from the shared file on each call and returns "list" when keyValue has no
     * stored value.
     */
    public String getPreferenceValue(String keyValue){
        sp=getActivity().getSharedPreferences("preferenceName", Context.MODE_PRIVATE);
        String restoredText = sp.getString(keyValue, "list");
        return restoredText;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_saved_b, container, false);

        // Both fields name the same folder under the external storage root, because File.separator
        // is "/" on Android. path is listed and fileDestination receives copies.
        path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses";
        fileDestination = Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp Statuses";

        mRecyclerView = rootView.findViewById(R.id.bsaved_recycler_view);
        mUploads = new ArrayList<>();
        timeTableUploads = new ArrayList<>();
        // sp must be set here, before the change listener below is registered on it.
        sp=getActivity().getSharedPreferences("preferenceName", Context.MODE_PRIVATE);
        // The first listing runs before the permission check. If the folder cannot be listed, the
        // catch leaves the list empty.
        populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses", "saved");

        // Both branches make the same request, whether or not a rationale should be shown.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST);

            }


            // MY_PERMISSION_REQUEST is an
            // app-defined int constant. The callback method gets the
            // result of the request.

        }
        // A change to any key in the "preferenceName" file, view_style included, rebuilds the
        // list, so the column count follows the setting. The listener is kept in a field because
        // SharedPreferences does not hold its listeners strongly.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses", "saved");

            }
        };
        sp.registerOnSharedPreferenceChangeListener(listener);


        swipeRefreshLayout = rootView.findViewById(R.id.refresh);

        // Pull-to-refresh rescans the same folder with the "saved" action.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses", "saved");


            }
        });
        return rootView;
    }



    /**
     * Rebuilds the list after a granted request and checks the permission again first. An empty
     * grantResults means the request was cancelled and is handled like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        populateView(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Statuses", "saved");
                    }

                } else {
                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    Toast.makeText(getContext(), "Permissin Not Granted", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }
    /**
     * commit writes synchronously to the same "preferenceName" file that sp's listener watches, so
     * storing a value here can start a rebuild through populateView.
     */
    public void writeToPreference(String keyValue, String textValue){
        this.editor =
                getActivity().getSharedPreferences("preferenceName",Context.MODE_PRIVATE).edit();
        editor.putString(keyValue, textValue);
        editor.commit();
    }





}
