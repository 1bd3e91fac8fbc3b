/*
 * Shows learn sections as rows in a RecyclerView, each with an icon loaded from app assets and a
 * title, and reports row taps to whoever built the adapter. The fragment supplies the section list
 * and a SectionClickListener when it constructs the adapter. onCreateViewHolder inflates one row
 * layout. onBindViewHolder fills that row from the item at its position and installs a click
 * handler that passes the item through onItemClick to the listener. The list is read here but
 * never changed, and a null list counts as zero rows.
 */
package com.thread.TURBO.ui.fragment.learn;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LearnModel.SectionItem;
import com.thread.TURBO.utils.RTLSupport;

import java.util.List;

import org.talberia.backbone.utils.ResUtils;

public class LearnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SectionItem> sections;

    private LayoutInflater inflater;

    private Context context;

    /**
     * May be null, in which case onItemClick ignores taps.
     */
    private SectionClickListener listener;

    LearnAdapter(Context context, List<SectionItem> sectionItems, SectionClickListener listener) {
        this.sections = sectionItems;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    private void onItemClick(SectionItem sectionItem, View v) {
        if (listener != null) {
            listener.onSectionClick(sectionItem);
        }
    }

    @Override
    public int getItemCount() {
        // The fragment may pass a null list when only feedback is present
        return this.sections == null ? 0 : this.sections.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a LearnItemViewHolder.
        LearnItemViewHolder itemHolder = (LearnItemViewHolder) holder;
        final SectionItem sectionItem = this.sections.get(position);

        // When this returns null, the row shows the app icon in the else branch instead.
        Drawable setDrawable = ResUtils.getDrawableFromAssets(context, sectionItem.getSectionIcon());
        if (setDrawable != null) {
            Drawable wrapped = DrawableCompat.wrap(setDrawable);
            // Only drawables that report translucent pixels are tinted with the secondary colour;
            // opaque or fully transparent ones keep their own colours.
            if (wrapped.getOpacity() == PixelFormat.TRANSLUCENT) {
                DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, R.color.colorSecondary));
            }
            itemHolder.icon.setImageDrawable(wrapped);
        } else {
            itemHolder.icon.setImageResource(R.drawable.app_icon);
        }


        RTLSupport.setUIChangesForRTLLanguages(context, itemHolder.title, R.drawable.ic_backward_arrow, RTLSupport.ViewType.RIGHT_DRAWABLE);
        // SYDALIO String change
        Sydalio.setText(itemHolder.title, sectionItem.getSectionTitle());

        // The layout direction comes from the context configuration, so every row of one adapter
        // takes the same branch.
        if (context.getResources().getConfiguration().getLayoutDirection()== View.LAYOUT_DIRECTION_RTL){
            itemHolder.title.setGravity(Gravity.END);
        }

        // The handler is set again on every bind, so a recycled row reports the item it shows now
        // rather than one it showed earlier.
        itemHolder.itemView.setOnClickListener(v -> onItemClick(sectionItem, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.learn_item_row, parent, false);

        return new LearnItemViewHolder(v);
    }

    public interface SectionClickListener {
        void onSectionClick(SectionItem sectionItem);
    }

    class LearnItemViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView icon;

        AppCompatTextView title;

        LearnItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.learn_item_title);
            icon = view.findViewById(R.id.learn_item_icon);
        }
    }
}
