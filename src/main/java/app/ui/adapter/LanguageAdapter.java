/*
 * Shows selectable languages as rows with a name and a radio button, and tells a
 * LanguageSelectListener which position was chosen. Rows are reused through the view's tag, which
 * holds a LanguageHolder. While binding, a languageId saved in preferences overrides each model's
 * checked flag. The matching row reports itself to the listener whenever it is bound, not only
 * when it is tapped.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import app.session.PreferenceCache;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LanguageDataModel;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter {
    Context context;
    LanguageSelectListener listener;
    private ArrayList<LanguageDataModel> languages;

    /**
     * The list is raw, so its elements must be LanguageDataModel, since getItem returns them as
     * that type.
     */
    public LanguageAdapter(ArrayList languages, Context context, LanguageSelectListener listener) {
        super(context, R.layout.language_item_row, languages);
        this.languages = languages;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public LanguageDataModel getItem(int position) {
        return languages.get(position);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        LanguageHolder holder;
        if (cv == null) {
            holder = new LanguageHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            cv = layoutInflater.inflate(R.layout.language_item_row, parent, false);

            holder.nameText = (TextView) cv.findViewById(R.id.txtName);
            holder.checkBox = (RadioButton) cv.findViewById(R.id.checkBox);
            cv.setTag(holder);
        } else {
            holder = (LanguageHolder) cv.getTag();

        }
        LanguageDataModel language = getItem(position);

        Sydalio.setText(holder.nameText, language.languageName);
        holder.checkBox.setChecked(language.checked);

        // An empty saved id means there is no saved choice, so the model's own checked flag is
        // shown unchanged.
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        if (!languageId.equals("")) {
            if (languageId.equals(language.id)) {
                holder.checkBox.setChecked(true);
                language.checked = true;
                // Runs during binding, so scrolling the matching row back into view calls the
                // listener again.
                listener.onLanguageSelected(position);
            } else {
                holder.checkBox.setChecked(false);
                language.checked = false;
            }
        }

        // Handlers are set on each bind so a recycled row reports its current position, and the
        // radio button and the row share the same action.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLanguageSelected(position);
            }
        });
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLanguageSelected(position);
            }
        });
        return cv;
    }

    private static class LanguageHolder {
        TextView nameText;
        RadioButton checkBox;
    }

}
