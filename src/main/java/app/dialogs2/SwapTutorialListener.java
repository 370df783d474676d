/*
 * Handles the swap-action tap target. Clicking the target or its outer circle, or long-clicking,
 * dismisses it with true. Both a cancel and any finished dismissal write the runnable's key with
 * PrefsStore.setFlag, so TutorialHelper skips the swap tutorial afterwards.
 */
package app.dialogs2;

import com.getkeepsafe.taptargetview.TapTargetView;

import app.util.PrefsStore;

class SwapTutorialListener extends TapTargetView.Listener {
    final SwapTutorialRunnable r;

    SwapTutorialListener(SwapTutorialRunnable r) {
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
