/*
 * Shows a list of UploadCountries entries in a RecyclerView, one country_list_layout row per entry
 * holding the country name and its code. onCreateViewHolder inflates a row and gives it the
 * listener passed to the constructor, and onBindViewHolder fills that row from the list by
 * position. A tap anywhere on a row sends its adapter position and the tapped view back through
 * OnMessageListener, so the caller looks the entry up in its own copy of the list.
 */
package com.renrevia.statussaverpro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.dbhelper.DatabaseHelper;
import com.renrevia.statussaverpro.upload.UploadCountries;

import java.util.ArrayList;
import java.util.List;

public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.ImageViewHolder> {

    List<UploadCountries> countries;
    private ArrayList<String> mValues;
    private ArrayList<String> mValuesAlt;
    private OnMessageListener mOnMessageListener;
    private UploadCountries myValues,myValuesAlt;
    DatabaseHelper dHelper;
    private Context mContext;
    private ImageViewHolder currentHolder;
    private int currentPosition;


    //constructor
    public CountriesAdapter(Context context, List<UploadCountries> countries, OnMessageListener onMessageListener) {
        this.mValues = mValues;
        this.countries = countries;
        this.mOnMessageListener = onMessageListener;
        this.mContext = context;
    }

    /**
     * Decodes a drawable resource at its stored size in ARGB_8888 with no sampling and no density
     * scaling, so a 100x100 source gives a 100x100 bitmap on any screen density.
     */
    public static Bitmap getBitmapFromResources(Resources res, int resourceId) {
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        imageOptions.inJustDecodeBounds = false; // the decoder will return a bitmap
        imageOptions.inDither = false; // no dithering
        imageOptions.inSampleSize = 1; // no reSizing
        imageOptions.inScaled = false; // no pre-scaling
        imageOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // quality setting

        return  BitmapFactory.decodeResource(res, resourceId, imageOptions);
    }


    @Override
    public int getItemCount() {
        // The count comes straight from the caller's list, so any change to that list has to be
        // followed by a notify call on the adapter before the next layout.
        return countries.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder,  int position) {

        // These fields are overwritten on every bind, so after scrolling they refer to the last
        // row bound, not to any selected row.
        myValues = countries.get(position);
        dHelper = new DatabaseHelper(mContext);
        currentHolder = holder;
        currentPosition = position;// store the current position in this variable
            holder.countryView.setText(myValues.country);
            holder.codeView.setText(myValues.code);

    }



    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_list_layout, parent, false);
        return new ImageViewHolder(view, mOnMessageListener);
    }

    public interface OnMessageListener {
        void OnMessageClick(int position, View view);
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView countryView, codeView;
        public LinearLayout time_table_holder;

        OnMessageListener onMessageListener;

        public ImageViewHolder(View itemView,OnMessageListener onMessageListener) {
            super(itemView);
            this.onMessageListener=onMessageListener;
            countryView = itemView.findViewById(R.id.text_countris_view);
            codeView = itemView.findViewById(R.id.text_codes_view);

          // The listener is on the whole row, so a tap on either text view or the space around
          // them counts.
          itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed, so the listener has to check the value before indexing the list with
                // it.
                onMessageListener.OnMessageClick(getAdapterPosition(), v);
        }
    }

}
