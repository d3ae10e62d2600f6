/*
 * Checks that the Settings tab's switch starts from the stored wifi_only preference and writes
 * each toggle back to it, and that the version line shows the app version.
 */
package com.midevex.android.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import com.midevex.android.R;
import com.midevex.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Settings tab of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void switchShowsAndStoresWifiOnlyAndVersionIsShown() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Stored before the activity is built, so the tab reads true the first time it is shown.
        preferences.edit().putBoolean("wifi_only", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_settings).performClick();
        shadowOf(getMainLooper()).idle();

        Switch switchView = (Switch) activity.findViewById(R.id.switchView);
        assertTrue(switchView.isChecked());
        switchView.performClick();
        // The default passed to getBoolean is the opposite of the expected value, so the assert
        // cannot pass unless a value was actually written. The write is seen at once, with no
        // looper idle.
        assertFalse(preferences.getBoolean("wifi_only", true));
        switchView.performClick();
        assertTrue(preferences.getBoolean("wifi_only", false));
        // The version text is the setting_version_content string formatted with "1.0.0".
        assertEquals(activity.getString(R.string.setting_version_content, "1.0.0"),
                ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }
}
