package app.ui.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MultiTypeAdapter;

/**
 * Creates and binds the rows of one layout in a MultiTypeAdapter.
 *
 * @param <T>  the item shown in the row
 * @param <VH> the row's view holder
 */
public abstract class ItemType<T extends RecyclerItem, VH extends RecyclerView.ViewHolder> {

    public abstract int getItemLayoutId(MultiTypeAdapter adapter);

    public abstract VH createViewHolder(View itemView);

    public abstract void bindViewHolder(MultiTypeAdapter adapter, VH holder, int position, T item);

    /**
     * Called by the adapter with its untyped holder and item; they must be of this type's kinds.
     */
    @SuppressWarnings("unchecked")
    public void bind(MultiTypeAdapter adapter, RecyclerView.ViewHolder holder, int position, RecyclerItem item) {
        bindViewHolder(adapter, (VH) holder, position, (T) item);
    }
}
