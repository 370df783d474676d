package com.telnetia.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.dialogs2.CouponDialog2;
import app.dialogs2.GridOptionsDialog;
import app.util.AppConstants;
import app.dialogs.TestSettings;
import app.util.PrefsStore;

/** Home → settings: the local toggles and the Xtream rows, saved in and read back from the one store. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void setUp() {
        TestSettings.save(context, "http://127.0.0.1:9/", "");
        PrefsStore.setActivated(context);
        PrefsStore.saveActivatedType(context, "Xtream");
        PrefsStore.saveXtreamSettings(context, new XtreamModel("http://127.0.0.1:9/", "agent-1", false, false));
        MyApplication.userAgent = "Xtream";
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SettingsFragment);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aToggleIsSavedAndTheScreenReadsItBack() {
        assertTrue(((CheckBox) home.findViewById(R.id.settings_sound_check)).isChecked());
        click(R.id.settings_sound_row);
        assertFalse(PrefsStore.getLocalSettings(context).isNormalNotification());
        assertFalse(((CheckBox) home.findViewById(R.id.settings_sound_check)).isChecked());
        assertEquals(home.getString(R.string.settings_off), ((CheckBox) home.findViewById(R.id.settings_sound_check)).getText().toString());
    }

    @Test
    public void thePickerStoresTheChosenQuality() {
        click(R.id.settings_quality_row);
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(GridOptionsDialog.class.getName());
        assertEquals("videoQuality", sheet.getArguments().getString("type"));
        androidx.recyclerview.widget.RecyclerView options = sheet.getDialog().findViewById(R.id.recycleview);
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i).findViewById(R.id.title_textView)).getText().toString().equals("Best")) {
                options.getChildAt(i).findViewById(R.id.relativeLayout).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals(AppConstants.qualityMax, PrefsStore.getLocalSettings(context).getVideoQuality());
        assertEquals("Best", ((TextView) home.findViewById(R.id.settings_quality_text)).getText().toString());
    }

    @Test
    public void theXtreamAgentEditIsStoredAndShown() {
        assertEquals("agent-1", ((TextView) home.findViewById(R.id.settings_username_text)).getText().toString());
        click(R.id.settings_username_row);
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(CouponDialog2.class.getName());
        ((EditText) sheet.getDialog().findViewById(R.id.edittext_coupon)).setText("agent-2");
        sheet.getDialog().findViewById(R.id.button_activate_coupon).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("agent-2", PrefsStore.getXtreamSettings(context).getAgent());
        assertEquals("agent-2", ((TextView) home.findViewById(R.id.settings_username_text)).getText().toString());
    }
}
