/*
 * A ViewPager adapter that shows one page per UploadStatus. Each page shows the item's image
 * loaded with Glide, plus a badge chosen from the URL's extension: a play icon for ".mp4", a GIF
 * icon for ".gif", and nothing otherwise. Tapping the badge opens Video2FullscreenActivity with
 * the URL. Pages are inflated and added to the container in instantiateItem, removed in
 * destroyItem, and matched to their objects by identity in isViewFromObject.
 */
package com.renrevia.statussaverpro;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renrevia.statussaverpro.upload.UploadStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class Swipe extends PagerAdapter {

    private Context mContext;
    private final int mPosition;
    private MediaController mediaCo;
    private List<UploadStatus> mValues;
    private LayoutInflater layoutInflater;

    public Swipe(Context mContext, List<UploadStatus> mValues,int position) {
        this.mContext = mContext;
        this.mValues = mValues;
        this.mPosition=position;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast relies on the image_swap root being a RelativeLayout, the same type that
        // isViewFromObject expects.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
        // notifyDataSetChanged. Changed items then show even when they stay at the same index.
        return POSITION_NONE;
    }


    @Override
    public CharSequence getPageTitle(int position) {


        return super.getPageTitle(position);
    }


    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without attaching it, and is added to the container explicitly
        // below. The returned page object is this same view.
        View view = layoutInflater.inflate(R.layout.image_swap, container, false);

         ImageView display = view.findViewById(R.id.fullscreen_content);
        ImageView playView = view.findViewById(R.id.play);

            Glide.with(mContext)
                    .load(mValues.get(position).getImageUrl())
                    .skipMemoryCache(false)
                    .placeholder(R.drawable.images_placehold)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(display);


             container.addView(view);

        try{
            // The match ignores case, so "clip.MP4" gets the play badge. A null URL throws inside
            // this block; the catch leaves the badge with its layout's default visibility.
            if(mValues.get(position).getImageUrl().toLowerCase().endsWith(".mp4")){
                playView.setVisibility(View.VISIBLE);
                playView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);


            }else if(mValues.get(position).getImageUrl().toLowerCase().endsWith(".gif")){
                playView.setVisibility(View.VISIBLE);
                playView.setImageResource(R.drawable.ic_gif_black_24dp);

            }else{
                playView.setVisibility(View.GONE);

            }
           }catch(NullPointerException ex){

        }

        // The same click handler is attached to every badge, so GIF items also open
        // Video2FullscreenActivity. A badge set to GONE receives no taps.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,Video2FullscreenActivity.class);
                intent.putExtra("path",mValues.get(position).getImageUrl());
                mContext.startActivity(intent);
            }
        });


        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A view belongs to a page only if it is the very object that instantiateItem returned.
        return view == (RelativeLayout) object;
    }

}
