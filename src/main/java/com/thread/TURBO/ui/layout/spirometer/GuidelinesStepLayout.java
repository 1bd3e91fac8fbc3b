/*
 * Shows a spirometer test's instruction steps as a vertical RecyclerView list above a Next button.
 * initialize stores the step, inflates layout_spirometer_steps, binds the list and button, then
 * builds the rows with buildStepItems. The row texts depend on whether the step's text names the
 * PefFev1 test type and on whether the API client reports isSydalioEnable. The nested StepAdapter
 * draws each StepItem into a spirometer_row_item row. Next reports ACTION_NEXT and back reports
 * ACTION_PREV, both through the callbacks that setCallbacks must have stored first.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.zalsaren.spirobanksmartsdk.Device;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import java.util.ArrayList;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class GuidelinesStepLayout extends LinearLayout implements StepLayout, View.OnClickListener {

    /**
     * Set by the only constructor and used in initialize for the layout manager and the adapter.
     */
    private Context context;
    @BindView(R.id.btn_next)
    Button mBtNext;

    private Step step;
    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;
    @BindView(R.id.steps_list)
    RecyclerView recyclerView;

    /*<===================================================sydalio start=====================================================>*/
    int[] stepTitles = new int[]{R.string.step_one, R.string.step_two, R.string.step_three, R.string.step_four};
    int[] stepDescriptions = new int[]{R.string.step_one_desc, R.string.step_two_desc,
            R.string.step_three_desc, R.string.step_four_desc};
    /**
     * Same role as stepDescriptions, but used for the PefFev1 test type.
     */
    int[] pefStepDescriptions = new int[]{R.string.pef_step_one_desc, R.string.pef_step_two_desc,
            R.string.pef_step_three_desc, R.string.pef_step_four_desc};
    /*<===================================================sydalio end=====================================================>*/

    public GuidelinesStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds one StepItem per entry of either the PEF description array or the default title
     * array, and reads step, so initialize must have set it. Example: for a step whose text is
     * "peffev1", every item takes its icon from spiro_pef_step_icons. If isSydalioEnable is true,
     * its texts come from stepTitles and pefStepDescriptions; otherwise they come from titles and
     * pefDescriptions.
     */
    private ArrayList<StepItem> buildStepItems() {
        ArrayList<StepItem> items = new ArrayList<>();
        // Both icon arrays are read before the branch and both are recycled at the end, whichever
        // branch runs.
        TypedArray iconsRes = getResources()/*<===================================================sydalio start=====================================================>*/.obtainTypedArray
                (R.array.spiro_step_icons);
        String[] titles = Sydalio.getStringArray(getResources(), R.array.spiro_step_items);
        String[] descriptions = Sydalio.getStringArray(getResources(), R.array.spiro_step_desc);
        /*<===================================================sydalio end=====================================================>*/
        String[] pefDescriptions = Sydalio.getStringArray(getResources(), R.array.spiro_pef_step_desc);
        TypedArray iconResNew = getResources().obtainTypedArray(R.array.spiro_pef_step_icons);


        // The match ignores case, so any capitalisation of the enum constant's name selects the
        // PEF list.
        if (Device.TestType.PefFev1.name().equalsIgnoreCase(step.getText())) {
            items.clear();
            // The PEF branch takes its row count from pefDescriptions but reuses the shared titles
            // array in the non-Sydalio path.
            for (int i = 0; i < pefDescriptions.length; i++) {
                /*<===================================================sydalio start=====================================================>*/
                if (MainApp.storageComponents.getApiClient().isSydalioEnable())
                    items.add(new StepItem(Sydalio.getString(MainApp.appContext.getResources(), stepTitles[i]), Sydalio.getString(MainApp.appContext.getResources(), pefStepDescriptions[i]), iconResNew.getResourceId(i, 0)));
                else
                    items.add(new StepItem(titles[i], pefDescriptions[i], iconResNew.getResourceId(i, 0)));
                /*<===================================================sydalio end=====================================================>*/
            }
        } else {
            items.clear();
            // The default branch takes its row count from titles.
            for (int i = 0; i < titles.length; i++) {
                /*<===================================================sydalio start=====================================================>*/
                if (MainApp.storageComponents.getApiClient().isSydalioEnable())
                    items.add(new StepItem(Sydalio.getString(MainApp.appContext.getResources(), stepTitles[i]), Sydalio.getString(MainApp.appContext.getResources(), stepDescriptions[i]), iconsRes.getResourceId(i, 0)));
                else
                    items.add(new StepItem(titles[i], descriptions[i], iconsRes.getResourceId(i, 0)));
                /*<===================================================sydalio end=====================================================>*/
            }
        }

        // Recycling releases the TypedArrays, so it must follow the last getResourceId call.
        iconsRes.recycle();
        iconResNew.recycle();
        return items;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result is replaced by a new StepResult for this step.
        this.stepResult = result != null ? result : new StepResult<>(step);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaches the inflated views to this layout, so ButterKnife.bind can find btn_next and
        // steps_list among its children.
        View view = inflater.inflate(R.layout.layout_spirometer_steps, this, true);
        ButterKnife.bind(this, view);

        // A LinearLayoutManager built this way lays rows out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The item list is built once per initialize and passed to the adapter, which does not
        // rebuild it later.
        StepAdapter stepAdapter = new StepAdapter(context, buildStepItems());
        recyclerView.setAdapter(stepAdapter);

        mBtNext.setOnClickListener(this);

        // Ignore touches while another window covers this view.
        this.setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Reports ACTION_PREV for this step before the event is returned as not consumed.
        // callbacks must already be set.
        this.callbacks.onSaveStep(StepCallbacks.ACTION_PREV, this.step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        this.callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, this.step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }


    /**
     * Holds one row's title, description and drawable resource id. The fields are set only in the
     * constructor.
     */
    private class StepItem {
        private String title;
        private String description;
        private int iconRes;

        StepItem(String s, String d, int i) {
            title = s;
            description = d;
            iconRes = i;
        }

        public String getDescription() {
            return description;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Renders the fixed list given at construction, one row per StepItem, in list order.
     */
    private class StepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<StepItem> items;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Keeps the most recently created holder; binding uses the holder passed in, not this
         * field.
         */
        StepViewHolder holder;

        StepAdapter(Context context, ArrayList<StepItem> items) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because onCreateViewHolder creates only StepViewHolder instances.
            StepViewHolder holder = (StepViewHolder) viewHolder;
            TextView titleTv = holder.titleView;
            TextView descTv = holder.descriptionView;
            ImageView iconIv = holder.iconView;
            /*<===================================================sydalio start=====================================================>*/
            Sydalio.setText(titleTv, items.get(i).getTitle());
            Sydalio.setText(descTv, items.get(i).getDescription());
            // The icon is loaded from the item's resource id each time a row is bound.
            iconIv.setImageDrawable(getResources().getDrawable(items.get(i).getIconRes()));
            //*<===================================================sydalio end=====================================================>*/
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView adds the row to itself.
            View view = inflater.inflate(R.layout.spirometer_row_item, viewGroup, false);
            holder = new StepViewHolder(view);
            return holder;
        }


        /**
         * Caches the row's title, description and icon views, so binding a row needs no further
         * lookups.
         */
        class StepViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView descriptionView;
            ImageView iconView;

            StepViewHolder(View view) {
                super(view);
                this.titleView = (TextView) view.findViewById(R.id.title_tv);
                this.descriptionView = (TextView) view.findViewById(R.id.description_tv);
                this.iconView = (ImageView) view.findViewById(R.id.stepsIv);
            }
        }

    }

}
