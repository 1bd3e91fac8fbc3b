package app.schedule.ui;

import com.thread.TURBO.R;

import app.ui.adapter.MultiTypeAdapter;
import app.ui.item.RecyclerItem;

/**
 * viewType selects the layout. progress is the fallback percentage calculateProgress returns for
 * days other than today.
 */
public class CalendarItemType extends RecyclerItem {

    private int progress;
    private int viewType;
    private boolean expanded;

    public int getProgress() {
        return progress;
    }

    public boolean isExpanded(){
        return expanded;
    }

    @Override
    public int getItemLayoutId(MultiTypeAdapter adapter) {
        // 2 gives the rounded bottom, 3 the go-back row, and any other value, including the
        // default 0, the calendar view.
        switch (viewType) {
            case 2:
                return R.layout.layout_round_bottom;

            case 3:
                return R.layout.layout_go_back;

            default:
                return R.layout.layout_calendar_view;
        }
    }
}
