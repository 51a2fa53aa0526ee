/*
 * Shows status items, each an image or video thumbnail with download and share controls, in one of
 * two layouts chosen by the stored "view_style" preference. onCreateViewHolder inflates
 * status_item for "list" (also the default when nothing is stored) and status_item2 otherwise. The
 * ImageViewHolder constructor and onBindViewHolder read the same preference again to choose text
 * Buttons or icon ImageButtons, so all three agree only while the stored value stays the same.
 * Binding loads the thumbnail with Glide and marks videos and GIFs with an overlay icon, and every
 * click goes with its adapter position to the OnItemListener given at construction.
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

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ImageViewHolder> {
    /**
     * Name of the private SharedPreferences file that both getPreferenceValue and
     * writeToPreference use.
     */
    public static final String myPref = "preferenceName";
    List<UploadStatus> Values;
    DatabaseHelper dHelper;
    private UploadStatus myValues;
    private OnItemListener mOnItemListener;
    private Context mContext;

    public StatusAdapter(List<UploadStatus> values, OnItemListener onItemListener, Context context) {
        this.Values = values;
        this.mOnItemListener = onItemListener;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return Values.size();
    }

    /**
     * Returns the string stored under key, or "list" when the key is absent, so an unset
     * view_style selects the list layout everywhere.
     */
    public String getPreferenceValue(String key) {
        SharedPreferences save = mContext.getSharedPreferences(myPref, Context.MODE_PRIVATE);

        return save.getString(key, "list");
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        // The current item is kept in a field only for the rest of this bind, and each call
        // overwrites it.
        myValues = Values.get(position);
        dHelper = new DatabaseHelper(mContext);
        // In list mode the download control is a Button labelled with the item's action text.
        // Otherwise it is an ImageButton whose icon comes from the action: "Delete" matches
        // "delete" case-insensitively and gets the delete icon, and anything else gets the save
        // icon.
        if (getPreferenceValue("view_style").equals("list")) {

            holder.download.setText(myValues.getAction());

        } else {
            if (myValues.getAction().toLowerCase().contains("delete")) {
                holder.Download.setImageResource(R.drawable.ic_menu_delete);
            } else {
                holder.Download.setImageResource(R.drawable.ic_menu_save);
            }

        }

        // The placeholder shows until the image arrives, and DiskCacheStrategy.ALL keeps both the
        // source and the transformed data on disk.
        Glide.with(mContext)
                .load(myValues.getImageUrl())
                .skipMemoryCache(false)
                .placeholder(R.drawable.images_placehold)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);
        // The overlay is chosen by file extension, ignoring case: "clip.MP4" gets the play icon,
        // "a.gif" gets the GIF icon, and any other URL hides the overlay. Each branch sets
        // visibility because rows are recycled. A null URL throws a NullPointerException that is
        // swallowed, so the overlay keeps whatever state the reused view had.
        try {
            if (myValues.getImageUrl().toLowerCase().endsWith(".mp4")) {
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);

            } else if (myValues.getImageUrl().toLowerCase().endsWith(".gif")) {
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_gif_black_24dp);
            } else {
                holder.action.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item, parent, false);
        // A stored "list" uses status_item, and any other value uses status_item2.
        if (getPreferenceValue("view_style").equals("list")) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item, parent, false);

        } else {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item2, parent, false);

        }

        return new ImageViewHolder(v, mOnItemListener);
    }

    /**
     * Saves value under key with commit(), which writes synchronously; its boolean result is
     * ignored.
     */
    public void writeToPreference(String key, String value) {

        SharedPreferences.Editor editor = mContext.getSharedPreferences(myPref, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();


    }

    public interface OnItemListener {
        /**
         * Receives the adapter position and the clicked view, so one handler can tell the
         * thumbnail, download and share controls apart.
         */
        void OnStatusClick(int position, View v);
    }

    /**
     * Holds one row's views. Only one button pair is set, chosen by view_style at construction:
     * download and share as Buttons in list mode, Download and Share as ImageButtons otherwise,
     * with the other pair left null.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout images_table_holder;
        public TextView textViewModuleCode;
        public TextView title;
        public ImageView imageView;
        public ImageView action;
        OnItemListener onItemListener;
        public Button download;
        public Button share;

        private ImageButton Download;
        private ImageButton Share;

        public ImageViewHolder(final View itemView, OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener = onItemListener;
            imageView = itemView.findViewById(R.id.image_view_upload);
            action = itemView.findViewById(R.id.image_view_action);
            // Each layout must declare btn_download_image and btn_share_image with the widget type
            // this branch assigns, or the assignment throws a ClassCastException.
            if (getPreferenceValue("view_style").equals("list")) {

                download = itemView.findViewById(R.id.btn_download_image);
                share = itemView.findViewById(R.id.btn_share_image);

                download.setOnClickListener(this);
                share.setOnClickListener(this);

            } else {
                Download = itemView.findViewById(R.id.btn_download_image);
                Share = itemView.findViewById(R.id.btn_share_image);

                Download.setOnClickListener(this);
                Share.setOnClickListener(this);

            }
            imageView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and that value is passed on unchanged.
            onItemListener.OnStatusClick(getAdapterPosition(), v);
        }
    }

}
