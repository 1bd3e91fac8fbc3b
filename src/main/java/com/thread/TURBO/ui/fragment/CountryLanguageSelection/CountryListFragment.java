/*
 * Bottom sheet that sorts the list SplashActivity.countryModels in place by translated name and
 * shows it through CountryListAdapter. Because the sheet's list and SplashActivity.countryModels
 * are the same object, an adapter position indexes both, and onItemClick relies on this. The sheet
 * also closes whenever it pauses.
 */
package com.thread.TURBO.ui.fragment.CountryLanguageSelection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import events.CountrySelectedEvent;
import model.ConnectionInfo;
import org.greenrobot.eventbus.EventBus;

/**
 * Bottom sheet listing countries. A tap posts CountrySelectedEvent with the country and its
 * position, then calls dismiss.
 */
public class CountryListFragment extends BottomSheetDialogFragment implements CountryListAdapter.OnItemClickListener {

    @BindView(R.id.rv_selection)
    RecyclerView recyclerView;
    /**
     * Set by loadCountries to the shared SplashActivity list; when it is empty or null, taps are
     * ignored.
     */
    ArrayList<ConnectionInfo> countries;

    public static CountryListFragment newInstance() {
        return new CountryListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selection, container, false);
        return view;
    }

    /**
     * Dismissing on pause closes the sheet whenever the host leaves the foreground, so it is not
     * shown again on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ButterKnife fills recyclerView here, and this must run before the layout manager and
        // adapter are set.
        ButterKnife.bind(this, view);
        countries = new ArrayList<>();
        countries = loadCountries();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default for
        // LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        CountryListAdapter itemsAdapter = new CountryListAdapter(countries, this);
        recyclerView.setAdapter(itemsAdapter);
    }

    private void postSelection(ConnectionInfo country, int position) {
        EventBus.getDefault().post(new CountrySelectedEvent(country, position));
        dismiss();
    }

    /**
     * Sorting happens on SplashActivity.countryModels itself, not on a copy, so every other user
     * of that list sees the new order. A null list would fail in Collections.sort.
     */
    private ArrayList<ConnectionInfo> loadCountries() {
        countries = new ArrayList<>();
        countries = SplashActivity.countryModels;
        Comparator<ConnectionInfo> comparator = (lhs, rhs) -> {
            return compareCountries(lhs, rhs);
        };
        Collections.sort(countries, comparator);
        return countries;
    }

    /**
     * Orders by String.compareTo on the Sydalio.getString results. Each key is "COUNTRY_" plus the name
     * with spaces turned to underscores, upper-cased, with the name as the second argument.
     * "South Africa" gives "COUNTRY_SOUTH_AFRICA".
     */
    private static int compareCountries(final ConnectionInfo country1, final ConnectionInfo country2) {
        String str1 = "COUNTRY_" + country1.getName().replaceAll(" ","_").toUpperCase();
        String translation1 = Sydalio.getString(str1,country1.getName());
        String str2 = "COUNTRY_" + country2.getName().replaceAll(" ","_").toUpperCase();
        String translation2 = Sydalio.getString(str2,country2.getName());
        return (translation1.compareTo(translation2));
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the adapter and is read from SplashActivity.countryModels, which
        // matches the shown order as long as nothing reorders or replaces that list while the
        // sheet is open.
        if (countries != null && countries.size() > 0)
            postSelection(SplashActivity.countryModels.get(position), position);
    }
}
