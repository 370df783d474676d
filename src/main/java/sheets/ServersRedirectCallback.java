/*
 * Finishes the second step of the ServersSheet server lookup. A non-empty JSON array result has
 * its first entry merged with the sheet's show and opened in the player; any other result closes
 * the sheet with a no-servers snackbar. It reads the sheet's package-private show and dataLoader
 * fields directly.
 */
package sheets;

import android.content.Context;

import app.log.AppLog;
import app.network3.AnalyzeSearchDoubleRedirectRequest;
import app.util.NavigationHelper;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import com.google.android.material.snackbar.Snackbar;
import com.telnetia.app.shows.db.ShowData;
import com.telnetia.app.R;

/**
 * Receives an AnalyzeSearchDoubleRedirectRequest result for one ServersSheet and keeps a reference to that sheet.
 */
class ServersRedirectCallback implements AnalyzeSearchDoubleRedirectRequest.AnalyzeSearchDoubleRedirectCallback {

    final ServersSheet sheet;

    ServersRedirectCallback(ServersSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onResult(String errorString, String data) {
        AppLog.info("Kira_test: ShowServersDialog: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
        // dataLoader is assigned in ServersSheet.loadRedirect before this request is sent, so
        // results of that request pass this check. The array is parsed twice: once for the size
        // test and once to take entry 0.
        if (sheet.dataLoader != null) {
            if (!StringUtils.isEmpty(data) && ShowData.fromJsonArray(data).size() > 0) {
                final ShowData item = ShowData.fromJsonArray(data).get(0);
                // Reads sheet.getContext() for the player before dismissing.
                final Context context = sheet.getContext();
                if (context == null)
                    return;
                // dismissAllowingStateLoss lets the sheet close even after the activity has saved
                // its state, which can happen while the request was in flight.
                sheet.dismissAllowingStateLoss();
                NavigationHelper.openLive(context, ShowData.toPlayerData(ShowData.merge(item, sheet.show)));
            } else {
                if (sheet.getActivity() == null || sheet.getContext() == null)
                    return;
                sheet.dismissAllowingStateLoss();
                SnackbarHelper.showSnackbar(sheet.getContext().getResources().getString(R.string.snack_no_servers), sheet.getActivity(), Snackbar.LENGTH_LONG);
            }
        }
    }
}
