/*
 * Binds one task row in the schedule list: a localized title, a check or oval indicator, grey text
 * for single-use tasks that are done, and a completion count for repeatable tasks. Row clicks emit
 * the task on completionSubject only when it can still be completed. Subscribers of
 * getCompletionSubject receive those tasks.
 */
package app.schedule.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskSchedule;

import app.session.ResourceUtils;
import app.ui.adapter.MultiTypeAdapter;
import app.ui.item.ItemType;

import rx.subjects.PublishSubject;

public class ScheduleAdapter extends ItemType<TaskSchedule, ScheduleAdapter.ScheduleViewHolder> {

    private final PublishSubject<TaskSchedule> completionSubject = PublishSubject.create();

    private int repeatIcon = R.drawable.ic_repeat;

    public PublishSubject<TaskSchedule> getCompletionSubject() {
        return completionSubject;
    }

    @Override
    public int getItemLayoutId(MultiTypeAdapter adapter) {
        return R.layout.item_schedule;
    }

    @Override
    public ScheduleViewHolder createViewHolder(View itemView) {
        return new ScheduleViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(MultiTypeAdapter adapter, ScheduleViewHolder holder, int position, TaskSchedule item) {
        // Looks up the key taskId + "_taskTitle", with the plain title as fallback.
        String task = Sydalio.getString(item.taskId + "_taskTitle",item.taskTitle);
        // If the lookup returned exactly the fallback, it tries the "_taskTitle_Activity" key
        // instead. A translation equal to the title also takes this second lookup.
        String actualTask = (task.equals(item.taskTitle)) ? Sydalio.getString(item.taskId + "_taskTitle_Activity",item.taskTitle) : task;
        Sydalio.setText(holder.titleText, actualTask);

        // Grey text is used only for a single-use task that is done; a repeatable task stays
        // black.
        boolean completed = item.completed && !item.allowMultiple;

        int actualColor = completed ? R.color.warm_grey : R.color.black;
        // The check mark follows the raw completed flag, so a completed repeatable task shows the
        // check with black text.
        int image = item.completed ? R.drawable.ic_green_check_small : R.drawable.ic_gray_oval;

        holder.indicator.setImageResource(image);
        holder.titleText.setTextColor(ResourceUtils.getColor(actualColor));

        // The count line appears only for repeatable tasks completed at least once today, for
        // example "completed 2 times".
        if (item.allowMultiple && item.getDailyCompletionCount() > 0) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            String completitionCount = ResourceUtils.getFormattedString(R.string.completed_n_times, item.getDailyCompletionCount());
            Sydalio.setText(holder.subtitleText, completitionCount);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }
        // Each bind subscribes row clicks to onItemClicked for this item.
        com.jakewharton.rxbinding.view.RxView.clicks(holder.itemView).subscribe(ignored -> onItemClicked(item,ignored));
    }

    /**
     * Single-use tasks that are already done are ignored; repeatable tasks emit on every click.
     */
    private void onItemClicked(TaskSchedule item, Void ignored) {
        if (!item.completed || item.allowMultiple) {
            completionSubject.onNext(item);
        }
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        ImageView indicator;
        TextView titleText;
        TextView subtitleText;

        ScheduleViewHolder(View itemView) {
            super(itemView);
            // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
            // position.
            this.setIsRecyclable(false);
            indicator = (ImageView) itemView.findViewById(R.id.daily_indicator);
            titleText = (TextView) itemView.findViewById(R.id.task_title);
            subtitleText = (TextView) itemView.findViewById(R.id.task_subtitle);
        }
    }
}
