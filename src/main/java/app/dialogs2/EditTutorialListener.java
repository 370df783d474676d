/*
 * Handles the edit-action tap target. Target clicks, long clicks and outer-circle clicks dismiss
 * it with true. A cancel or any dismissal stores the runnable's key through PrefsStore.setFlag,
 * which TutorialHelper checks before showing this tutorial again.
 */
package app.dialogs2;

import com.getkeepsafe.taptargetview.TapTargetView;

import app.util.PrefsStore;

class EditTutorialListener extends TapTargetView.Listener {
    final EditTutorialRunnable r;

    EditTutorialListener(EditTutorialRunnable r) {
        this.r = r;
    }

    @Override
    public void onOuterCircleClick(TapTargetView view) {
        super.onOuterCircleClick(view);
        view.dismiss(true);
    }

    @Override
    public void onTargetCancel(TapTargetView view) {
        super.onTargetCancel(view);
        PrefsStore.setFlag(r.context, r.key);
    }

    @Override
    public void onTargetClick(TapTargetView view) {
        super.onTargetClick(view);
        view.dismiss(true);
    }

    @Override
    public void onTargetDismissed(TapTargetView view, boolean outside) {
        super.onTargetDismissed(view, outside);
        PrefsStore.setFlag(r.context, r.key);
    }

    @Override
    public void onTargetLongClick(TapTargetView view) {
        super.onTargetLongClick(view);
        view.dismiss(true);
    }
}
