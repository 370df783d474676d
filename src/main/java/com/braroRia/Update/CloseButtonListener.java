/*
 * Closes the owning UpdateDialog2's dialog on click, and does nothing when that dialog is null or
 * no longer showing.
 */
package com.braroRia.Update;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    
    final UpdateDialog2 owner;

    CloseButtonListener(UpdateDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        boolean isDialogShowing = (owner.dialog != null && owner.dialog.isShowing());
        if (isDialogShowing) {
            owner.dialog.dismiss();
        }
    }
}
