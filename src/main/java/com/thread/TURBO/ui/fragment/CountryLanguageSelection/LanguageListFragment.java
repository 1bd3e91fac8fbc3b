/*
 * Bottom sheet that picks which language list to show, publishes it back to
 * SplashActivity.languageModels, sorts it in place by translated name and hands it to
 * LanguageListAdapter. The draftLanguageAvailable flag on CountryAndLanguageSelectionActivity
 * decides between dropping running languages and using allLanguageModels. Since the sheet's list
 * and SplashActivity.languageModels end up as one object, onItemClick can index the shared list
 * with an adapter position.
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
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import events.LanguageSelectedEvent;
import model.RequestInfo;
import org.greenrobot.eventbus.EventBus;

/**
 * Bottom sheet listing languages. A tap posts LanguageSelectedEvent with the language and its
 * position, then calls dismiss.
 */
public class LanguageListFragment extends BottomSheetDialogFragment implements LanguageListAdapter.OnItemClickListener {

    @BindView(R.id.rv_selection)
    RecyclerView recyclerView;
    /**
     * After onViewCreated this is the same list as SplashActivity.languageModels; when it is empty
     * or null, taps do nothing.
     */
    ArrayList<RequestInfo> languages;

    public static LanguageListFragment newInstance() {
        return new LanguageListFragment();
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
     * Pausing dismisses the sheet, so it never stays open after the host leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must run before recyclerView is used, since ButterKnife sets it.
        ButterKnife.bind(this, view);
        languages = new ArrayList<>();
        languages = loadLanguages();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        LanguageListAdapter itemsAdapter = new LanguageListAdapter(languages, this);
        recyclerView.setAdapter(itemsAdapter);
    }

    private void postSelection(RequestInfo userLanguage, int position) {
        EventBus.getDefault().post(new LanguageSelectedEvent(userLanguage, position));
        dismiss();
    }

    private ArrayList<RequestInfo> loadLanguages() {
        languages = new ArrayList<>();
        ArrayList<RequestInfo> allLanguageList = new ArrayList<>();
        languages = SplashActivity.languageModels;

        // Without the flag the running languages are left out, otherwise the full list is used
        if (!CountryAndLanguageSelectionActivity.draftLanguageAvailable) {
            allLanguageList = new ArrayList<>();
            // The filter reads the current SplashActivity.languageModels, so a list already
            // narrowed by an earlier run is narrowed again, not rebuilt from all languages. With
            // three models of which one is running, two remain.
            for (RequestInfo language : SplashActivity.languageModels) {
                if (!language.isRunning())
                    allLanguageList.add(language);
            }
            // Replacing the shared field makes later readers of SplashActivity.languageModels,
            // including onItemClick, see only the filtered list.
            SplashActivity.languageModels = new ArrayList<>();
            SplashActivity.languageModels = allLanguageList;
        } else {
            allLanguageList = new ArrayList<>();
            // Here the shared field and allLanguageModels become the same object, so the sort
            // below also reorders allLanguageModels.
            allLanguageList = SplashActivity.allLanguageModels;
            SplashActivity.languageModels = new ArrayList<>();
            SplashActivity.languageModels = allLanguageList;
        }
        Comparator<RequestInfo> comparator = (lhs, rhs) -> {
            return compareLanguages(lhs, rhs);
        };
        // Sorting in place keeps adapter positions aligned with SplashActivity.languageModels.
        Collections.sort(allLanguageList, comparator);
        return allLanguageList;
    }

    /**
     * Orders by String.compareTo on the Sydalio.getString results for "LANGUAGE_" plus the label, with
     * getSource as the second argument. Unlike country keys, the label is used as is, with no
     * upper-casing or underscore replacement.
     */
    private static int compareLanguages(final RequestInfo language1, final RequestInfo language2) {
        String str1 = "LANGUAGE_" + language1.getLabel();
        String translation1 = Sydalio.getString(str1,language1.getSource());
        String str2 = "LANGUAGE_" + language2.getLabel();
        String translation2 = Sydalio.getString(str2,language2.getSource());
        return (translation1.compareTo(translation2));
    }

    @Override
    public void onItemClick(View view, int position) {
        // The size check uses the sheet's own list; the item is then taken from
        // SplashActivity.languageModels at the tapped position.
        if (languages != null && languages.size() > 0)
            postSelection(SplashActivity.languageModels.get(position), position);
    }
}
