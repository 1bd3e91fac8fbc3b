/*
 * Lists the chosen medications and rebuilds each row's content on every bind. A row with captured
 * images shows one inflated image view per path. A row without images shows category, dosage, dose
 * count and reason rows filled from the MedicationAnswerModel. Taps on the medication image,
 * category icon or dosage icon go to the single OnMedicationClickListener unless
 * PinCodeActivity.isDisableQuestion is set. The listener is called without a null check, so
 * setListener has to run before the user can tap. The medications list is the caller's own list
 * object.
 */
package com.thread.TURBO.ui.layout.medicationselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.bumptech.glide.Glide;
import com.thread.TURBO.R;

import java.util.ArrayList;

import org.talberia.backbone.ui.PinCodeActivity;

public class SelectedMedicationAdapter extends
        RecyclerView.Adapter<SelectedMedicationAdapter.SelectedMedicationViewHolder> {

    Context context;
    ArrayList<MedicationAnswerModel> medications = new ArrayList<>();
    public boolean selectionEnabled = false;

    public SelectedMedicationAdapter(Context context, ArrayList<MedicationAnswerModel> medications) {
        this.context = context;
        this.medications = medications;
    }

    @Override
    public void onBindViewHolder(SelectedMedicationViewHolder holder, int position) {
        final MedicationAnswerModel answer = this.medications.get(position);
        // Clearing the container first lets a reused holder be rebound without keeping views from
        // its previous item. The detail rows are added back only in the no-image branch.
        holder.container.removeAllViews();

        if (answer.getImages().size() > 0) {
            holder.dosageRow.setVisibility(View.GONE);
            holder.categoryRow.setVisibility(View.GONE);
            // One child view per image path. With three paths the container gets three views, and
            // only the first shows the medication icon.
            for (int i = 0; i < answer.getImages().size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_selected_medication_image, null, false);
                ImageView capturedImage = (ImageView) view.findViewById(R.id.iv_image_capture);
                ImageView medicationImage = (ImageView) view.findViewById(R.id.iv_medication_image);
                if (i != 0) {
                    // INVISIBLE rather than GONE keeps the icon's space, so later images line up
                    // with the first.
                    medicationImage.setVisibility(View.INVISIBLE);
                }
                medicationImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Image rows report a changeHint of 0 along with this row's answer model.
                        if (!PinCodeActivity.isDisableQuestion)
                            listener.onMedicationClick(answer, 0);
                    }
                });
                Glide.with(context)
                        .load(answer.getImages().get(i))
                        .into(capturedImage);
                holder.container.addView(view);
            }
        } else {
            holder.categoryRow.setVisibility(View.VISIBLE);
            holder.dosageRow.setVisibility(View.VISIBLE);
            // Dose count and reason rows appear only when their values are non-null; category and
            // dosage rows are always shown in this branch.
            if (answer.getNumberOfDosage() != null) {
                holder.doseCountRow.setVisibility(View.VISIBLE);
            } else {
                holder.doseCountRow.setVisibility(View.GONE);
            }
            if (answer.getReason() != null) {
                holder.reasonRow.setVisibility(View.VISIBLE);
            } else {
                holder.reasonRow.setVisibility(View.GONE);
            }
            // The dosage icon stays hidden in this branch even though it is tagged and has a click
            // listener.
            holder.dosageImage.setVisibility(View.GONE);
            Sydalio.setText(holder.categoryText, answer.getCategory());

            // The unit is appended with no separator, so a dosage of "10" with unit "mg" reads
            // "10mg".
            if (answer.getDosageUnit() != null)
                Sydalio.setText(holder.dosageText, answer.getDosage() + answer.getDosageUnit());
            else
                Sydalio.setText(holder.dosageText, answer.getDosage());
            if (answer.getNumberOfDosage() != null)
                Sydalio.setText(holder.doseCountText, answer.getNumberOfDosage());
            if (answer.getDosageUnit() != null || answer.getReason() != null) {
                Sydalio.setText(holder.reasonText, answer.getReason());
            }
            // Written after the reason, so a non-null other reason replaces it whenever
            // addOtherReason is true.
            if (answer.getOtherReason() != null && answer.addOtherReason) {
                Sydalio.setText(holder.reasonText, answer.getOtherReason());
            }
            // Re-adds the four detail rows in a fixed order: category, dosage, dose count, reason.
            holder.container.addView(holder.categoryRow);
            holder.container.addView(holder.dosageRow);
            holder.container.addView(holder.doseCountRow);
            holder.container.addView(holder.reasonRow);

            // The row index is stored as a tag because the holder's click handler reads it back to
            // find the medication. Tags are set only for rows without images.
            holder.categoryImage.setTag(position);
            holder.dosageImage.setTag(position);
        }
    }

    public class SelectedMedicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView categoryImage, dosageImage;
        public TextView categoryText, dosageText, doseCountText, reasonText;
        LinearLayout container, doseCountRow, reasonRow;
        RelativeLayout categoryRow, dosageRow;

        public SelectedMedicationViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.ll_selected_medication_container);
            categoryImage = (ImageView) view.findViewById(R.id.iv_medication_category);
            categoryText = (TextView) view.findViewById(R.id.tv_medication_category);
            dosageImage = (ImageView) view.findViewById(R.id.iv_medication_dosage);
            dosageText = (TextView) view.findViewById(R.id.tv_medication_dosage);
            doseCountText = (TextView) view.findViewById(R.id.tv_number_of_doses);
            reasonText = (TextView) view.findViewById(R.id.tv_reason_text);
            dosageRow = (RelativeLayout) view.findViewById(R.id.rl_medication_dosage);
            doseCountRow = (LinearLayout) view.findViewById(R.id.ll_number_of_doses);
            reasonRow = (LinearLayout) view.findViewById(R.id.ll_reason);
            categoryRow = (RelativeLayout) view.findViewById(R.id.rl_medication_category);
            categoryImage.setOnClickListener(this);
            dosageImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Recovers the row index that bind stored in the tapped view's tag.
            final int position = (Integer) view.getTag();
            switch (view.getId()) {
                case R.id.iv_medication_category:
                    // Both detail icons report changeHint 1 for the tapped medication.
                    if (!PinCodeActivity.isDisableQuestion)
                        listener.onMedicationClick(medications.get(position), 1);
                    break;
                case R.id.iv_medication_dosage:
                    if (!PinCodeActivity.isDisableQuestion)
                        listener.onMedicationClick(medications.get(position), 1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public SelectedMedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_medication_layout, parent, false);
        return new SelectedMedicationViewHolder(view);
    }

    /**
     * Receives the tapped medication, with changeHint 0 from an image row and 1 from a category or
     * dosage icon.
     */
    interface OnMedicationClickListener {
        void onMedicationClick(MedicationAnswerModel answerModel, int changeHint);
    }

    OnMedicationClickListener listener;

    public void setListener(OnMedicationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.medications.size();
    }
}
