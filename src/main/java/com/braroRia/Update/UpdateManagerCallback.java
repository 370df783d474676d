/*
 * Receives the outcome of a V3 check: an available update is recorded in
 * UpdateManager.pendingUpdate, notified only if it asks for a notification, and always scheduled
 * as a dialog; other outcomes are only logged.
 */
package com.braroRia.Update;

import android.util.Log;

/**
 * Routes V3 results to the manager that started the check.
 */
class UpdateManagerCallback implements V3.UpdateCheckCallback {
    
    final UpdateManager manager;

    UpdateManagerCallback(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdateAvailable(V4 updateInfo) {
        Log.d("UpdateManager", "✅ Update available: " + updateInfo.getVersionName());
        
        // Stored before notifying, so a later permission grant can still show it.
        UpdateManager.pendingUpdate = updateInfo;
        
        if (updateInfo.getShowNotification()) {
            manager.showNotification(updateInfo);
        }
        
        manager.showDialogSafely(updateInfo);
    }

    @Override
    public void onNoUpdateAvailable() {
        Log.d("UpdateManager", "No update available");
    }

    @Override
    public void onError(String error) {
        Log.e("UpdateManager", "Update check error: " + error);
    }
}
