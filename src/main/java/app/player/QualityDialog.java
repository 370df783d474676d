/*
 * A dialog listing "Auto" plus one row per supported video track of the player's current tracks.
 * Two parallel lists keep each label at the same index as its override, with null standing for
 * Auto. A pick rebuilds the player's track selection parameters, and dismissal is forwarded to the
 * caller's listener.
 */
package app.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.telnetia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The video quality chooser: "Auto" and one row per playable video track (by height). A pick
 * sets the player's video track override; "Auto" clears it.
 */
public class QualityDialog extends DialogFragment {

    /**
     * Set only through newInstance, not through fragment arguments; when player is null the dialog
     * offers only Auto and picks do nothing.
     */
    private ExoPlayer player;
    private DialogInterface.OnDismissListener onDismissListener;

    public static QualityDialog newInstance(ExoPlayer player, DialogInterface.OnDismissListener onDismissListener) {
        QualityDialog dialog = new QualityDialog();
        dialog.player = player;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // labels and overrides are filled in step so that the clicked index selects both; index 0
        // is Auto with a null override.
        final List<String> labels = new ArrayList<>();
        final List<TrackSelectionOverride> overrides = new ArrayList<>();
        labels.add(getString(R.string.quality_auto));
        overrides.add(null);
        if (player != null) {
            for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
                if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
                for (int i = 0; i < group.length; i++) {
                    if (!group.isTrackSupported(i)) continue;
                    // A 720-pixel track is labelled "720p"; equal heights from different groups
                    // each get their own row.
                    labels.add(group.getTrackFormat(i).height + "p");
                    overrides.add(new TrackSelectionOverride(group.getMediaTrackGroup(), i));
                }
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.quality_title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    if (player == null) return;
                    TrackSelectionOverride override = overrides.get(which);
                    // Auto clears every video override so the player chooses again; a track pick
                    // replaces any video override with that one track.
                    player.setTrackSelectionParameters(override == null
                            ? player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(C.TRACK_TYPE_VIDEO).build()
                            : player.getTrackSelectionParameters().buildUpon().setOverrideForType(override).build());
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The caller's listener runs after the fragment's own dismissal handling.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
