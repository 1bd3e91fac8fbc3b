package app.schedule.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.R;

import app.ui.adapter.MultiTypeAdapter;
import app.ui.item.ItemType;

import rx.subjects.PublishSubject;

/**
 * Row holding a single back button. Each tap emits a SelectionState with shown and hidden both
 * true, the same values sent when the calendar opens.
 */
public class GoBackAdapter extends ItemType<CalendarItemType, GoBackAdapter.GoBackViewHolder> {

    private PublishSubject<CalendarItemAdapter.SelectionState> backSubject = PublishSubject.create();

    @Override
    public void bindViewHolder(MultiTypeAdapter adapter, GoBackViewHolder holder, int position, CalendarItemType item) {
        // Replaced on each bind, so a reused row still emits exactly once per tap.
        holder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarItemAdapter.SelectionState state = new CalendarItemAdapter.SelectionState();
                state.setShown(true);
                state.setHidden(true);

                backSubject.onNext(state);
            }
        });
    }

    public PublishSubject<CalendarItemAdapter.SelectionState> getBackSubject() {
        return backSubject;
    }

    @Override
    public GoBackViewHolder createViewHolder(View itemView) {
        return new GoBackViewHolder(itemView);
    }

    @Override
    public int getItemLayoutId(MultiTypeAdapter adapter) {
        return R.layout.layout_go_back;
    }

    static class GoBackViewHolder extends RecyclerView.ViewHolder {

        Button backButton;

        GoBackViewHolder(View itemView) {
            super(itemView);

            // Uses the view id btn_back_to_today, looked up inside layout_go_back.
            this.backButton = (Button) itemView.findViewById(R.id.btn_back_to_today);
        }
    }}
