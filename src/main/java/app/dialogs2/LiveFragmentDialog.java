/*
 * Shows a full-height bottom sheet that hosts a new LiveFragment as a child, forwarding the type
 * and player frame from its own arguments, plus a close button. While started it is registered on
 * the default EventBus and closes itself on any CloseLiveFragmentDialog event. Closing clears the
 * static references in PromoDialogs and DialogLauncher and posts a CloseLiveFragmentDialog
 * carrying its player frame.
 */
package app.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.fragments.LiveFragment;
import com.telnetia.app.models.event.CloseLiveFragmentDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @package app.dialogs2
 */
public class LiveFragmentDialog extends BottomSheetDialogFragment {

    /**
     * Defaults used when the arguments lack a key: type tv and frame 0. Both are forwarded to the
     * LiveFragment, and the frame is also sent with the close event.
     */
    private                 String type        = "tv";
    private                 int playerFrame   = 0;

    /**
     * @param view
     *
     */
    private void onCloseClicked(final View view) {

        dismiss();
    }

    /**
     * close dialog
     */
    private void dismissDialog(){

        this.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Expands the sheet to full height once shown, if its container is found.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

                  dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                                 behavior.setSkipCollapsed(true); // for full screen
                                                 behavior.setState(BottomSheetBehavior.STATE_EXPANDED);// for full screen
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        /**
         * inflate layout
         */
        final View          view                  = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_live_fragment, container, false);
        final Bundle        args                  = this.getArguments();

        if(args != null) {

            // containsKey keeps the default for a missing key, but a key stored with a null value
            // still replaces type with null.
            if (args.containsKey("type")) {

                this.type = args.getString("type");
            }

            if (args.containsKey("KEY_MULTY_PLAYER_FRAME")) {

                this.playerFrame = args.getInt("KEY_MULTY_PLAYER_FRAME");
            }
        }

        // A fresh LiveFragment is built each time the view is created. replace swaps out whatever
        // the container held, so recreating the view does not stack copies.
        final Fragment fragment    = new LiveFragment();
        final Bundle   liveBundle  = new Bundle();

                       liveBundle.putString("type", this.type);
                       liveBundle.putInt("KEY_MULTY_PLAYER_FRAME", this.playerFrame);
                       fragment.setArguments(liveBundle);

        // commit is asynchronous, so the child fragment is attached after this method has
        // returned.
        this.getChildFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.fragment, fragment)
            .commit();

        final ImageButton ok_button = view.findViewById(R.id.ok_button);
                          ok_button.setOnClickListener(closeView -> onCloseClicked(closeView));
                          ok_button.requestFocus();

        return view;
    }

    /**
     * clear the caller's reference to this dialog on close
     *
     * @param dialogInterface
     */
    @Override
    public void onDismiss(@NonNull final DialogInterface dialogInterface) {

        super.onDismiss(dialogInterface);

        /**
         * flush references to this dialog from caller
         */
        PromoDialogs.multiPlayerDialog = null;
        // Both static fields are cleared unconditionally, even if they refer to a different
        // instance by now. Clearing them happens before the close event is posted.
        app.dialogs.DialogLauncher.multiPlayerFrame = null;

        /**
         * notify subscribers via message bus
         */
        EventBus.getDefault().post(new CloseLiveFragmentDialog(this.playerFrame, false));
    }

    /**
     * close this dialog when a close event arrives
     * @param closeLiveFragmentDialog
     */
    @Subscribe
    public void onMessageEvent(CloseLiveFragmentDialog closeLiveFragmentDialog) {

        // The event's contents are not read, so any event closes this dialog whatever its frame.
        // Since onDismiss posts this event, closing one instance also closes any other started
        // instance. runOnUiThread is needed because the default thread mode runs the handler on
        // the poster's thread.
        if (getActivity() != null) {

            getActivity().runOnUiThread(() -> dismissDialog());
        }
    }

    /**
     * register on the event bus
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Registering here and unregistering in onStop limits events to the time the dialog is
        // started.
        EventBus.getDefault().register(this);
    }

    /**
     * unregister from the event bus
     */
    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void setupDialog(final Dialog dialog, final int style)
    {

        // Inflates the layout, sets it as the dialog content, then makes the container that now
        // holds it transparent so only the layout's own background shows.
        final View contentView = View.inflate(getContext(), R.layout.dialog_live_fragment, null);

        dialog.setContentView(contentView);

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
