/*
 * Shows a swipeable pager of statuses passed in the launching intent, and lets the user save the
 * current one into a "WhatsApp Statuses" folder on external storage, delete it, or share it.
 * onCreate reads the list, the start position and the action mode from the intent extras. The
 * action mode decides whether the menu's save item shows a delete icon and whether saveImage
 * copies or deletes. Every menu action works on the item at the pager's current index, so Uploads
 * and the adapter must stay in step. Saving copies the file with commons-io, then asks the media
 * scanner to index the new path.
 */
package com.renrevia.statussaverpro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.renrevia.statussaverpro.upload.UploadStatus;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageViewActivity extends AppCompatActivity {

    private ViewPager mContentView;
    private String path,Action="save";
    private ArrayList<UploadStatus> Uploads;
    private Swipe swipe;
    private MenuItem menuItem;
    private String fileDestination;
    private static final int MY_PERMISSION_REQUEST=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // Target folder for saved copies; generateStorage creates it before each save if it is
        // missing.
        fileDestination = Environment.getExternalStorageDirectory()+File.separator+"WhatsApp Statuses";
        Intent intent=getIntent();
        path=intent.getStringExtra("path");
        // Falls back to page 1 when the launcher sent no position.
        int position=intent.getIntExtra("position",1);
        try {
            Action=intent.getStringExtra("action");
        }catch (Exception e){


            // The catch branch reads the "saved" extra instead; Action later picks between copying
            // and deleting in saveImage.
            Action=intent.getStringExtra("saved");
        }
        mContentView = findViewById(R.id.viewPager);

        // The transformer does nothing, so pages slide with the pager's plain scroll.
        mContentView.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position)
            {

            }
        });

        Handler handler=new Handler();

        // The jump is posted 100 ms later so it runs after setAdapter below; ViewPager ignores
        // setCurrentItem while it has no adapter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.setCurrentItem(position);
            }
        },100);
        // Unchecked cast: the sender must have put an ArrayList of UploadStatus under "list".
        Uploads= (ArrayList<UploadStatus>) getIntent().getSerializableExtra("list");



        // The adapter gets the same list instance, so a removal in deleteImage shows up once
        // notifyDataSetChanged is called.
        swipe=new Swipe(this,Uploads,position);

        mContentView.setAdapter(swipe);




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_view_menu, menu);
         // In delete mode only the icon changes; a tap still goes to saveImage, which branches on
         // Action.
         menuItem=menu.findItem(R.id.menu_save);
        if(Action.equals("delete"))
        menuItem.setIcon(R.drawable.ic_delete_black_24dp);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==R.id.menu_save)
        {
            // The stored image URL is used as a local file path by copyFile and deleteImage.
            String  _uri= Uploads.get(mContentView.getCurrentItem()).getImageUrl();
            String name=  Uploads.get(mContentView.getCurrentItem()).getName();
            saveImage(_uri,name);

        }
        else if (id==R.id.menu_share)
        {
            String name=  Uploads.get(mContentView.getCurrentItem()).getName();
            // Sharing builds the file from the "path" extra as folder plus the current item's
            // name.
            shareImage(path,name);
        }




        return super.onOptionsItemSelected(item);
    }

    private void deleteImage(final String destination)
    {
        final File sourceF=new File(Uploads.get(mContentView.getCurrentItem()).getImageUrl());
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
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
                        // forceDelete throws if the file cannot be removed, which skips the list
                        // removal, so the pager only drops an entry whose file is gone.
                        FileUtils.forceDelete(sourceF);
                        Uploads.remove(mContentView.getCurrentItem());
                        swipe.notifyDataSetChanged();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        builder.create();
        builder.show();
    }

    private void saveImage(String url,String name)
    {   generateStorage();
        try {

            // In delete mode the confirmation dialog does the work; the "Saved" toast only shows
            // once the copy has returned without throwing.
            if (Action.equals("delete"))
            {
                deleteImage(fileDestination);
            }
            else {
                copyFile(url, fileDestination, name);
                Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * mkdir creates only the last folder level and its result is not checked.
     */
    private void generateStorage()
    {

        File f=new File(fileDestination);

        if (!f.exists())
        {
            f.mkdir();
        }

    }

    /**
     * Maps a content URI's MIME type to an extension, e.g. "image/jpeg" gives "jpg"; returns null
     * when the resolver reports no type.
     */
    private String getFileExtension(Uri fileUri) {

        ContentResolver contentResolver = getContentResolver();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        return mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(fileUri));

    }

    public void copyFile(String source,String destination,String name) throws IOException {
        File sourceF=new File(source);
        File destF=new File(destination);
        if( !destF.getParentFile().exists())
            destF.mkdirs();

        // In the save flow generateStorage has already made the folder, so destF exists by this
        // point.
        if( !destF.exists() ) {
            destF.createNewFile();
        }


       // copyFileToDirectory keeps the source file's name, which is why the scanned path is
       // destination + "/" + sourceF.getName().
       FileUtils.copyFileToDirectory(sourceF, destF);
        scanFile(destination+"/"+sourceF.getName());

    }

    private void scanFile(String path) {

        // Scanning makes the new copy visible to gallery apps; the callback only logs the
        // resulting URI.
        MediaScannerConnection.scanFile(this,
                new String[] { path.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    private void shareImage(String destination,String name)
    {

        // The authority must match the FileProvider declared for this package, and the file must
        // sit under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri URI =FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".fileprovider" ,  new File(destination,name));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        if (name.toLowerCase().endsWith(".mp4") || name.toLowerCase().endsWith(".mpg") || name.toLowerCase().endsWith(".3gp"))
            shareIntent.setType("video/*");
        else
            shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, URI);
        try
        {
            // The read grant lets the receiving app open the content URI; if no chooser can start,
            // the catch shows a toast.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share With"));
        } catch (Exception e) {
            Toast.makeText(ImageViewActivity.this, "No Sharing App Found !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        // Handles only request code 1; a grant just queries the permission again, and a denial
        // shows a toast.
        if (requestCode == MY_PERMISSION_REQUEST)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {

                ContextCompat.checkSelfPermission(ImageViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
            else
            {
                Toast.makeText(this,"Permissin Not Granted",Toast.LENGTH_SHORT).show();
            }
        }
    }


}
