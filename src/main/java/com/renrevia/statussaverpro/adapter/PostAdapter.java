/*
 * Lists UploadPost entries as link_item rows that show the file name, the URL and the click count
 * of each post. Rows are created with the listener given to the constructor and filled by position
 * from the caller's list. Only the join button takes clicks, and every tap on it calls both
 * listener methods in turn.
 */
package com.renrevia.statussaverpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.dbhelper.DatabaseHelper;
import com.renrevia.statussaverpro.upload.UploadPost;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ImageViewHolder> {

    List<UploadPost> Values;
    private OnItemListener mOnItemListener;
    private UploadPost myValues;
    DatabaseHelper dHelper;
    private ImageViewHolder currentHolder;
    private int currentPosition;
    private Context mContext;


    //constructor
    public PostAdapter(List<UploadPost> values, OnItemListener onItemListener, Context mContext) {
        this.Values = values;
        this.mOnItemListener = onItemListener;
        this.mContext = mContext;

    }


    @Override
    public int getItemCount() {
        // Taken live from the caller's list, so a change to it needs a notify call on the adapter.
        return Values.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        myValues = Values.get(position);
        dHelper = new DatabaseHelper(mContext);
        myValues.getMediaType();

        holder.description.setText(myValues.getFileName());
        holder.link.setText(myValues.getUrl());
        // Prefixing "" turns the count into a String, so the CharSequence form of setText is used
        // and never the resource-id form.
        holder.clicks.setText(""+myValues.getClicks());

    }



    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.link_item, parent, false);
        return new ImageViewHolder(view,mOnItemListener);
    }

    public interface OnItemListener {
        void OnVideoClick(int position, View view);
        void OnImageClick(int position, View view);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView description,clicks;
        public TextView link;
        public Button join;
        OnItemListener onItemListener;

        public ImageViewHolder(View itemView, OnItemListener onItemListener) {
            super(itemView);
            this.onItemListener=onItemListener;
            description = itemView.findViewById(R.id.title);
            join = itemView.findViewById(R.id.btn_join);
            link = itemView.findViewById(R.id.link);

            clicks = itemView.findViewById(R.id.Clicks);

            // Only the join button is wired; taps on the title, link or count do nothing.
            join.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

           // Every tap fires both callbacks, video first and then image, with the same position
           // and view, so the listener has to decide which of the two acts on it.
           onItemListener.OnVideoClick(getAdapterPosition(), v);
           onItemListener.OnImageClick(getAdapterPosition(), v);

        }

    }

}
