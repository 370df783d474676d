/*
 * Hands a double-redirect shows result to ShowsFragment.onDataLoaded for the same handling as a
 * direct page response, dropping it while the fragment's redirectRequest field is null.
 */
package app.shows.ui;

import app.log.AppLog;

import app.network3.ShowsDoubleRedirectRequest;

class ShowsRedirectCallback implements ShowsDoubleRedirectRequest.ShowsDoubleRedirectCallback {
    final ShowsFragment fragment;
    ShowsRedirectCallback(ShowsFragment owner) {
        fragment = owner;
    }

    @Override
    public void onResult(String status, String data) {
        AppLog.info("Nora_test: ShowsFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
        if (fragment.redirectRequest == null) {
            return;
        }

        fragment.onDataLoaded(status, data);
    }
}
