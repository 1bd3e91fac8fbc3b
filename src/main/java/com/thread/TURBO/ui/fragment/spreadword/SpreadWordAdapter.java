/*
 * Shows each sharing option of a keyed map as one row with its body text and a tinted icon, and
 * reports the tapped row's body through OnWordClickListener. The constructor snapshots the map's
 * keys into a list so that a row position can be turned into a key. onBindViewHolder and the click
 * handler both go from position to key to option. onCreateViewHolder inflates each row,
 * WordViewHolder finds its text and icon views, and onBindViewHolder then fills them.
 */
package com.thread.TURBO.ui.fragment.spreadword;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LearnModel;

import java.util.ArrayList;
import java.util.Map;

import org.talberia.backbone.utils.ResUtils;

public class SpreadWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Keys in the order the map's key set returned them when the adapter was built; position n in
     * this list is row n, so row order depends on the map type passed in.
     */
    private ArrayList<String> wordKeys;
    private Map<String, LearnModel.SocialSharing.SharingOptions> sharingOptions;
    private OnWordClickListener listener;
    public interface OnWordClickListener {
        void onWordSelected(String title);
    }

    public SpreadWordAdapter(Context context, Map<String, LearnModel.SocialSharing.SharingOptions> sharingEntries, OnWordClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sharingOptions = sharingEntries;
        this.wordKeys = new ArrayList<>();
        // sharingEntries must be non-null, since its key set is read here.
        wordKeys.addAll(sharingOptions.keySet());
        this.listener = listener;
    }

    private void onWordItemClicked(int id, View v) {
        // Passes the option's body, not its key, to the listener; for position 2 that is the body
        // of the option under wordKeys.get(2).
        listener.onWordSelected(sharingOptions.get(wordKeys.get(id)).getBody());
    }


    @Override
    public int getItemCount() {
        return sharingOptions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        WordViewHolder wordViewHolder = (WordViewHolder) holder;
        Sydalio.setText(wordViewHolder.textView,sharingOptions.get(wordKeys.get(position)).getBody());
        int color = context.getResources().getColor(R.color.colorSecondary);
        int id = ResUtils.getDrawableResourceId(context, sharingOptions.get(wordKeys.get(position)).getIcon());
        Drawable icon;
        // Zero is never a valid resource id, so it means no drawable matched the option's icon
        // value; that row shows the app icon untinted instead.
        if (id != 0) {
            icon = androidx.core.graphics.drawable.DrawableCompat.wrap(context.getResources().getDrawable(id));
            androidx.core.graphics.drawable.DrawableCompat.setTint(icon, color);
            wordViewHolder.iconView.setImageDrawable(icon);
        } else
            wordViewHolder.iconView.setImageResource(R.drawable.app_icon);
        if (listener != null) {
            wordViewHolder.itemView.setOnClickListener(v -> onWordItemClicked(position, v));
        }
    }


    public class WordViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iconView;

        public WordViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView)itemView.findViewById(R.id.tv_itemSW);
            this.iconView = (ImageView)itemView.findViewById(R.id.iv_itemSW);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_spreadword, parent, false);
        return new WordViewHolder(view);
    }
}
