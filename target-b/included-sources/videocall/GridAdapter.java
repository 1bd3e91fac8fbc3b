package videocall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows the call's other videos as square tiles of a grid, each tile holding one participant's
 * video view.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.TileHolder> {

    private final Context context;
    private final ArrayList<GridItem> items;
    private final View.OnClickListener tileClickListener;

    /**
     * tileClickListener may be null, in which case taps on tiles do nothing.
     */
    public GridAdapter(Context context, ArrayList<GridItem> items, View.OnClickListener tileClickListener) {
        this.context = context;
        this.items = items;
        this.tileClickListener = tileClickListener;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int spanCount = parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount() : 1;
        FrameLayout tile = new FrameLayout(context);
        tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / spanCount));
        return new TileHolder(tile);
    }

    /**
     * A video view can have one parent only, so it is taken from its previous tile first.
     */
    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        View video = items.get(position).getView();
        if (video.getParent() != null) {
            ((ViewGroup) video.getParent()).removeView(video);
        }
        holder.tile.removeAllViews();
        holder.tile.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.tile.setOnClickListener(tileClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {

        final FrameLayout tile;

        TileHolder(FrameLayout tile) {
            super(tile);
            this.tile = tile;
        }
    }
}
