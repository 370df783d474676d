/*
 * Hands a double-redirect episodes result to EpisodesFragment.onDataLoaded for the same handling
 * as a direct response, dropping it while the fragment's redirectRequest field is null.
 */
package app.shows.ui;

import app.log.AppLog;

import app.network3.ShowEpisodesDoubleRedirectRequest;

class EpisodesRedirectCallback implements ShowEpisodesDoubleRedirectRequest.ShowEpisodesDoubleRedirectCallback {
    final EpisodesFragment fragment;
    EpisodesRedirectCallback(EpisodesFragment owner) {
        fragment = owner;
    }

    @Override
    public void onResult(String status, String data) {
        AppLog.info("Nora_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
        if (fragment.redirectRequest == null) {
            return;
        }

        fragment.onDataLoaded(status, data);
    }
}
