/*
 * Shows a list of Game entries as game_item cells, each holding a price label and an icon taken
 * from a drawable resource id. Cells are created with the listener given to the constructor and
 * filled by position from the caller's list. Only the icon takes clicks: tapping it sends the
 * adapter position and the icon view to OnMessageListener.
 */
package com.renrevia.statussaverpro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.dbhelper.DatabaseHelper;
import com.renrevia.statussaverpro.upload.Game;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ImageViewHolder> {

    List<Game> games;
    private ArrayList<String> mValues;
    private ArrayList<String> mValuesAlt;
    private OnMessageListener mOnMessageListener;
    private Game myValues,myValuesAlt;
    DatabaseHelper dHelper;
    private Context mContext;
    private ImageViewHolder currentHolder;
    private int currentPosition;


    //constructor
    public GameAdapter(Context context, List<Game> games, OnMessageListener onMessageListener) {
        this.mValues = mValues;
        this.games = games;
        this.mOnMessageListener = onMessageListener;
        this.mContext = context;
    }

    /**
     * Returns the resource at full size in ARGB_8888; with inScaled off, a 64x64 drawable stays
     * 64x64 whatever the screen density.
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
        // Read live from the caller's list, so changes to it need a matching notify call on the
        // adapter.
        return games.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        myValues = games.get(position);
        holder.priceView.setText(myValues.getPrice());
        // getIcon is passed as a drawable resource id, so each Game must carry the id of a
        // drawable that exists in the app.
        holder.icon.setImageResource(myValues.getIcon());
        // Replaced on every bind, so these hold the most recently bound cell and position rather
        // than a chosen one.
        dHelper = new DatabaseHelper(mContext);
        currentHolder = holder;
        currentPosition = position;// store the current position in this variable
    }



    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_item, parent, false);
        return new ImageViewHolder(view, mOnMessageListener);
    }

    public interface OnMessageListener {
        void OnMessageClick(int position, View view);
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView priceView, textAuthaView;
        private ImageView icon;
        public LinearLayout time_table_holder;

        OnMessageListener onMessageListener;

        public ImageViewHolder(View itemView,OnMessageListener onMessageListener) {
            super(itemView);
            this.onMessageListener=onMessageListener;
            priceView = itemView.findViewById(R.id.label);
            icon = itemView.findViewById(R.id.icon);

            // Clicks are wired to the icon alone, so taps on the price label or elsewhere in the
            // cell go nowhere.
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                // During removal animations getAdapterPosition can be NO_POSITION (-1), which the
                // listener must reject before using it as an index.
                onMessageListener.OnMessageClick(getAdapterPosition(), v);
        }
    }

}
