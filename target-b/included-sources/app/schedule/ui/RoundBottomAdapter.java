package app.schedule.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.R;

import app.ui.adapter.MultiTypeAdapter;
import app.ui.item.ItemType;

/**
 * Decorative row drawn from layout_round_bottom. It has nothing per item to bind.
 */
public class RoundBottomAdapter extends ItemType<CalendarItemType, RoundBottomAdapter.RoundBottomViewHolder> {

    @Override
    public void bindViewHolder(MultiTypeAdapter adapter, RoundBottomViewHolder holder, int position, CalendarItemType item) {

    }

    @Override
    public RoundBottomViewHolder createViewHolder(View itemView) {
        return new RoundBottomViewHolder(itemView);
    }

    @Override
    public int getItemLayoutId(MultiTypeAdapter adapter) {
        return R.layout.layout_round_bottom;
    }

    /**
     * Holds no view references, since binding sets nothing.
     */
    static class RoundBottomViewHolder extends RecyclerView.ViewHolder {

        RoundBottomViewHolder(View itemView) {
            super(itemView);
        }
    }}
