/*
 * Shows saved statuses from a list of UploadStatus, using status_item when the stored view_style
 * is "list" or unset and status_item2 otherwise. Binding loads each URL through Glide and adds a
 * play or GIF badge based on the extension. The download control shows the action text in list
 * mode, or a delete or save icon picked from that text in the other mode. Taps on the image and on
 * both buttons go to OnItemListener with the adapter position and the view that was tapped.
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

public class SavedStatusAdapter extends RecyclerView.Adapter<SavedStatusAdapter.ImageViewHolder> {

    List<UploadStatus> Values;
    private OnItemListener mOnItemListener;
    private UploadStatus myValues;
    DatabaseHelper dHelper;
    private Context mContext;

    //preference file holding the list or grid view style
    public static final String myPref = "preferenceName";


    //constructor
    public SavedStatusAdapter(List<UploadStatus> values, OnItemListener onItemListener, Context mContext) {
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

        // Returns "list" when nothing has been stored; every other value means the second layout.
        return pref.getString(key, "list");
    }



    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {

        myValues = Values.get(position);
        dHelper = new DatabaseHelper(mContext);

        // This branch has to match the one taken when the holder was built, which only holds if
        // view_style did not change in between.
        if (getPreferenceValue("view_style").equals("list")){
            holder.download.setText(myValues.getAction());
        }

        else {
            // Lower-casing first makes the test case-insensitive: "DELETE" gives ic_menu_delete,
            // while "Download" gives ic_menu_save.
            if(myValues.getAction().toLowerCase().contains("delete")){
                holder.Download.setImageResource(R.drawable.ic_menu_delete);
            }
            else {
                holder.Download.setImageResource(R.drawable.ic_menu_save);
            }
        }

        // The placeholder stays until the image arrives; the image is center-cropped into the view
        // with no animation and cached on disk in every form Glide keeps.
        Glide.with(mContext).load(myValues.getImageUrl()).skipMemoryCache(false).placeholder(R.drawable.images_placehold).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

        try {
            // Case is ignored, so "status.Mp4" gets the play badge, "x.GIF" the GIF badge, and any
            // other URL hides the badge.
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
            // The second layout carries ImageButtons under the same ids that status_item uses for
            // Buttons.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item2, parent, false);
        }

        return new ImageViewHolder(view,mOnItemListener);
    }


    //store a string value in the preference file
    public void writeToPreference(String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(myPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString(key, value);
        // commit blocks until the value is written, so holders created afterwards see the new
        // style.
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

            // The cast must match the layout inflated in onCreateViewHolder, and both decisions
            // rest on this same preference value.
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

            // The image shares the handler with the two buttons, so the listener tells them apart
            // by the view it receives.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed reports NO_POSITION (-1), which the listener has to reject
            // before indexing.
            onItemListener.OnStatusClick(getAdapterPosition(), v);
        }
    }

}
