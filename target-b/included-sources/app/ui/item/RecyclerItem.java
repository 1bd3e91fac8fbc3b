package app.ui.item;

import androidx.collection.SparseArrayCompat;

import app.ui.adapter.MultiTypeAdapter;

/**
 * A row of a MultiTypeAdapter. Its layout id is also its view type, and the ItemType registered
 * under that id binds it.
 */
public abstract class RecyclerItem {

    public abstract int getItemLayoutId(MultiTypeAdapter adapter);

    /**
     * The ItemType registered for this item's layout id, or null when none was registered.
     */
    public ItemType provideViewBinder(MultiTypeAdapter adapter, SparseArrayCompat<ItemType> viewPool, int position) {
        return viewPool.get(getItemLayoutId(adapter));
    }
}
