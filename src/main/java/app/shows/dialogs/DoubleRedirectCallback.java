/*
 * Takes the second-stage result of a double redirect started by SmartSearchDialog and either opens
 * the first show parsed from the response or closes the dialog with a "links not found" snackbar.
 * It acts only while the dialog's redirectFetcher field is set.
 */
package app.shows.dialogs;

import com.telnetia.app.R;
import com.telnetia.app.shows.db.ShowData;

import app.util.NavigationHelper;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import app.network3.AnalyzeSearchDoubleRedirectRequest;

import app.log.AppLog;

class DoubleRedirectCallback implements AnalyzeSearchDoubleRedirectRequest.AnalyzeSearchDoubleRedirectCallback {
    final SmartSearchDialog dialog;

    DoubleRedirectCallback(SmartSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(String fetchResult2, String fetchContent2) {
        AppLog.info("Dev_test: ShowServersDialog: getData: KEY_DOUBLE_REDIRECT 2: data = %s",fetchContent2);
        // SmartSearchDialog assigns redirectFetcher just before it sends the request that calls
        // back here, so a null field makes this result a no-op.
        if (dialog.redirectFetcher != null) {
            // A blank body or an empty JSON array falls through to the not-found branch. The array
            // is parsed again on the next line to take its first entry.
            if (!StringUtils.isBlank(fetchContent2) && ShowData.fromJsonArray(fetchContent2).size() > 0) {
                ShowData newShow = ShowData.fromJsonArray(fetchContent2).get(0);
                dialog.dismiss();
                NavigationHelper.openLive(dialog.getContext(), ShowData.toLiveModel(ShowData.mergeShowInfo(newShow, dialog.show)));
            } else {
                // Without an activity and a context, no snackbar can be shown, so the dialog is
                // left open.
                if (dialog.getActivity() != null && dialog.getContext() != null) {
                    dialog.dismiss();
                    SnackbarHelper.showSnackbar(dialog.getContext().getResources().getString(R.string.message_links_not_found), dialog.getActivity(), 0);
                }
            }
        }
    }
}
