/*
 * Checks the main activity's three bottom tabs and its toolbar menu under Robolectric. Each tap
 * must select only its own tab and leave only the matching fragment visible, and the walk returns
 * to the first tab to show that switching back works. The two toolbar actions are then checked by
 * the class of the activity each one starts, read off the shadow's queue of started intents.
 */
package com.midevex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.midevex.android.R;
import com.midevex.android.fragment.BrowserFragment;
import com.midevex.android.fragment.HomeFragment;
import com.midevex.android.fragment.SettingFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void tabsShowTheirFragmentAndMenuOpensHistoryAndFtp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The list is captured once and reused below, so the check assumes tabs show and hide
        // these same three instances instead of replacing them.
        assertEquals(3, fragments.size());
        int[] tabs = {R.id.tab_home, R.id.tab_collections, R.id.tab_settings};
        Class<?>[] kinds = {HomeFragment.class, BrowserFragment.class, SettingFragment.class};
        // The order 0, 1, 2, 0 visits every tab and then comes back, so home must reappear after
        // it has been hidden.
        for (int shown : new int[]{0, 1, 2, 0}) {
            activity.findViewById(tabs[shown]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int k = 0; k < 3; k++) {
                assertEquals(shown == k, activity.findViewById(tabs[k]).isSelected());
                for (Fragment fragment : fragments) {
                    if (kinds[k].isInstance(fragment)) {
                        assertEquals(shown == k, fragment.isVisible());
                    }
                }
            }
        }

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Flag 0 just runs the item's action; getNextStartedActivity removes the intent it
        // returns, so the next check sees only the following start.
        menu.performIdentifierAction(R.id.action_watch_history, 0);
        assertEquals(WatchHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_ftp_transmission, 0);
        assertEquals(FtpTransmissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
