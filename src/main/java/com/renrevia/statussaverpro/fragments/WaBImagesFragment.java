/*
 * Lists the image files (.jpg, .jpeg, .png) found in the hidden .Statuses media folder under
 * external storage, newest first, and lets the user copy, share, open or delete them. populateView
 * rebuilds mUploads from a directory listing and hands it to a new ImagesStatusAdapter. The
 * adapter's clicks come back to OnStatusClick, which routes by the tapped view's id to saveImage
 * and copyFile, shareImage, ImageViewActivity or a delete dialog. The listing is redone on
 * swipe-to-refresh, when the storage permission is granted, and on any change to the shared
 * preference file except the "saved" key, which copyFile writes after each copy so that saving
 * never triggers a relist.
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
import com.renrevia.statussaverpro.adapter.ImagesStatusAdapter;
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

public class WaBImagesFragment extends Fragment implements StatusAdapter.OnItemListener, ImagesStatusAdapter.OnItemListener{


    private static final String TAG = "WaBImagesFragment";
    /**
     * Folder that saved copies go into. It is set in onCreateView to a folder at the root of
     * external storage, and generateStorage creates it before each copy.
     */
    private String fileDestination;
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult; the two uses must stay equal for a grant to trigger a relist.
     */
    private static final int MY_PERMISSION_REQUEST = 1;


    private int PERMISION_REQUEST_CODE = 1000;
    /**
     * Status folder that shareImage resolves file names against and that is passed to
     * ImageViewActivity. populateView receives the same location as an argument instead of reading
     * this field.
     */
    String path;

    /**
     * Replaced by a fresh adapter on each successful populateView and attached to the RecyclerView
     * in the same step, so the delete dialog notifies the adapter currently on screen.
     */
    private ImagesStatusAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter. populateView clears and refills it in place, and the delete
     * dialog removes entries from it by position.
     */
    private List<UploadStatus> mUploads;

    private ArrayList<UploadStatus> timeTableUploads;
    /**
     * Opened in onCreateView on the same preference file that writeToPreference writes to, and
     * read by getPreferenceValue.
     */
    private SharedPreferences sp;

    private AdView mAdView;

    public static WaBImagesFragment newInstance(){
        return new WaBImagesFragment();
    }

    /**
     * mkdir creates only the last path level; that is enough here because the parent is the
     * external storage root. The boolean result is ignored.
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
        View v = inflater.inflate(R.layout.fragment_wa_bimages,container,false);


        // Both locations are built from the external storage root. The calls to populateView below
        // pass the same status folder as a literal string.
        path = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses";
        fileDestination = Environment.getExternalStorageDirectory() + File.separator +"WhatsApp Statuses";

        mRecyclerView = v.findViewById(R.id.bimage_recycler_view);



        mUploads = new ArrayList<>();
        timeTableUploads = new ArrayList<>();

        // This first listing runs before swipeRefreshLayout is looked up, so populateView's null
        // checks skip the refresh indicator. The list is built again further down, once the
        // preferences are open.
        populateView(Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses", "statuses");


        // Asks for write access to external storage if it is not yet granted. Both branches send
        // the same request with MY_PERMISSION_REQUEST, so no separate rationale is shown first.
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

        // Uses the same file name as writeToPreference, so every write made through that method
        // reaches the listener registered below.
        sp = getActivity().getSharedPreferences(myPref, Context.MODE_PRIVATE);
        // Relists for every key except "saved". Changing "view_style", for example, rebuilds the
        // list so the column count is read again, while the timestamp that copyFile stores under
        // "saved" leaves the list untouched.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener(){
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key){
                if (!key.equals("saved")){
                    populateView(Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses", "statuses");
                }
            }
        };
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly; a listener referenced only by a local variable could be garbage-collected
        // and stop firing.
        sp.registerOnSharedPreferenceChangeListener(listener);

        populateView(Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses", "statuses");

        //SwipeRefresh Layout
        swipeRefreshLayout = v.findViewById(R.id.refresh);
        // Pull-to-refresh rescans the folder. populateView's finally block turns the indicator off
        // whether or not the scan succeeds.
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
        // Only request code 1 is handled; any other code falls through the switch and is ignored.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {

                // An empty grantResults array counts as a denial, as does a first result other
                // than PERMISSION_GRANTED; both cases show the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // With access granted, the folder is rescanned so that files unreadable before
                    // can now appear.
                    populateView(Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/.Statuses", "statuses");


                } else {

                    Toast.makeText(getContext(), "Permissin Not Granted", Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
    }



    /**
     * Falls back to "list" when the key is missing, so while "view_style" has never been written,
     * populateView shows a single column.
     */
    public String getPreferenceValue(String key) {
        String value = sp.getString(key, "list");
        return value;
    }


    /**
     * Preference file name; WaBVideosFragment declares the same value, so both fragments share one
     * file.
     */
    public static final String myPref = "preferenceName";
    private String action;

    SharedPreferences.OnSharedPreferenceChangeListener listener;
    private SharedPreferences.Editor editor;

    /**
     * Opens the preference file anew on each call instead of using sp. commit() writes
     * synchronously before returning.
     */
    public void writeToPreference(String key, String value) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(myPref, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }



    /**
     * Asks the content resolver for the MIME type of uri and maps it to an extension through
     * MimeTypeMap, for example image/jpeg to jpg.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        return mime.getExtensionFromMimeType(cr.getType(uri));
    }



    /**
     * Rebuilds mUploads from the listing of path. Only the types "statuses" and "saved" do
     * anything: "statuses" keeps image files with the action "Save", and "saved" keeps every file
     * with the action "Delete". The result is ordered newest first and shown through a new adapter
     * with the current column count.
     */
    private void populateView(String path, String type){
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        try {
            if (type == "statuses" || type == "saved") {
                // Cleared in place rather than replaced, so the list object that the current
                // adapter holds is the one being refilled.
                mUploads.clear();

                Log.d("Files", "path " + path);

                File dir = new File(path);                             // directory
                // listFiles returns null for a missing or unreadable folder; files.length then
                // throws, and control moves to the catch below.
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {

                    Log.d("Files", "FileNames " + files[i].getName());
                    String sourcePath = path + "/" + files[i].getName();                      //source of the file
                    Uri sourceUri = Uri.fromFile(new File(path, files[i].getName()));

                    File destFile =  new File(fileDestination + "/" + files[i]);
                    // lastModified is in milliseconds since the epoch, or 0 if unknown; this Date
                    // drives the sort below.
                    Date date = new Date(files[i].lastModified());


                        if (type == "statuses") {
                            // Names ending in .mp4 are left out; only .jpg, .jpeg and .png are
                            // added. endsWith is case-sensitive, so a file named a.JPG is not
                            // listed.
                            if (files[i].getName().endsWith(".mp4") ) {

                            }else if (files[i].getName().endsWith(".jpg")
                                    || files[i].getName().endsWith(".jpeg")
                                    || files[i].getName().endsWith(".png")
                            ) {
                                mUploads.add(new UploadStatus(files[i].getName(), files[i].getPath(), "Save", date));
                            }

                        } else {
                            // Reached for the "saved" type. No call in this class passes "saved",
                            // so in this fragment every item carries "Save".
                            mUploads.add(new UploadStatus(files[i].getName(), files[i].getPath(), "Delete", date));
                        }

                    if(swipeRefreshLayout!=null)
                        swipeRefreshLayout.setRefreshing(false);

                        Log.d("Files", "File Path " + files[i].getPath());
                        Log.d("Files", "File Path " + files[i].getParentFile());
                        Log.d("Files", "File Path " + files[i].getAbsolutePath());
                        Log.d("Files", "date " + date);
                }

                // Sorts oldest first by modification date, and the reverse then puts the newest
                // first: files dated 10:00, 12:00 and 11:00 end up as 12:00, 11:00, 10:00.
                Collections.sort(mUploads, new Comparator<UploadStatus>() {
                    @Override
                    public int compare(UploadStatus lhs, UploadStatus rhs) {
                        return lhs.getModifDate().compareTo(rhs.getModifDate());
                    }
                });
                Collections.reverse(mUploads);


                // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
                // a full relayout on updates.
                mRecyclerView.setHasFixedSize(true);
                // A stored "view_style" of "list", which is also the default when unset, gives one
                // column; any other stored value gives a two-column grid.
                if (getPreferenceValue("view_style").equals("list")) {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
                } else {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                }

                // A new adapter is built on each listing. mAdapter must point to it because the
                // delete dialog notifies mAdapter by position.
                mAdapter = new ImagesStatusAdapter(mUploads, this,getContext());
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
     * Makes sure the destination folder exists, then copies the file at path into it. A failed
     * copy is only printed as a stack trace, and the "Saved" toast in copyFile is not reached.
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
     * Asks the media scanner to index the copied file so that media apps can find it. The callback
     * only logs the path and the URI it reports.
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
     * Shares one file through a chooser. The content URI comes from the FileProvider whose
     * authority is the package name plus ".fileprovider", and it points at fileName inside the
     * path field, not the parameter of the same name; the only caller passes that field, so the
     * two agree.
     */
    private void shareImage(final String path, final String fileName){

        Uri imageUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider",new File(this.path, fileName));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        if(fileName.toLowerCase().endsWith(".mp4")||fileName.toLowerCase().endsWith(".mpg")){
            shareIntent.setType("video/*");
        }else {
            shareIntent.setType("image/*");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"");
        shareIntent.putExtra(Intent.EXTRA_TEXT,"");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Gives the receiving app temporary read access to the content URI; without it the
        // receiver could not open the file.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no app can handle the intent, startActivity throws ActivityNotFoundException,
            // which is caught here to show a toast.
            startActivity(Intent.createChooser(shareIntent, "Share With"));
        }catch (Exception e){
            Toast.makeText(getContext(), "No Sharing App Found !", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Dispatches adapter clicks by the id of the tapped view. position indexes mUploads, which is
     * the list the current adapter was built over.
     */
    @Override
    public void OnStatusClick(int position, View v) {
        switch (v.getId()){
            case R.id.btn_download_image:
                // Items whose action is "delete", in any letter case, are confirmed and then
                // deleted; all other items are copied into fileDestination.
                if (mUploads.get(position).getAction().toLowerCase().equals("delete")) {

                    File sourceF = new File(mUploads.get(position).getImageUrl());

                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                    alert.setMessage("Are You Sure You Want To Delete This File?");
                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    // On confirmation the file is removed from disk first. The entry is dropped
                    // from mUploads, and the adapter told, only if forceDelete succeeds, so a
                    // failed delete leaves the item on screen.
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
                    // Passes the item's full file path. The copy keeps the source file's own name
                    // inside fileDestination.
                    saveImage(mUploads.get(position).getImageUrl(),mUploads.get(position).getName());
                }
                break;

            case R.id.image_view_upload:{
                Intent fullImage = new Intent();
                File localFile = new File(mUploads.get(position).getImageUrl());
                Uri localUri = Uri.fromFile(localFile);
                String test = mUploads.get(position).getImageUrl().toLowerCase();
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // The cast holds because onCreateView creates mUploads as an ArrayList.
                intent.putExtra("list", (Serializable) mUploads);
                intent.putExtra("path",path);
                intent.putExtra("position",position);
                intent.putExtra("action","save");

                startActivity(intent);
            }
            break;

            case R.id.btn_share_image:
                // Passes the path field together with the item's name; shareImage builds the
                // content URI from these.
                shareImage(path,mUploads.get(position).getName());
                break;
        }
    }

    /**
     * Copies source into the directory desti under the source's own file name, has the new file
     * scanned, shows "Saved" and stores the current time under "saved". The listener skips that
     * key, so the list is not rebuilt. Any IOException reaches the caller before the toast or the
     * preference write.
     */
    public void copyFile(String source, String desti, String fileName) throws IOException{
        File sourceF = new File(source);
        File destination =  new File(desti);

        // When the parent of desti is missing, mkdirs creates both the parent and desti itself.
        if (!destination.getParentFile().exists()){
            destination.mkdirs();
        }
        if (!destination.exists()){
            destination.createNewFile();
        }
        // A file with the same name already in desti is overwritten, so saving the same status
        // twice leaves one copy.
        FileUtils.copyFileToDirectory(sourceF,destination);
        // The scanned path is desti plus the source name: x.jpg copied into desti is scanned as
        // desti/x.jpg.
        scanFile(desti + "/" + sourceF.getName());
        Toast.makeText(getContext(), "Saved", Toast.LENGTH_LONG).show();
        // The value is a time in milliseconds, so each save normally stores a new value and
        // notifies the preference listeners; both fragments' listeners ignore this key.
        writeToPreference("saved", String.valueOf(System.currentTimeMillis()));
    }

}
