package app.purchase;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

/** The "upgrade" rows of the settings and the channel sheets open the premium plans sheet. */
public class ReportDialogs {

    public static void show(Activity activity, FragmentManager fragmentManager) {
        if (activity == null) return;
        new PurchaseBottomSheet().show(fragmentManager, PurchaseBottomSheet.class.getName());
    }
}
