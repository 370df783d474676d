package sheets;

import app.logging.Logger;
import app.search.RedirectLoader;
import app.settings.Navigator;
import app.settings.SnackbarHelper;
import app.util.StringUtils;

import com.google.android.material.snackbar.Snackbar;
import com.telnetia.app.shows.db.ShowData;
import com.yalantis.ucrop.R;

/**
 * Receives a RedirectLoader result for one ServersSheet and keeps a reference to that sheet.
 */
class ServersRedirectCallback implements RedirectLoader.Callback {

    final ServersSheet sheet;

    ServersRedirectCallback(ServersSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onRedirectResult(String errorString, String data) {
        Logger.log("Kira_test: ShowServersDialog: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
        // Acts only if the sheet has a dataLoader, which loadRedirect sets just before loading. A
        // non-empty list opens the player with its first entry merged with sheet.show; anything
        // else shows no-servers.
        if (sheet.dataLoader != null) {
            if (!StringUtils.isEmpty(data) && ShowData.listFromJson(data).size() > 0) {
                final ShowData item = ShowData.listFromJson(data).get(0);
                // Dismisses before sheet.getContext() is read for the player.
                sheet.dismiss();
                Navigator.openPlayer(sheet.getContext(), ShowData.toPlayerData(ShowData.merge(item, sheet.show)));
            } else {
                if (sheet.getActivity() == null || sheet.getContext() == null)
                    return;
                sheet.dismiss();
                SnackbarHelper.showSnackbar(sheet.getContext().getResources().getString(R.string.snack_no_servers), sheet.getActivity(), Snackbar.LENGTH_LONG);
            }
        }
    }
}
