/*
 * Bridges a SearchView into RxJava: each text change and each submit is pushed into a
 * PublishSubject and returned as an Observable of query strings. Installing the listener replaces
 * any earlier one on that view, and subscribers see only queries typed after they subscribe.
 */
package com.thread.TURBO.ui.layout.medicationselector;

import androidx.appcompat.widget.SearchView;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.Observable;

public class SearchQueryHelper {
    public static Observable<String> observeSearchQueries(SearchView searchView) {

        final PublishSubject<String> queryListenerObservable = PublishSubject.create();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                queryListenerObservable.onNext(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                queryListenerObservable.onNext(newText);
                return false;
            }
        });

        return queryListenerObservable;
    }

}
