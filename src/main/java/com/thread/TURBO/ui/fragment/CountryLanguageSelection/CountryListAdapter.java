/*
 * RecyclerView adapter that shows each ConnectionInfo as a row with a localized name and a check
 * mark. Binding looks up a translation key built from the name, syncs each country's active flag
 * with the stored countryId, and forwards row taps to the listener with the bound position. The
 * list is held by reference, so it shares its order and active flags with whoever passed it in.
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

import model.ConnectionInfo;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryViewHolder> {
    private List<ConnectionInfo> countries;
    private OnItemClickListener listener;

    CountryListAdapter(List<ConnectionInfo> countries, OnItemClickListener listener) {
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.selection_language_country_adapter_view, parent, false);
        CountryViewHolder viewHolder = new CountryViewHolder(view);
        return viewHolder;
    }

    /**
     * Caches the name text and check icon from the shared row layout, so binding skips repeated
     * lookups.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkIcon;

        public CountryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            checkIcon = (ImageView) itemView.findViewById(R.id.selected_check);
        }
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        ConnectionInfo country = countries.get(position);
        // Example key: the name "New Zealand" becomes "COUNTRY_NEW_ZEALAND".
        String str = "COUNTRY_" + country.getName().replaceAll(" ","_").toUpperCase();
        String translation = Sydalio.getString(str,country.getName());
        Sydalio.setText(holder.nameView,translation);
        // When a countryId is stored, only the country whose getCountryId equals it is marked
        // active. When none is stored, the flags keep their earlier values.
        String selectedCountryName = PreferenceCache.getPreferences(true).getString("countryId", "");
        if (!selectedCountryName.isEmpty()) {
            if (country.getCountryId().equals(selectedCountryName))
                country.setActive(true);
            else
                country.setActive(false);
        }
        // The check mark follows the flag stored on the model, so a country marked active here
        // stays marked in the shared list after its row scrolls away.
        holder.checkIcon.setVisibility(country.isActive() ? View.VISIBLE : View.GONE);
        // Each bind subscribes to clicks on the row view and captures the position given to this
        // bind.
        RxView.clicks(holder.itemView).subscribe((aVoid ->
                dispatchItemClick(holder, position, aVoid)));
    }

    /**
     * A null listener makes taps do nothing; the Void click value is ignored.
     */
    private void dispatchItemClick(CountryListAdapter.CountryViewHolder holder, int position, Void aVoid) {
        if (null != listener) {
            listener.onItemClick(holder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
