/*
 * Exercises the main screen: startup must start MyService and store the launch images, each
 * bottom-navigation item must bring its own fragment to the front, a first back press must be
 * swallowed and a second must finish the activity, and a push's type and id extras must open the
 * matching detail screen. Each test builds its own MainActivity and reads what it started through
 * Robolectric's shadow.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.service.MyService;
import com.elnolio.commonapp.ui.SecondFragment;
import com.elnolio.commonapp.ui.ThirdFragment;
import com.elnolio.commonapp.ui.home.FirstFragment;
import com.elnolio.commonapp.ui.user.UserFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Four tabs, back twice to leave, MyService, launch_init's images and the push extras. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest extends AppTestSupport {

    /**
     * Returns the last fragment in the manager's list that is not hidden, or null if every
     * fragment is hidden. The test relies on tabs being hidden rather than removed, so the one
     * left unhidden is the current tab.
     */
    private Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void tabsSwitchFragmentsAndStartupStoresTheLaunchImages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MyService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // items and tabs are paired by index. The home item comes last, so selecting it is a real
        // switch back from the user tab rather than a no-op on the start tab.
        int[] items = {R.id.itemservice, R.id.itemarea, R.id.itemuser, R.id.itemhome};
        Class<?>[] tabs = {SecondFragment.class, ThirdFragment.class, UserFragment.class, FirstFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            // Selecting an item only schedules the fragment transaction; running it now lets
            // shown() see the new tab.
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(tabs[i], shown(main).getClass());
        }
        // The launch images are stored in the background, so this waits for the condition rather
        // than asserting at once.
        await(AppTestSupport::launchImagesStored);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press must leave the activity running, and the second, sent straight
        // after, must finish it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushExtrasOpenTheRepairDetailOrTheCommunityScreen() {
        // Each case pairs a push type with the class it must open: type "1" opens the repair
        // detail and type "2" the community list.
        String[][] cases = {{"1", RepairDetailInfoActivity.class.getName()}, {"2", ManageCommunityActivity.class.getName()}};
        for (String[] c : cases) {
            Intent push = new Intent(app, MainActivity.class).putExtra("id", "7").putExtra("type", c[0]);
            // setup() drives the activity to resumed, so by then it must already have started the
            // target screen from the push extras.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(c[1], opened.getComponent().getClassName());
            // The push's id must reach the opened screen unchanged.
            assertEquals("7", opened.getStringExtra("id"));
        }
    }
}
