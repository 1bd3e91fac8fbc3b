/*
 * RecyclerView adapter that shows each RequestInfo as a two-line row with a check mark. The first
 * line is the key and the second a translated or source name. The check follows the item's visible
 * flag, which binding syncs with the stored languageId. Row taps go to the listener with the bound
 * position.
 */
package com.thread.TURBO.ui.fragment.CountryLanguageSelection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding.view.RxView;
import app.session.PreferenceCache;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import java.util.List;

import model.RequestInfo;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {
    /**
     * Held by reference, so visible flags set during binding change the caller's models.
     */
    private final List<RequestInfo> languages;
    private final OnItemClickListener listener;

    LanguageListAdapter(List<RequestInfo> languages, OnItemClickListener listener) {
        this.languages = languages;
        this.listener = listener;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.selection_language_country_adapter_view, parent, false);
        return new LanguageViewHolder(view);
    }

    /**
     * Adds displayNameView to the row fields; the country adapter never touches that view in the
     * same layout.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView displayNameView;
        ImageView checkIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            displayNameView = itemView.findViewById(R.id.displayName);
            checkIcon = (ImageView) itemView.findViewById(R.id.selected_check);
        }
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        RequestInfo language = languages.get(position);
        Sydalio.setText(holder.nameView,language.getKey());
        // Visibility is set on every bind so a recycled row always shows the second line.
        holder.displayNameView.setVisibility(View.VISIBLE);
        // The second line first shows getSource. With more than one language it is replaced by the
        // Sydalio.getString result for "LANGUAGE_" plus the label, so a single-language list always shows
        // the source.
        Sydalio.setText(holder.displayNameView,language.getSource());
        if (languages.size() > 1) {
            String plaintext = "LANGUAGE_" + language.getLabel();
            // For example, a label of "EN" gives the key "LANGUAGE_EN"; the label is appended
            // unchanged.
            String translatedText = Sydalio.getString(plaintext,language.getSource());
            Sydalio.setText(holder.displayNameView,translatedText);
        }
        // An empty languageId leaves every visible flag as it was; otherwise only the language
        // whose getValue equals it gets the check.
        String selectedLanguageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        if (!selectedLanguageId.isEmpty()) {
            if (language.getValue().equals(selectedLanguageId))
                language.setVisible(true);
            else
                language.setVisible(false);
        }
        holder.checkIcon.setVisibility(language.isVisible() ? View.VISIBLE : View.GONE);
        // The subscription captures this bind's position; dispatchItemClick ignores the Void value
        // and skips a null listener.
        RxView.clicks(holder.itemView).subscribe((aVoid ->
                dispatchItemClick(holder, position, aVoid)));
    }

    private void dispatchItemClick(LanguageListAdapter.LanguageViewHolder holder, int position, Void aVoid) {
        if (null != listener) {
            listener.onItemClick(holder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
