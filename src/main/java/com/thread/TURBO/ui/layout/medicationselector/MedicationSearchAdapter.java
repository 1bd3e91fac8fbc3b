/*
 * Array adapter that draws each medication name in a compact title row and highlights the one row
 * whose index equals the answer model's selected position. The selection lives in the
 * MedicationAnswerModel, and getView reads it on every call, so the highlight follows the model
 * whenever rows are redrawn.
 */
package com.thread.TURBO.ui.layout.medicationselector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import java.util.List;

import app.session.ResourceUtils;

public class MedicationSearchAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> items;
    MedicationAnswerModel answerModel;
    private int padding;

    MedicationSearchAdapter(Context context, List<String> items, MedicationAnswerModel answerModel) {
        super(context, R.layout.rsb_item_text_view_title_compact, items);
        this.context = context;
        this.items = items;
        // Padding in pixels from a dimension resource, applied on the left, top and bottom of each
        // title but not the right.
        this.padding = (int) context.getResources().getDimensionPixelSize(
                R.dimen.d_6dp);
        this.answerModel = answerModel;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rsb_item_text_view_title_compact, parent, false);
        }
        TextView titleView = convertView.findViewById(R.id.tv_title_compact);
        Sydalio.setText(titleView, items.get(position));
        // Fresh full-width, wrap-height params with zero margins replace whatever the row layout
        // declared.
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        titleView.setPadding(padding, padding, 0, padding);
        titleView.setLayoutParams(params);

        // Every branch sets a background, so a recycled row never keeps an old highlight. A
        // selected position of -1 or lower marks nothing; with position 2 selected, only the third
        // row gets the searchview drawable.
        if (answerModel.getSelectedPosition() > -1) {
            if (answerModel.getSelectedPosition() == position) {
                titleView.setBackground(ResourceUtils.getDrawable(R.drawable.bg_medication_selector_searchview));

            } else {
                titleView.setBackground(new ColorDrawable(Color.TRANSPARENT));

            }
        } else {
            titleView.setBackground(new ColorDrawable(Color.TRANSPARENT));

        }
        return convertView;
    }
}
