/*
 * Backs a RecyclerView of rating boxes, one per value in the list, in list order. The adapter
 * holds the selected position itself, and each bound box shows as selected when its position
 * matches. A tap moves the selection, redraws the old and new boxes, and then reports the new
 * position to the listener.
 */
package org.talberia.backbone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;

import java.util.List;

import org.talberia.backbone.R;

/**
 * The numbered boxes of a numeric rating scale; one is selected at a time and a tap tells the
 * listener its position.
 */
public class NumericRatingScaleAdapter extends RecyclerView.Adapter<NumericRatingScaleAdapter.BoxHolder>
{
    /**
     * Told the position of the box tapped.
     */
    public interface onBoxClicked
    {
        void onBoxClicked(int i);
    }

    private final Context       context;
    private final List<Integer> values;
    private final onBoxClicked  listener;
    /**
     * This is a position in values, not the value itself; -1 means nothing is selected. After
     * construction, only taps change it.
     */
    private int                 selectedPosition;

    /**
     * @param selectedPosition the box selected at first, or -1 for none
     */
    public NumericRatingScaleAdapter(Context context, List<Integer> values, int selectedPosition, onBoxClicked listener)
    {
        this.context = context;
        this.values = values;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public BoxHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.rsb_item_numeric_rating_box, parent, false);
        return new BoxHolder(view);
    }

    @Override
    public void onBindViewHolder(BoxHolder holder, int position)
    {
        Sydalio.setText(holder.text, String.valueOf(values.get(position)));
        holder.itemView.setSelected(position == selectedPosition);
        // The click handler reads the holder's position when the tap happens, not the position
        // bound here, because items may have moved since binding.
        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getAdapterPosition();
            // NO_POSITION means the holder no longer maps to an item of the adapter; such taps are
            // dropped without changing the selection.
            if (clicked == RecyclerView.NO_POSITION)
            {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = clicked;
            // This is skipped while nothing was selected (-1). Tapping the already selected box
            // redraws that box twice and still calls the listener.
            if (previous >= 0)
            {
                notifyItemChanged(previous);
            }
            notifyItemChanged(clicked);
            listener.onBoxClicked(clicked);
        });
    }

    @Override
    public int getItemCount()
    {
        return values.size();
    }

    static class BoxHolder extends RecyclerView.ViewHolder
    {
        final TextView text;

        BoxHolder(View itemView)
        {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.rsb_nrs_box_text);
        }
    }
}
