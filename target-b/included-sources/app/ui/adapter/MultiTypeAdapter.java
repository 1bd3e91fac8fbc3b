package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.ui.item.ItemType;
import app.ui.item.RecyclerItem;

import androidx.collection.SparseArrayCompat;

/**
 * An item's view type is its layout ID. registerType must be called for each layout ID before
 * items using it are shown.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SparseArrayCompat<ItemType> viewPool;
    private static int POOL_SIZE = 10;
    private List<RecyclerItem> items = new ArrayList<>();

    /**
     * The items are copied into the adapter's own list. Later changes to the caller's list appear
     * only after setItems.
     */
    public MultiTypeAdapter(List<? extends RecyclerItem> items) {
        viewPool = new SparseArrayCompat<>(POOL_SIZE);
        this.items.addAll(items);
    }

    private ItemType getTypeFor(int viewType) {
        return viewPool.get(viewType);
    }

    public void setItems(List<? extends RecyclerItem> items) {
        // A null list is ignored, and the current items stay shown.
        if(items == null){
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public MultiTypeAdapter registerType(ItemType type) {
        viewPool.put(type.getItemLayoutId(this), type);
        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerItem item = items.get(position);
        // Because the layout ID doubles as the view type, two item types that share a layout
        // cannot be told apart.
        return item.getItemLayoutId(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerItem item = items.get(position);
        // call binder to bind item
        item.provideViewBinder(this, viewPool, position).bind(this, holder, position, item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout ID from getItemViewType. registerType stored each type under that
        // same key.
        ItemType type = getTypeFor(viewType);
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(type.getItemLayoutId(this), parent, false);
        return type.createViewHolder(itemView);
    }
}
