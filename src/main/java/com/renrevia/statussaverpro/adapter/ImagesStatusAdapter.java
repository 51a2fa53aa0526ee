/*
 * Shows status images and videos from a list of UploadStatus in one of two layouts chosen by the
 * view_style string in a shared preferences file: status_item when the value is "list" or missing,
 * status_item2 for anything else. Each bind loads the entry's URL through Glide and adds a play or
 * GIF badge based on the URL's extension. In list mode the download button shows the entry's
 * action text; in the other mode its icon is chosen from that text. The image and both buttons
 * report clicks through OnItemListener with the adapter position and the clicked view.
 */
package com.renrevia.statussaverpro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.dbhelper.DatabaseHelper;
import com.renrevia.statussaverpro.upload.UploadStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ImagesStatusAdapter extends RecyclerView.Adapter<ImagesStatusAdapter.ImageViewHolder> {

    List<UploadStatus> Values;
    private OnItemListener mOnItemListener;
    private UploadStatus myValues;
    DatabaseHelper dHelper;
    private Context mContext;

    //preference file holding the list or grid view style
    public static final String myPref = "preferenceName";


    //constructor
    public ImagesStatusAdapter(List<UploadStatus> values, OnItemListener onItemListener, Context mContext) {
        this.Values = values;
        this.mOnItemListener = onItemListener;
        this.mContext = mContext;

    }


    @Override
    public int getItemCount() {
        return Values.size();
    }


    public String getPreferenceValue(String key) {
        SharedPreferences pref = mContext.getSharedPreferences(myPref, Context.MODE_PRIVATE);

        // A missing key gives "list"; any stored value other than "list" selects the second
        // layout.
        return pref.getString(key, "list");
    }



    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {

        myValues = Values.get(position);
        dHelper = new DatabaseHelper(mContext);

        // Layout choice, holder wiring and this bind each reread view_style, so they only agree
        // while the value stays the same for the whole life of a holder.
        if (getPreferenceValue("view_style").equals("list")){
            holder.download.setText(myValues.getAction());
        }

        else {
            // The match ignores case and looks anywhere in the text, so "Delete" or "Delete file"
            // gets the delete icon and "Save" gets the save icon.
            if(myValues.getAction().toLowerCase().contains("delete")){
                holder.Download.setImageResource(R.drawable.ic_menu_delete);
            }
            else {
                holder.Download.setImageResource(R.drawable.ic_menu_save);
            }
        }

        // The placeholder shows until loading finishes; the result is center-cropped, shown
        // without a fade, and kept in both the memory and disk caches.
        Glide.with(mContext).load(myValues.getImageUrl()).skipMemoryCache(false).placeholder(R.drawable.images_placehold).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

        try {
            // The extension test ignores case, so "clip.MP4" gets the play badge and "anim.Gif"
            // the GIF badge, while any other URL hides the badge so no space is left for it.
            if(myValues.getImageUrl().toLowerCase().endsWith(".mp4")){

                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            }
           else if(myValues.getImageUrl().toLowerCase().endsWith(".gif")){

                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_gif_black_24dp);
            }
            else{
                holder.action.setVisibility(View.GONE);
            }
        }catch (NullPointerException e){
        }

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view ;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item, parent, false);

        if (getPreferenceValue("view_style").equals("list")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item, parent, false);
        }
        else {
            // Any non-"list" style uses status_item2, whose download and share controls are
            // ImageButtons rather than Buttons.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item2, parent, false);
        }

        return new ImageViewHolder(view,mOnItemListener);
    }


    //store a string value in the preference file
    public void writeToPreference(String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(myPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString(key, value);
        // commit writes synchronously, so a style set here is stored before the call returns and
        // the next holder creation reads it.
        edt.commit();
    }

    public interface OnItemListener {
        void OnStatusClick(int position,View view);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imageView , action;
        public TextView textViewModuleCode;
        public TextView title;
        public Button share, download;
        private ImageButton Download, Share;
        public LinearLayout images_table_holder;
        OnItemListener onItemListener;

        public ImageViewHolder(View itemView,OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener=onItemListener;
            imageView = (ImageView) itemView.findViewById(R.id.image_view_upload);
            action = (ImageView) itemView.findViewById(R.id.image_view_action);

            // Both layouts use the same button ids, so the cast has to follow the same preference
            // that picked the layout: Button for list, ImageButton for the other.
            if (getPreferenceValue("view_style").equals("list")){
                download = (Button) itemView.findViewById(R.id.btn_download_image);
                share = (Button) itemView.findViewById(R.id.btn_share_image);
                 download.setOnClickListener(this);
                 share.setOnClickListener(this);
            }

            else{
                Download = (ImageButton) itemView.findViewById(R.id.btn_download_image);
                Share = (ImageButton) itemView.findViewById(R.id.btn_share_image);
                Download.setOnClickListener(this);
                Share.setOnClickListener(this);

            }

            // The image, download and share views all share this one handler, so the listener
            // tells them apart by the view it receives.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION (-1) for a row being removed, so the listener
            // has to check it before looking up the entry.
            onItemListener.OnStatusClick(getAdapterPosition(), v);
        }
    }

}
