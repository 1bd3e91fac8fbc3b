/*
 * Shows a removable list of captured images. Each row loads its picture from a file path with
 * Glide and carries a remove label. Tapping remove drops the path from the list, deletes the file
 * from storage if it still exists, and rewrites the external hint view to prompt for a first or an
 * additional picture. The path list is the caller's own list object, so removals are seen by
 * whoever passed it in. Once the language is confirmed, text comes from Sydalio by key; before
 * that it comes from the app's string resources.
 */
package com.thread.TURBO.ui.layout.medicationselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.bumptech.glide.Glide;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.LanguageConfirmationActivity;

import java.io.File;
import java.util.ArrayList;

import app.session.ResourceUtils;

public class CapturedImageAdapter extends RecyclerView.Adapter<CapturedImageAdapter.CapturedImageViewHolder> {

    Context context;
    /**
     * Hint view that sits outside the list; the adapter rewrites it only after a removal, never on
     * bind.
     */
    TextView hintView;
    ArrayList<String> imagePaths = new ArrayList<>();

    public CapturedImageAdapter(Context context, ArrayList<String> imagePaths, TextView hintView) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.hintView = hintView;
    }

    public class CapturedImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView removeText;

        public CapturedImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image_capture);
            removeText = view.findViewById(R.id.tv_image_capture_remove);
        }
    }

    @Override
    public void onBindViewHolder(CapturedImageViewHolder holder, final int position) {
        // The file is built from the path at bind time and captured by the click listener, so the
        // delete acts on the image shown in this row.
        final String path = this.imagePaths.get(position);
        final File file = new File(path);
        if (LanguageConfirmationActivity.isLanguageConfirmed())
            Sydalio.setText(holder.removeText, Sydalio.getString("str_remove", ResourceUtils.getFormattedString(R.string.str_remove)));
        else
            Sydalio.setText(holder.removeText, R.string.str_remove);

        Glide.with(context)
                .load(path)
                .into(holder.image);

        holder.removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read when the tap happens rather than taken from the bound
                // position, because earlier removals shift the rows below them. NO_POSITION means
                // the holder is no longer tied to an item.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;
                imagePaths.remove(pos);
                notifyItemRemoved(pos);
                // Rebinds the rows from the removed index onward. With three images and the middle
                // one removed, the list shrinks to two and two items are refreshed starting at
                // index one.
                notifyItemRangeChanged(pos, imagePaths.size());
                if (file.exists())
                    file.delete();
                // An empty list asks for a first picture; otherwise the hint invites another one.
                if (imagePaths.size() <= 0) {
                    if (LanguageConfirmationActivity.isLanguageConfirmed())
                        Sydalio.setText(hintView, Sydalio.getString("take_a_picture", ResourceUtils.getFormattedString(R.string.take_a_picture)));
                    else
                        Sydalio.setText(hintView, R.string.take_a_picture);
                } else {
                    if (LanguageConfirmationActivity.isLanguageConfirmed())
                        Sydalio.setText(hintView, Sydalio.getString("add_another_picture", ResourceUtils.getFormattedString(R.string.add_another_picture)));
                    else
                        Sydalio.setText(hintView, R.string.add_another_picture);
                }
            }
        });
    }

    @Override
    public CapturedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_captured_image, parent, false);
        return new CapturedImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.imagePaths.size();
    }
}
