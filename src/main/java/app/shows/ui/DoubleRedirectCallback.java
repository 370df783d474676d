/*
 * Forwards the second-stage search result to the owning SmartSearchFragment's onSearchResult, and
 * drops it whenever that fragment's redirectRequest field is null at the moment the result
 * arrives.
 */
package app.shows.ui;

import app.log.AppLog;

import app.network3.DoubleRedirectSearch;

class DoubleRedirectCallback implements DoubleRedirectSearch.SearchCallback {
    final SmartSearchFragment fragment;

    DoubleRedirectCallback(SmartSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String status, String data) {
        AppLog.info("Vera_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
        if (fragment.redirectRequest == null) {
            return;
        }
        fragment.onSearchResult(status, data);
    }
}
