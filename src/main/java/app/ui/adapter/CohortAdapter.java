/*
 * Shows each cohort's name in a RecyclerView row and reports the tapped cohort to a
 * CohortSelectListener. onCreateViewHolder inflates item_cohort, and CohortHolder caches the row's
 * name, arrow and container views. onBindViewHolder fills in the name and gives the arrow button
 * and the whole container the same action: call toSort on the cohort, then hand it to the
 * listener. The adapter keeps the caller's list, so the row count and the bound items follow that
 * list.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.CohortFragment;

import java.util.List;

import org.talberia.backbone.model.Cohort;

public class CohortAdapter extends RecyclerView.Adapter<CohortAdapter.CohortHolder> {

    private List<Cohort> cohorts;
    /**
     * May be null, in which case taps do nothing and toSort is not called.
     */
    CohortFragment.CohortSelectListener listener;

    public static class CohortHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageButton arrowButton;
        public LinearLayout container;

        public CohortHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);
            arrowButton = (ImageButton) view.findViewById(R.id.btn_arrow);
            container = (LinearLayout) view.findViewById(R.id.lv);
        }
    }

    public CohortAdapter(List<Cohort> cohorts, CohortFragment.CohortSelectListener listener) {
        this.cohorts = cohorts;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CohortHolder holder, int position) {
        // The click handlers below capture this cohort, so each rebind of a recycled row replaces
        // them with handlers for its new item.
        Cohort cohort = cohorts.get(position);
        Sydalio.setText(holder.nameText, cohort.cohortName);

        holder.arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // toSort runs before the listener is told, so the listener receives the cohort
                    // after that call.
                    cohort.toSort();
                    listener.onCohortSelected(cohort);
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    cohort.toSort();
                    listener.onCohortSelected(cohort);
                }
            }
        });
    }

    @Override
    public CohortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cohortView = inflater.inflate(R.layout.item_cohort, parent, false);
        CohortHolder holder = new CohortHolder(cohortView);
        return holder;
    }

    @Override
    public int getItemCount() {
        return cohorts.size();
    }

}
