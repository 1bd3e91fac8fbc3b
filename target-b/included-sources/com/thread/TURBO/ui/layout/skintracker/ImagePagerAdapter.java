package com.thread.TURBO.ui.layout.skintracker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.thread.TURBO.R;

import java.util.List;

/**
 * Adapter for the sample photo pager, with one page per SkinTrackerImage in list order.
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder> {
    private List<SkinTrackerImage> items;
    private ViewPager2 viewPager;

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // ViewPager2 needs pages that fill it. Inflating with a null parent drops layout
            // params, so MATCH_PARENT is set here.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView = itemView.findViewById(R.id.iv_imageSlide);
        }

        void bindImage(SkinTrackerImage item) {
            imageView.setImageResource(item.getResId());
        }
    }

    public ImagePagerAdapter(List<SkinTrackerImage> items, ViewPager2 viewPager) {
        // The list is stored as given, not copied, so the item count follows it.
        this.items = items;
        this.viewPager = viewPager;
    }

    @Override
    public void onBindViewHolder(@NonNull ImagePagerAdapter.ImageViewHolder holder, int position) {
        holder.bindImage(items.get(position));
    }

    @NonNull
    @Override
    public ImagePagerAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.skintracker_vp_custom_layout, null, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
